/*
 * Turns forum HTML pages into bean objects with jsoup: board groups with their boards, thread
 * lists, a thread's posts with page count and verify token, a user profile, the posting page's
 * verify value, and favorite, own-thread, own-reply and search lists. Each static method parses
 * its own input string and shares no state with the others; some read flags from Constants for
 * login and pinned-thread handling. Elements are located by class names, attributes and fixed
 * positional indexes, so each method depends on one page layout. In most methods a missing element
 * or short list throws; only parseSearchResult catches and returns null instead.
 */
package garlavex.suzuki.com.net;

import android.util.Log;

import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.PlateGroup;
import garlavex.suzuki.com.bean.Post;
import garlavex.suzuki.com.bean.PostListWrap;
import garlavex.suzuki.com.bean.UserInfo;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.utils.ParserUtil;
import garlavex.suzuki.com.utils.UrlParamsMap;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {

    /**
     * 获取 板块列表
     *
     * @param result
     * @return
     */
    public static List<PlateGroup> parsePlateList(String result) {

        List<PlateGroup> plateGroups = new ArrayList<PlateGroup>();

        // Passing the forum address as base URI lets jsoup resolve relative links through absUrl,
        // but the attr("href") calls below still return the raw attribute text.
        Document doc = Jsoup.parse(result, Constants.DEFAULT_FORUM_ADDRESS);

        // 装有板块组
        Elements elements_group = doc.getElementsByClass("t");

        Elements el;
        // Each element of class "t" becomes one group; groups without a "cfont" link are skipped
        // entirely rather than added with empty fields.
        for (Element element : elements_group) {

            PlateGroup plateGroup = new PlateGroup();

            // 板块组信息
            el = element.getElementsByClass("cfont");
            if (el == null || el.first() == null) continue;
            Element element1 = el.first();

            String title = element1.text();
            plateGroup.setTitle(title);

            String gid = element1.attr("href");
            // getLast keeps only the final three characters, so an href ending in "fid=105" yields
            // "105"; an href shorter than three characters is returned whole.
            gid = ParserUtil.getLast(gid, 3);
            plateGroup.setGid(gid);

            // 装有板块信息
            el = element.getElementsByAttribute("onmouseout");
            List<Plate> plates = new ArrayList<Plate>();

            // 二级板块
            if (el == null || el.size() == 0) {
                el = element.getElementsByClass("t3");
                for (Element element2 : el) {
                    Plate plate = new Plate();
                    Elements elements_xg1 = element2.getElementsByTag("span");
                    // The sub-board count is the third span's text wrapped in parentheses, so "15"
                    // becomes "(15)"; a row with fewer than three spans throws.
                    plate.setXg1("(" + elements_xg1.get(2).text() + ")");

                    Elements elements_title_h2 = element2.getElementsByTag("h2");
                    Elements elements_title = elements_title_h2.first().getElementsByTag("a");
                    plate.setTitle(elements_title.text());

                    plate.setUrl(elements_title.attr("href"));
                    plates.add(plate);
                }
            }
            // 一级板块
            else {
                for (Element element2 : el) {
                    Plate plate = new Plate();
                    Elements elements_xg1 = element2.getElementsByTag("span");
                    // Top-level boards take the first span's text unchanged, without the
                    // parentheses added for sub-boards.
                    plate.setXg1(elements_xg1.first().text());

                    Elements elements_title_h2 = element2.getElementsByTag("h2");
                    Elements elements_title = elements_title_h2.first().getElementsByTag("a");
                    plate.setTitle(elements_title.text());

                    plate.setUrl(elements_title.attr("href"));
                    plates.add(plate);
                }
            }

            plateGroup.setPlates(plates);
            plateGroups.add(plateGroup);
        }

        return plateGroups;
    }

    /**
     * 获取 标题列表
     *
     * @param result
     * @return
     */
    public static List<garlavex.suzuki.com.bean.Thread> parseTitleList(String result) {

        List<garlavex.suzuki.com.bean.Thread> threads = new ArrayList<garlavex.suzuki.com.bean.Thread>();

        Document doc = Jsoup.parse(result);

        // Every element with an onmouseover attribute is treated as one thread row.
        Elements el = doc.getElementsByAttribute("onmouseover");
        Elements el1;
        for (Element element : el) {
            garlavex.suzuki.com.bean.Thread thread = new garlavex.suzuki.com.bean.Thread();

            String html = element.html();
            // The picture flag is taken from the row's raw inner HTML containing "img.gif", so any
            // matching image anywhere in the row sets it.
            if (html.contains("img.gif")) {
                thread.setHasPic(true);
            } else {
                thread.setHasPic(false);
            }

            el1 = element.getElementsByAttribute("title");
            if (el1 == null || el1.size() == 0) continue;

            Element element1;
            // With one titled element that one is used; with two or more, the second (index 1)
            // supplies the link and title.
            if (el1.size() == 1) {
                element1 = el1.first();
            } else {
                element1 = el1.get(1);
            }

            String url = element1.attr("href");
            thread.setUrl(url);

            // The title takes inner HTML, not text, so any markup inside the link is kept in the
            // stored title.
            String title = element1.html();
            thread.setTitle(title);

            // Among elements whose class ends in "y-style", index 0 gives the author, index 1 the
            // read count and index 2 the date; getAllElements lists the element itself first, so
            // the author is that element's full text.
            el1 = element.getElementsByAttributeValueEnding("class", "y-style");
            el1 = el1.get(0).getAllElements();
            String user = el1.first().text();
            thread.setBy(user);

            el1 = element.getElementsByAttributeValueEnding("class", "y-style");
            String date = el1.get(2).text();
            thread.setDate(date);

            el1 = element.getElementsByAttributeValueEnding("class", "y-style");
            String read = el1.get(1).text();
            thread.setCount(read);

            // When Constants.getListTop() is true every row is kept; otherwise rows whose HTML
            // contains the pinned-post marker text are dropped.
            if (Constants.getListTop()) {
                threads.add(thread);
            } else {
                if (!html.contains("置顶帖标志")) {
                    threads.add(thread);
                }
            }
        }
        return threads;
    }

    /**
     * 获取 内容
     *
     * @param result
     * @return
     */
    public static PostListWrap parseDetailAndPostlist(String result) {

        PostListWrap wrap = new PostListWrap();
        List<Post> posts = new ArrayList<Post>();

        Document doc = Jsoup.parse(result);

        // 获取verify
        if (Constants.isLogin()) {
            Elements elements_verify = doc.getElementsByAttributeValue("name", "verify");
            if (elements_verify == null | elements_verify.size() == 0) {
            } else {
                wrap.setVerify(elements_verify.get(0).attr("value"));
            }
        }

        // Each element whose class ends in "t2" becomes one post, in page order.
        Elements elements = doc.getElementsByAttributeValueEnding("class", "t2");

        Elements el2;
        for (Element element : elements) {
            Post post = new Post();

            // authi 楼主
            el2 = element.getElementsByClass("r_two");
            el2 = el2.first().getElementsByTag("b");
            String authi = el2.first().text();
            post.setAuthi(authi);

            // 标题用户头像等
            el2 = element.getElementsByClass("r_two");
            el2 = el2.first().getElementsByTag("img");
            String avatarUrl = el2.first().attr("src");
            post.setAvatarUrl(avatarUrl);

            el2 = element.getElementsByClass("r_two");
            el2 = el2.first().getElementsByTag("font");
            String level = el2.first().text();
            post.setLevel(level);

            el2 = element.getElementsByClass("r_one");

            // 帖子内容，把图片标签去掉
            if (posts.size() != 0) {
                String content = el2.html().replaceAll("<img\\b", "<a");
                post.setContent(content);
            } else {
                String content = el2.html();
                post.setContent(content);
            }
            posts.add(post);
        }

        wrap.setPosts(posts);


        // 获取 总页数
        el2 = doc.getElementsByClass("pages");
        if (el2 != null && el2.size() != 0) {
            Element element2 = el2.first();
            el2 = element2.getAllElements();
            String totalPage = el2.last().attr("href");

            Pattern p = Pattern.compile("[^=]+$");
            Matcher m = p.matcher(totalPage);

            if (m.find()) {
                totalPage = m.group();

                wrap.setTotalPage(Integer.valueOf(totalPage));
            }
        }
        // 只有一页
        else {
            // A page without a "pages" block has a single page.
            wrap.setTotalPage(1);
        }
        return wrap;
    }

    /**
     * 用户信息详情
     *
     * @param result
     * @return
     */
    public static UserInfo parseUserInfo(String result) {

        UserInfo user = new UserInfo();
        Document doc = Jsoup.parse(result);


        Elements el = doc.getElementsByAttributeValueEnding("class", "t3");
        // At least two elements whose class ends in "t3" are needed, since the profile sits in the
        // second; otherwise the result is null.
        if (el == null || el.size() == 0 || el.size() == 1) return null;

        // Within that block's "t" elements, index 1 holds the info HTML and index 0 holds the
        // avatar image.
        el = el.get(1).getElementsByClass("t");

        String msg = el.get(1).html();

        Elements elements_img = el.get(0).getElementsByTag("img");
        String url = elements_img.first().attr("src");
        // A relative avatar path is prefixed with the forum address as is, e.g. "images/a.png"
        // becomes the address followed directly by "images/a.png", with no separator added.
        if (!url.startsWith("http")) {
            url = Constants.DEFAULT_FORUM_ADDRESS + url;
        }

        user.setUserBaseInfo(msg);
        user.setPicUrl(url);

        return user;
    }

    /**
     * 获取发帖页面verify
     *
     * @param result
     * @return
     */
    public static String parseVerify(String result) {
        // Three outcomes: the verify field's value when present, "1" when it is absent but the
        // page contains the post-quality notice, and null otherwise.
        String verify = null;
        Document doc = Jsoup.parse(result);
        Elements el = doc.getElementsByAttributeValue("name", "verify");

        if (el == null || el.size() == 0) {
            if (result.contains("为保证帖子质量"))
                verify = "1";
        } else {
            verify = el.get(0).attr("value");
        }
        return verify;
    }

    /**
     * 获取 收藏夹列表
     *
     * @param result
     * @return
     */
    public static List<garlavex.suzuki.com.bean.Thread> parseFavoriteList(String result) {

        Document doc = Jsoup.parse(result);
        // Rows whose class starts with "tr3" are favorites: link 0 gives title and URL, link 1's
        // href supplies the fid query value, and "by" joins links 1 and 2 with two spaces.
        Elements el = doc.getElementsByAttributeValueStarting("class", "tr3");
        List<garlavex.suzuki.com.bean.Thread> lists = new ArrayList<garlavex.suzuki.com.bean.Thread>();

        for (int i = 0; i < el.size(); i++) {
            garlavex.suzuki.com.bean.Thread thread = new garlavex.suzuki.com.bean.Thread();

            Elements el_a = el.get(i).getElementsByTag("a");

            // 标题
            thread.setTitle(el_a.get(0).text());
            // 地址
            thread.setUrl(el_a.get(0).attr("href"));
            // 分区号
            String fid = el_a.get(1).attr("href");
            UrlParamsMap paramsMap = new UrlParamsMap(fid);
            fid = paramsMap.get("fid");
            thread.setFid(fid);

            // 收藏者等
            thread.setBy(el_a.get(1).text() + "  " + el_a.get(2).text());
            lists.add(thread);
        }
        return lists;
    }

    /**
     * 获取 我的发表列表
     *
     * @param result
     * @return
     */
    public static List<garlavex.suzuki.com.bean.Thread> parseMyThreadList(String result) {

        Document doc = Jsoup.parse(result);
        // The "tr3 f" prefix matches fewer rows than plain "tr3", selecting only the own-thread
        // rows.
        Elements el = doc.getElementsByAttributeValueStarting("class", "tr3 f");
        List<garlavex.suzuki.com.bean.Thread> lists = new ArrayList<garlavex.suzuki.com.bean.Thread>();

        for (int i = 0; i < el.size(); i++) {
            garlavex.suzuki.com.bean.Thread thread = new garlavex.suzuki.com.bean.Thread();

            Elements el_a = el.get(i).getElementsByTag("a");

            // 标题
            thread.setTitle(el_a.get(0).text());
            // 地址
            thread.setUrl(el_a.get(0).attr("href"));
            // 分区号
            String fid = el_a.get(1).attr("href");
            UrlParamsMap paramsMap = new UrlParamsMap(fid);
            fid = paramsMap.get("fid");
            thread.setFid(fid);

            // 发帖人
            Elements el_td = el.get(i).getElementsByTag("td");
            thread.setBy(el_td.last().text());

            String read_count = el_td.get(2).text();
            thread.setCount(read_count);

            String date = el_td.get(3).text();
            thread.setDate(date);

            lists.add(thread);
        }
        return lists;
    }

    /**
     * 获取 用户回复的帖子
     *
     * @param result
     * @return
     */
    public static List<garlavex.suzuki.com.bean.Thread> parseMyPostList(String result) {

        Document doc = Jsoup.parse(result);

        Elements el = doc.getElementsByAttributeValueStarting("class", "tr3");
        List<garlavex.suzuki.com.bean.Thread> lists = new ArrayList<garlavex.suzuki.com.bean.Thread>();

        // Matching starts at index 9, so the first nine "tr3" rows are skipped; a page with ten or
        // fewer matches yields at most one entry, and nine or fewer yields an empty list.
        for (int i = 9; i < el.size(); i++) {
            garlavex.suzuki.com.bean.Thread thread = new garlavex.suzuki.com.bean.Thread();

            Elements el_a = el.get(i).getElementsByTag("a");

            // 标题
            thread.setTitle(el_a.get(0).text());
            // 地址
            thread.setUrl(el_a.get(0).attr("href"));
            // 分区号
            String fid = el_a.get(1).attr("href");
            UrlParamsMap paramsMap = new UrlParamsMap(fid);
            fid = paramsMap.get("fid");
            thread.setFid(fid);

            // 收藏者等
            thread.setBy(el_a.get(1).text() + "  " + el_a.get(2).text());

            lists.add(thread);
        }
        return lists;
    }

    /**
     * 解析搜索结果
     *
     * @param result
     */
    public static List<garlavex.suzuki.com.bean.Thread> parseSearchResult(String result) {
        List<garlavex.suzuki.com.bean.Thread> threads;
        // Any exception while parsing is logged and turns the whole result into null rather than a
        // partial list, so callers must handle null.
        try {
            Document doc = Jsoup.parse(result);
            Elements els = doc.getElementsByClass("tr3");
            threads = new ArrayList<garlavex.suzuki.com.bean.Thread>();

            for (Element el : els) {
                garlavex.suzuki.com.bean.Thread thread = new garlavex.suzuki.com.bean.Thread();
                Elements el_a = el.getElementsByTag("a");
                Elements el_td = el.getElementsByTag("td");
                thread.setTitle(el_a.first().text());
                thread.setUrl(el_a.first().attr("href"));
                // 分区号
                String fid = el_a.get(1).attr("href");
                UrlParamsMap paramsMap = new UrlParamsMap(fid);
                fid = paramsMap.get("fid");
                thread.setFid(fid);
                // 收藏者等
                thread.setBy(el_a.get(1).text() + "  " + el_a.get(2).text());
                // In search rows the count is cell 3 and the date cell 4, one position later than
                // in the own-thread list.
                thread.setCount(el_td.get(3).text());
                thread.setDate(el_td.get(4).text());
                threads.add(thread);
            }
        } catch (Exception e) {
            Log.e("parseSearchResult", e.toString());
            return null;
        }
        return threads;
    }
}
