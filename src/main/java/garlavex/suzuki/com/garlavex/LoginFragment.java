/*
 * Shows either a login form or the signed-in user's profile, depending on whether the server
 * returns user info. Once views are bound, it requests that info, and the response picks the mode.
 * Login encodes the username, posts the credentials through DJTApi and reads the reply text for
 * known markers. On success it records the login flag in Constants and reloads the profile. The
 * profile menu entries are gated on that flag and post a Plate or ActionEvent on the default
 * EventBus for its subscribers to act on. Logout clears the persisted cookies and the flag.
 */
package garlavex.suzuki.com.garlavex;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonRectangle;
import com.jyd.utils.LogMessage;
import com.jyd.utils.StringUtils;
import com.loopj.android.http.PersistentCookieStore;

import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.UserInfo;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.event.ActionEvent;
import garlavex.suzuki.com.net.ApiCallBack;
import garlavex.suzuki.com.net.DJTApi;
import garlavex.suzuki.com.utils.DataUtil;
import garlavex.suzuki.com.utils.ToastUtil;
import garlavex.suzuki.com.view.UrlDrawableUserIcon;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_login)
public class LoginFragment extends BaseFragment implements View.OnClickListener {

     @ViewById(R.id.layout_login)
     LinearLayout layoutLogin;
    @ViewById(R.id.input_username)
    EditText inputUsername;
    @ViewById(R.id.input_password)
    EditText inputPassword;
    @ViewById(R.id.btn_login)
    ButtonRectangle btnLogin;
    @ViewById(R.id.linear_thread)
    LinearLayout linearThread;
    @ViewById(R.id.linear_post)
    LinearLayout linearPost;
    @ViewById(R.id.linear_logout)
    LinearLayout linearLogout;
    @ViewById(R.id.linear_favorite)
    LinearLayout linearFavorite;
    @ViewById(R.id.rel_loginbottom)
    RelativeLayout relBottom;
    @ViewById(R.id.text_baseinfo)
    TextView textBaseInfo;
    @ViewById(R.id.imageView_avatar)
    SimpleDraweeView avatar;



    @ViewById(R.id.btn_favorite)
    ButtonIcon btnFavorite;
    @ViewById(R.id.btn_thread)
            ButtonIcon btnThread;
    @ViewById(R.id.btn_post)
            ButtonIcon btnPost;
    @ViewById(R.id.btn_logout)
        ButtonIcon btnLogout;
    @ViewById(R.id.btn_search)
        ButtonIcon btnSearch;
    @ViewById(R.id.linear_search)
    LinearLayout linearSearch;
    @ViewById(R.id.btn_question)
        ButtonIcon btnQuestion;
    @ViewById(R.id.linear_question)
    LinearLayout linearQuestion;


    String loginUrl;

    /**
     * Builds through the generated LoginFragment_ builder; a plain new LoginFragment() would have
     * no views or click wiring.
     */
    public static  LoginFragment getInstance(){
        return LoginFragment_.builder().build();
    }


    @Override
    protected void onAfterViews() {
        loginUrl = Constants.DEFAULT_FORUM_ADDRESS + "logln.php";
        btnFavorite.setRippleSpeed(10);
        // The login button ripples at 70 and every icon button at 10.
        btnLogin.setRippleSpeed(70);
        btnLogout.setRippleSpeed(10);
        btnPost.setRippleSpeed(10);
        btnThread.setRippleSpeed(10);
        btnSearch.setRippleSpeed(10);
        btnQuestion.setRippleSpeed(10);
        // Neither mode is set before the user-info reply arrives, so the layout shows its XML
        // defaults until then.
        getUserInfo();
    }

    @Override
    @Click({R.id.btn_login, R.id.linear_thread, R.id.btn_thread, R.id.linear_post, R.id.btn_post, R.id.linear_logout, R.id.btn_logout,
        R.id.btn_search,R.id.linear_search,R.id.btn_favorite,R.id.linear_favorite,R.id.linear_question,R.id.btn_question
    })
    public void onClick(View v) {
        // Each menu item has a row and an icon button that run the same action. All items except
        // question require Constants.isLogin(), a local flag set by login and logout rather than
        // checked with the server. When the flag is false, a toast is shown and nothing runs.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.linear_favorite:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toFavorite();
                break;
            case R.id.btn_favorite:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toFavorite();
                break;
            case R.id.linear_thread:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toThread();
                break;
            case R.id.btn_thread:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toThread();
                break;
            case R.id.linear_post:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toPost();
                break;
            case R.id.btn_post:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toPost();
                break;
            case R.id.linear_logout:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                logout();
                break;
            case R.id.btn_logout:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                logout();
                break;
            case R.id.linear_search:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toSearch();
                break;
            case R.id.btn_search:
                if(!Constants.isLogin()){
                    ToastUtil.show(getActivity(),"请先登录");
                    break;
                }
                toSearch();
                break;
            case R.id.linear_question:
                toQuestion();
                break;
            case R.id.btn_question:
                toQuestion();
                break;
        }
    }

    /**
     * Builds a Plate in fid 2 and a Thread for one fixed feedback thread, then opens
     * ThreadDetailActivity directly. This works without logging in.
     */
    private void toQuestion() {
        Plate p = new Plate();
        garlavex.suzuki.com.bean.Thread t = new garlavex.suzuki.com.bean.Thread();
        p.setTitle("问题反馈");
        p.setUrl("personal.php");
        p.setFid("2");
        p.setType(2);
        t.setTitle("Android客户端问题反馈");
        t.setUrl("read.php?tid=1798505");
        t.setBy("2015-04-15 11:54");
        t.setFid("2");
        t.setTid("1798505");
        startActivity(ThreadDetailActivity.getStartIntent(getActivity(),p,t));
    }

    private void toSearch() {
        // Event code 1 is delivered to the default-bus subscribers for ActionEvent, which decide
        // what it means.
        ActionEvent event = new ActionEvent();
        event.setEvent(1);
        EventBus.getDefault().post(event);
    }

    private void toFavorite() {
        Plate p = new Plate();
        // The Plate types are 1 for favorites, 2 for own threads and 3 for own replies; each
        // carries a relative forum URL and goes to the default-bus subscribers for Plate.
        p.setType(1);
        p.setTitle("我的收藏");
        p.setUrl("profile.php?action=favor");
        EventBus.getDefault().post(p);
    }

    private void toThread() {
        Plate p = new Plate();
        p.setType(2);
        p.setTitle("我的主题");
        p.setUrl("personal.php");
        EventBus.getDefault().post(p);
    }

    private void toPost() {
        Plate p = new Plate();
        p.setType(3);
        p.setTitle("我的回复");
        p.setUrl("personal.php?action=post");
        EventBus.getDefault().post(p);
    }

    private void login() {
        String username = null;
        try {
            // The username is converted to its gb2312 browser-encoded form before sending, while
            // the password is sent as typed. If the charset is unsupported, the exception is
            // swallowed and username stays null.
            username = DataUtil.toBrowserCode(inputUsername.getText().toString(), "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null username means encoding failed; this is reported before the emptiness checks.
        if (username == null) {
            Log.e("username", String.valueOf(username));
            ToastUtil.show(getActivity(), "编码错误,请去论坛反馈");
            return;
        }

        String password = inputPassword.getText().toString();

        // The username is checked first, so when both fields are empty only the missing username
        // is reported.
        if (StringUtils.isEmpty(username)) {
            ToastUtil.show(getActivity(), "请输入用户名");
            return;
        } else if (StringUtils.isEmpty(password)) {
            ToastUtil.show(getActivity(), "请输入密码");
            return;
        }
        DJTApi api = new DJTApi();
        // The session cookie is asked to last a year (cktime, in seconds).
        api.login(getActivity(), username, password, 31536000, new ApiCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("登陆中...");
            }

            @Override
            public void onSuccess(String s) {
               super.onSuccess(s);
                // Success is judged by the body text, not the HTTP status. The rejection marker is
                // tested first, then either of two markers (fresh or repeated login) counts as
                // success. Any other page is reported as a network problem.
                if(s.contains("请先登录论坛")){
                    ToastUtil.show(getActivity(),"登陆失败,请检查用户名密码");
                }else if(s.contains("您已经顺利登录")||s.contains("不要重复登录")){
                    ToastUtil.show(getActivity(), "登陆成功");
                    Constants.putLoginState(true);
                    // Refreshing user info after setting the flag switches the view to profile
                    // mode.
                    getUserInfo();
                }else{
                    ToastUtil.show(getActivity(), "登陆异常,请检查网络");
                }
            }

            @Override
            public void onFinish() {
               super.onFinish();
                // Runs whatever the outcome, closing the dialog opened in onStart.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
               ToastUtil.show(getActivity(),getResources().getString(R.string.request_failure));
            }
        });
    }

    private void getUserInfo() {
        DJTApi api = new DJTApi();
        api.getUserInfo(getActivity(), new ApiCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                super.onSuccess(userInfo);
                // A null result, or null or empty base info, falls back to the login form.
                if(userInfo == null||userInfo.getUserBaseInfo()==null||userInfo.getUserBaseInfo().equals("")){
                    setLoginMode(true);
                }else{
                    setLoginMode(false);
                    avatar.setImageURI(Uri.parse(userInfo.getPicUrl()));
                    // Removes the first avatar label and every menu and section label from the
                    // profile HTML before rendering.
                    String html = userInfo.getUserBaseInfo().replaceFirst("用户头像","").replace("[我的主题]","")
                            .replace("[我的精华帖]","")
                            .replace("基本信息","");
                    // Each img tag in the HTML goes through this ImageGetter, which returns an
                    // UrlDrawableUserIcon tied to textBaseInfo.
                    textBaseInfo.setText(Html.fromHtml(html, new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String s) {
                            // Image sources that do not start with "http" (or "https") are treated
                            // as relative and get the forum address prefixed.
                            if (!s.startsWith("http")) {
                                s = Constants.DEFAULT_FORUM_ADDRESS + s;
                            }
                            LogMessage.i("PostItemView", s);
                            return new UrlDrawableUserIcon(s, textBaseInfo);
                        }
                    }, null));

                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("用户信息获取中...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    /**
     * true shows the form and hides the info text and avatar; false does the reverse. The menu
     * rows are left untouched.
     */
    private void setLoginMode(boolean isLoginMode) {
        if (isLoginMode) {
            layoutLogin.setVisibility(View.VISIBLE);
            textBaseInfo.setVisibility(View.GONE);
            avatar.setVisibility(View.GONE);
        } else {
            layoutLogin.setVisibility(View.GONE);
            textBaseInfo.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
        }
    }

    private void logout() {
        // Clearing the persistent store drops every saved cookie, including the session. No
        // request is made to the server.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(DJTApplication.getInstance());
        myCookieStore.clear();
        setLoginMode(true);
        Constants.putLoginState(false);
    }
}
