/*
 * Wraps the forum's HTML pages as asynchronous calls, each a GET or POST that hands the callback
 * to an ApiResponsHandler whose parseResponse turns the returned page into a typed result, mostly
 * through HtmlParser. Two lazily built clients are kept: a plain one for board and title lists,
 * and a browser-like one shared by the other requests. Some methods rewrite the shared client's
 * Referer header, and the header stays set, so a request that does not reset it sends whatever the
 * previous call left. Each time either client is fetched, its cookie store is replaced with a new
 * PersistentCookieStore on the application context. newThread builds its own client instead.
 */
package garlavex.suzuki.com.net;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SimpleMultipartEntity;

import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.PlateGroup;
import garlavex.suzuki.com.bean.PostListWrap;
import garlavex.suzuki.com.bean.UserInfo;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.garlavex.DJTApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class DJTApi {
    /**
     * Built on first use by getAsyncHttpClient and reused afterwards. Only the two list-reading
     * GETs use it.
     */
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Built on first use by getPostAsyncHttpClient and shared by most calls, including some GETs.
     * Its default headers persist between calls.
     */
    private AsyncHttpClient mPostAsyncHttpClient;

    public void getPlateList(Context context, ApiCallBack callBack){
        // Fetches the forum root page, with no query parameters, and parses it into board groups.
        getAsyncHttpClient().get(context,Constants.DEFAULT_FORUM_ADDRESS,true,new ApiResponsHandler<List<PlateGroup>>(callBack) {
            @Override
            public List<PlateGroup> parseResponse(String result) {
                return HtmlParser.parsePlateList(result);
            }
        });
    }

    public void getTitleList(Context context,String href,int page,ApiCallBack callBack){
        // The page number is sent as a query parameter. href is appended to the forum root
        // unchanged, so it must be a path relative to that address.
        RequestParams params= new RequestParams("page",page);
        getAsyncHttpClient().get(context,Constants.DEFAULT_FORUM_ADDRESS+href,params,true,new ApiResponsHandler<List<garlavex.suzuki.com.bean.Thread>>(callBack) {
            @Override
            public List<garlavex.suzuki.com.bean.Thread> parseResponse(String result) {
                return HtmlParser.parseTitleList(result);
            }
        });
    }

    public void getDetailAndPost(Context context, Plate plate, garlavex.suzuki.com.bean.Thread thread, int page, ApiCallBack callBack){
        RequestParams param=new RequestParams("page",page);
        AsyncHttpClient client=getPostAsyncHttpClient();
        // Removing the header first keeps exactly one Referer value on the shared client.
        // addHeader on its own would add a second one.
        client.removeHeader("Referer");
        // Sets the Referer to the thread list of the thread's board. The change persists on the
        // shared client for later requests.
        client.addHeader("Referer", "http://www.erji.net/thread.php?fid=" + plate.getFid());
        client.get(context,Constants.DEFAULT_FORUM_ADDRESS+thread.getUrl(),param,true,new ApiResponsHandler<PostListWrap>(callBack) {
            @Override
            public PostListWrap parseResponse(String result) {
                return HtmlParser.parseDetailAndPostlist(result);
            }
        });
    }

    public void login(Context context ,String id,String pw,int time,ApiCallBack callBack){
        // Stays null if encoding fails, and then no request is sent at all.
        HttpEntity entity=null;
        try {
            // The body is built by hand with both fields URL-encoded in gb2312 rather than UTF-8.
            // time is passed through unchanged as cktime.
            entity = new StringEntity( "pwuser="+URLEncoder.encode(String.valueOf(id),"gb2312")+"&pwpwd="+URLEncoder.encode(String.valueOf(pw),"gb2312")+"&jumpurl=index.php&step=2&cktime="+time);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (entity!=null){
            // The raw response page is returned unchanged. The caller has to judge from it whether
            // the login worked.
            getPostAsyncHttpClient().post(context,Constants.DEFAULT_FORUM_ADDRESS+"logln.php",entity,"application/x-www-form-urlencoded",new ApiResponsHandler<String>(callBack) {
                @Override
                public String parseResponse(String result) {
                    return result;
                }
            });
        }
    }

    public void getUserInfo(Context context,ApiCallBack callBack ){
        RequestParams params=new RequestParams();
        // An empty POST to the profile page. It depends on the session cookies held by the shared
        // client, and the response is parsed into a UserInfo.
        getPostAsyncHttpClient().post(context, Constants.DEFAULT_FORUM_ADDRESS + "profile.php", params,new ApiResponsHandler<UserInfo>(callBack) {
            @Override
            public UserInfo parseResponse(String result) {
                return HtmlParser.parseUserInfo(result);
            }
        });
    }

    public void setFavorite(Context context, String url, ApiCallBack callBack){
        RequestParams params=new RequestParams();
        // url is a forum-relative action path that is appended to the root and posted with no
        // parameters.
        getPostAsyncHttpClient().post(context,Constants.DEFAULT_FORUM_ADDRESS+url,params,new ApiResponsHandler<String>(callBack) {
            @Override
            public String parseResponse(String result) {
                // Maps three known phrases in the reply page to fixed user messages. Any page
                // containing none of them yields the generic error text.
                if (result.contains("操作完成")) return "收藏成功";
                else if (result.contains("该帖已收藏")) return "该帖已收藏";
                else if (result.contains("您没有登录或者您没有权限访问此页面"))return "您还未登陆,请先登录";
                else return "网站异常";
            }
        });
    }

    public void post(Context context, String content, String quote,Plate plate, garlavex.suzuki.com.bean.Thread thread, String verify, ApiCallBack callBack){
        String trueTid;
        // A tid that carries a '#' suffix is cut at the first '#'. For example, "123#4" becomes
        // "123". Only the part before it is sent and used in the Referer.
        if (thread.getTid().contains("#")) trueTid=thread.getTid().split("#")[0];
        else trueTid=thread.getTid();
        RequestParams params=new RequestParams();
        // The form is encoded in gb2312, the same as the login body, so that Chinese content and
        // titles arrive correctly.
        params.setContentEncoding("gb2312");
        params.add("atc_money","0");
        params.add("atc_rvrc","0");
        // The reply title is the thread title with a fixed reply prefix.
        params.add("atc_title","回复:" + thread.getTitle());
        params.add("atc_usesign","1");
        params.add("atc_convert","1");
        params.add("atc_autourl","1");
        params.add("step","2");
        params.add("fid", plate.getFid());
        params.add("tid", trueTid);
        params.add("editor","0");
        params.add("verify", verify);
        // An empty or null quote sends a plain reply. Otherwise the quoted text is wrapped in
        // [quote] tags, followed by CRLF and then the new content, and the action switches to
        // quote.
        if (quote==null||quote.equals("")){
            params.add("atc_content", content);
            params.add("action","reply");
        }else {
            String text="[quote]"+quote+"[/quote]\r\n"+content;
            params.add("atc_content",text);
            params.add("action","quote");
        }

        AsyncHttpClient client=getPostAsyncHttpClient();
        client.removeHeader("Referer");
        // The Referer points at the thread being answered, using the trimmed tid.
        client.addHeader("Referer", Constants.DEFAULT_FORUM_ADDRESS + "read.php?tid=" + trueTid);
        Log.e("params!", "" + params);
        // The raw result page is passed back unparsed.
        client.post(context,Constants.DEFAULT_FORUM_ADDRESS+"post.php",params,new ApiResponsHandler<String>(callBack) {
            @Override
            public String parseResponse(String result) {
                return result;
            }
        });
    }

    /**
     * Unlike the other methods, this one takes the response handler itself. That handler also goes
     * to the multipart entity and is passed directly to post.
     */
    public void newThread(Context context, String content, Plate plate, String title, String verify,List<File> files, ApiResponsHandler<String> callBack){
        SimpleMultipartEntity entity= new SimpleMultipartEntity(callBack);
        entity.addPart("verify",verify);
        entity.addPart("atc_title",title);
        entity.addPart("atc_autourl","1");
        entity.addPart("atc_usesign","1");
        entity.addPart("atc_convert","1");
        entity.addPart("atc_content",content);
        entity.addPart("atc_rvrc","0");
        entity.addPart("atc_money","0");
        entity.addPart("muti","1");
        // Fills attachment slots 1 to 8. Each slot gets zero download credit and an empty
        // description, and a file is attached only when the list has an entry at index i-1 that is
        // not null. With 3 files, slots 1 to 3 carry images and slots 4 to 8 do not. Files past
        // the eighth are never sent.
        for (int i=1;i<9;i++){
            entity.addPart("atc_downrvrc"+i,"0");
            entity.addPart("atc_desc"+i,"");
            if (i-1<files.size()){
                if (files.get(i-1)!=null){
                    // Each attachment is declared as image/jpeg, whatever its real type is.
                    entity.addPart("atc_attachment"+i,files.get(i-1),"image/jpeg");
                }
            }
        }
        entity.addPart("step","2");
        entity.addPart("pid","");
        entity.addPart("action","new");
        entity.addPart("fid",plate.getFid());
        entity.addPart("tid","0");
        entity.addPart("article","");
        entity.addPart("special","0");
        entity.addPart("Submit","");
        // A fresh client is built for every new thread, so none of the shared clients' headers or
        // Referer changes apply here. Cookies come only from the persistent store.
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        client.addHeader("Origin", Constants.DEFAULT_FORUM_ADDRESS);
        client.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
        client.setCookieStore(new PersistentCookieStore(DJTApplication.getInstance()));
        client.addHeader("Cache-Control"," max-age=0");
        client.addHeader("Referer", Constants.DEFAULT_FORUM_ADDRESS+"read.php?fid="+plate.getFid());
        client.removeHeader("Accept-Encoding");
        // The Content-Type names the multipart boundary with the WebKit-style prefix followed by
        // the entity's boundary. The same value is passed to post as the content type.
        String contentType="multipart/form-data; boundary=----WebKitFormBoundary" + entity.getBoundary();
        client.addHeader("Accept-Language"," zh-CN,zh;q=0.8");
        // This later call overrides the 30-second timeout set above, so uploads time out after 20
        // seconds.
        client.setTimeout(20000);
        client.post(context,Constants.DEFAULT_FORUM_ADDRESS+"post.php",entity,contentType,callBack);

    }

    public void getFavorite(Context context, String url, ApiCallBack callBack){
        RequestParams params=new RequestParams();
        // A parameterless POST to the given forum-relative url, parsed as a favourites list.
        getPostAsyncHttpClient().post(context,Constants.DEFAULT_FORUM_ADDRESS+url,params,new ApiResponsHandler<List<garlavex.suzuki.com.bean.Thread>>(callBack) {
            @Override
            public List<garlavex.suzuki.com.bean.Thread> parseResponse(String result) {
                return HtmlParser.parseFavoriteList(result);
            }
        });
    }

    public void getMyThread(Context context, String url, String page, ApiCallBack callBack){
        RequestParams params=new RequestParams();
        // page is passed as a string here. In the list and search methods it is an int.
        params.add("page",page);
        // This request and getMyPost differ only in the parser used.
        getPostAsyncHttpClient().post(context,Constants.DEFAULT_FORUM_ADDRESS+url,params,new ApiResponsHandler<List<garlavex.suzuki.com.bean.Thread>>(callBack) {
            @Override
            public List<garlavex.suzuki.com.bean.Thread> parseResponse(String result) {
                return HtmlParser.parseMyThreadList(result);
            }
        });
    }

    public void getMyPost(Context context, String url, String page, ApiCallBack callBack){
        RequestParams params=new RequestParams();
        params.add("page",page);
        getPostAsyncHttpClient().post(context,Constants.DEFAULT_FORUM_ADDRESS+url,params,new ApiResponsHandler<List<garlavex.suzuki.com.bean.Thread>>(callBack) {
            @Override
            public List<garlavex.suzuki.com.bean.Thread> parseResponse(String result) {
                return HtmlParser.parseMyPostList(result);
            }
        });
    }

    public void getVerify(Context context, Plate plate, ApiCallBack callBack){
        RequestParams params=new RequestParams();
        // Loads the board's post form to pull the verify token out of it. post and newThread then
        // need that token.
        getPostAsyncHttpClient().post(context,Constants.DEFAULT_FORUM_ADDRESS+"post.php?fid="+plate.getFid(),params,new ApiResponsHandler<String>(callBack) {
            @Override
            public String parseResponse(String result) {
                return HtmlParser.parseVerify(result);
            }
        });
    }

    public void search(Context context,
                       String keyword,
                       String method,
                       String pwuser,
                       String s_type,
                       String f_fid,
                       String sch_time,
                       String orderway,
                       int page,
                       ApiCallBack callBack) {
        RequestParams params=new RequestParams();
        // Search fields are gb2312-encoded, so a Chinese keyword matches the forum's encoding.
        params.setContentEncoding("gb2312");
        params.add("step","2");
        params.add("keyword",keyword);
        params.add("method",method);
        params.add("pwuser",pwuser);
        // The search area and sort direction are fixed. The search area is 0, and results are
        // always ordered DESC.
        params.add("sch_area","0");
        params.add("s_type",s_type);
        params.add("f_fid",f_fid);
        params.add("sch_time", sch_time);
        params.add("orderway",orderway);
        params.add("asc","DESC");
        params.add("page",String.valueOf(page));
        AsyncHttpClient client=getPostAsyncHttpClient();
        // The Referer is set to the search page. The change persists on the shared client.
        client.removeHeader("Referer");
        client.addHeader("Referer",Constants.DEFAULT_FORUM_ADDRESS+"search.php");
        // The URL ends in '?'. The parameters still go in the POST body.
        client.post(context,Constants.DEFAULT_FORUM_ADDRESS+"search.php?",params,new ApiResponsHandler<List<garlavex.suzuki.com.bean.Thread>>(callBack) {
            @Override
            public List<garlavex.suzuki.com.bean.Thread> parseResponse(String result) {
                return HtmlParser.parseSearchResult(result);
            }
        });
    }

    /**
     * Creates the plain client on the first call. Its Cookie header is copied once from the
     * WebView CookieManager at that moment, so WebView cookies set later are not added to that
     * header.
     */
    private AsyncHttpClient getAsyncHttpClient(){
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.setTimeout(30*1000);
            mAsyncHttpClient.addHeader("Cookie", CookieManager.getInstance().getCookie(Constants.DEFAULT_FORUM_ADDRESS));
            mAsyncHttpClient.setCookieStore(new PersistentCookieStore(DJTApplication.getInstance()));
            mAsyncHttpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }else {
            // On every later call the cookie store is replaced with a new PersistentCookieStore
            // built from the application instance.
            mAsyncHttpClient.setCookieStore(new PersistentCookieStore(DJTApplication.getInstance()));
        }
        return mAsyncHttpClient;
    }

    /**
     * Creates the shared client with browser-like Accept, Origin, User-Agent and default Referer
     * headers. Methods that replace the Referer change this client for all later callers.
     */
    private AsyncHttpClient getPostAsyncHttpClient(){
        if (mPostAsyncHttpClient==null){
            mPostAsyncHttpClient = new AsyncHttpClient();
            mPostAsyncHttpClient.setTimeout(30*1000);
            mPostAsyncHttpClient.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            mPostAsyncHttpClient.addHeader("Origin", "http://www.erji.net");
            mPostAsyncHttpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
            mPostAsyncHttpClient.addHeader("Referer", "http://www.erji.net/index.php");
            mPostAsyncHttpClient.addHeader("Accept-Encoding", "application/x-www-form-urlencoded");
            // Like the plain client, it snapshots the WebView cookies for this address into a
            // fixed Cookie header, once at creation.
            mPostAsyncHttpClient.addHeader("Cookie",CookieManager.getInstance().getCookie(Constants.DEFAULT_FORUM_ADDRESS));
            mPostAsyncHttpClient.setCookieStore(new PersistentCookieStore(DJTApplication.getInstance()));
        }else{
            // The cookie store is rebuilt on each access, so every request reads the persisted
            // cookies again.
            mPostAsyncHttpClient.setCookieStore(new PersistentCookieStore(DJTApplication.getInstance()));
        }
        return mPostAsyncHttpClient;
    }

}
