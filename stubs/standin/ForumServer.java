/*
 * Stand-in for the forum's web server, which cannot be had here: a small phpwind-style forum on
 * 127.0.0.1 with its data in memory. It answers every request the app's DJTApi sends, with pages
 * in the shapes HtmlParser reads and the reply markers the app looks for, in gb2312 as the real
 * forum does. It keeps its state while it runs: users and their sessions (a cookie), plates,
 * threads, posts, favourites; a reply or a new thread shows when the page is read again.
 *
 * Run on its own: java -cp target/classes standin.ForumServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Seeds users, plates and topics in memory, then serves them over HTTP on the loopback address
 * until the process stops. handle parses each request's path, query, url-encoded or multipart body
 * and winduser cookie into a Request, then, holding this object's lock, either draws an image or
 * routes the path to a page builder; unknown paths give 404 and a RuntimeException gives 500.
 * Logging in stores a random session value and an eight-character verify token. post.php accepts a
 * reply or new thread only when that token comes back and the user's new-thread count is below its
 * limit.
 */
public class ForumServer {

    static final Charset GB2312 = Charset.forName("GB2312");
    static final int THREADS_PER_PAGE = 8;
    static final int POSTS_PER_PAGE = 5;
    static final int NEW_THREADS_PER_DAY = 5;
    static final String POST_DONE = "[ 发贴完毕点击进入主题列表 ]";
    static final String NO_RIGHT = "您没有登录或者您没有权限访问此页面";

    static class User {
        final String name;
        final String password;
        final List<Integer> favorites = new ArrayList<>();
        int newThreadsToday;

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    static class Plate {
        final int fid;
        final String title;

        Plate(int fid, String title) {
            this.fid = fid;
            this.title = title;
        }
    }

    static class Post {
        final String author;
        final String html;
        final long time;

        Post(String author, String html, long time) {
            this.author = author;
            this.html = html;
            this.time = time;
        }
    }

    static class Topic {
        final int tid;
        final int fid;
        final String title;
        final boolean pinned;
        final List<Post> posts = new ArrayList<>();
        int hits;

        Topic(int tid, int fid, String title, boolean pinned) {
            this.tid = tid;
            this.fid = fid;
            this.title = title;
            this.pinned = pinned;
        }

        String author() {
            return posts.get(0).author;
        }

        long lastPost() {
            return posts.get(posts.size() - 1).time;
        }

        boolean hasPic() {
            return posts.get(0).html.contains("<img");
        }
    }

    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    /** session cookie value to user name */
    private final Map<String, String> mSessions = new HashMap<>();
    /** session cookie value to the verify token of that session */
    private final Map<String, String> mVerify = new HashMap<>();
    private final List<String> mGroups = Arrays.asList("耳机世界", "站务中心");
    private final Map<Integer, Plate> mPlates = new LinkedHashMap<>();
    private final Map<Integer, Integer> mPlateGroup = new HashMap<>();
    private final Map<Integer, Topic> mTopics = new LinkedHashMap<>();
    private final Map<String, byte[]> mAttachments = new HashMap<>();
    private int mNextTid = 1000;

    public ForumServer(int port) throws IOException {
        seed();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in forum at " + server.getUrl());
    }

    private void seed() {
        mUsers.put("tester", new User("tester", "secret"));
        mUsers.put("张三", new User("张三", "zhangsan"));
        addPlate(0, 2, "耳机综合");
        addPlate(0, 5, "音源讨论");
        addPlate(0, 7, "二手交易");
        addPlate(1, 9, "站务公告");
        addPlate(1, 11, "新手报到");
        long now = System.currentTimeMillis() / 1000;
        long day = 24 * 3600;
        Topic rules = addTopic(2, "论坛规则,发帖前必读", true, "admin", "请文明发言,不要发广告。", now - 30 * day);
        rules.hits = 999;
        for (int i = 1; i <= 11; i++) {
            Topic t = addTopic(2, "耳机试听心得 第" + i + "篇", false, i % 2 == 0 ? "张三" : "tester",
                    "第" + i + "篇心得的正文。" + (i == 3 ? "<img src=\"images/face/photo.png\">" : ""),
                    now - (12 - i) * day);
            t.hits = 10 * i;
        }
        mTopics.get(1003).posts.add(new Post("张三", "同意楼主的看法", now - 8 * day));
        Topic feedback = new Topic(1798505, 2, "Android客户端问题反馈", false);
        feedback.posts.add(new Post("admin", "客户端的问题请在这里回复。", now - 60 * day));
        for (int i = 1; i <= 6; i++) {
            feedback.posts.add(new Post(i % 2 == 0 ? "张三" : "tester", "反馈第" + i + "条:列表有时加载慢。<img src=\"images/face/photo.png\">",
                    now - (60 - i) * day));
        }
        mTopics.put(feedback.tid, feedback);
        addTopic(5, "无损音源去哪里找", false, "张三", "求推荐无损音源网站。", now - 2 * day);
        addTopic(5, "解码器和耳放的搭配", false, "tester", "解码器用哪个好?", now - 40 * day);
        addTopic(7, "出一副二手耳机", false, "张三", "九成新,价格可议。", now - 3 * day);
        addTopic(9, "服务器维护通知", false, "admin", "本周六凌晨维护。", now - 5 * day);
        addTopic(11, "新人报到,请多关照", false, "tester", "大家好!", now - day);
        mTopics.get(1012).posts.add(new Post("tester", "可以去音乐论坛看看。", now - day));
        mUsers.get("tester").favorites.add(1001);
        mUsers.get("tester").favorites.add(1798505);
    }

    private void addPlate(int group, int fid, String title) {
        mPlates.put(fid, new Plate(fid, title));
        mPlateGroup.put(fid, group);
    }

    private Topic addTopic(int fid, String title, boolean pinned, String author, String html, long time) {
        Topic t = new Topic(mNextTid++, fid, title, pinned);
        t.posts.add(new Post(author, html, time));
        mTopics.put(t.tid, t);
        return t;
    }

    // ---- requests ----

    private static class Request {
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String session;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request req = parse(exchange);
            String page;
            synchronized (this) {
                if (req.path.startsWith("images/") || req.path.startsWith("attachment/")) {
                    byte[] image = image(req.path);
                    send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                    return;
                }
                page = route(req, exchange);
            }
            send(exchange, page == null ? 404 : 200, "text/html; charset=gb2312",
                    html(page == null ? "页面不存在" : page).getBytes(GB2312));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/html; charset=gb2312", html(String.valueOf(e)).getBytes(GB2312));
        }
    }

    private String route(Request req, HttpExchange exchange) {
        User user = req.session == null ? null : mUsers.get(mSessions.get(req.session));
        String action = req.params.get("action");
        switch (req.path) {
            case "":
            case "index.php":
                return index();
            case "thread.php":
                return threadList(intParam(req, "fid", 0), intParam(req, "page", 1));
            case "read.php":
                return read(user != null ? mVerify.get(req.session) : null, intParam(req, "tid", 0), intParam(req, "page", 1));
            case "logln.php":
                return login(req, exchange, user);
            case "profile.php":
                if ("favor".equals(action)) {
                    return user == null ? NO_RIGHT : favorites(user);
                }
                return profile(user);
            case "personal.php":
                if (user == null) {
                    return NO_RIGHT;
                }
                return "post".equals(action) ? myReplies(user) : myThreads(user, intParam(req, "page", 1));
            case "pw_ajax.php":
                return favor(user, intParam(req, "tid", 0));
            case "search.php":
                return search(req);
            case "post.php":
                return post(req, user);
            default:
                return null;
        }
    }

    private static int intParam(Request req, String name, int fallback) {
        try {
            return Integer.parseInt(req.params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request req = new Request();
        String path = exchange.getRequestURI().getRawPath();
        req.path = path.startsWith("/") ? path.substring(1) : path;
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), req.params);
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            Matcher m = Pattern.compile("winduser=([0-9a-f]+)").matcher(cookies);
            if (m.find()) {
                req.session = m.group(1);
            }
        }
        return req;
    }

    /** Forms come url-encoded in the forum's charset, gb2312. */
    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "GB2312"), URLDecoder.decode(pair.substring(eq + 1), "GB2312"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) {
                    req.files.put(name.group(1), content);
                } else {
                    Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(head);
                    req.params.put(name.group(1), new String(content, charset.find() ? Charset.forName(charset.group(1)) : GB2312));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- pages ----

    private static String html(String body) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\"></head><body>"
                + body + "</body></html>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
    }

    private String index() {
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < mGroups.size(); g++) {
            sb.append("<div class=\"t\"><table><tr><th><a class=\"cfont\" href=\"index.php?cateid=00").append(g + 1)
                    .append("\">").append(mGroups.get(g)).append("</a></th></tr>");
            for (Plate p : mPlates.values()) {
                if (mPlateGroup.get(p.fid) != g) {
                    continue;
                }
                int count = topicsOf(p.fid).size();
                String link = "<h2><a href=\"thread.php?fid=" + p.fid + "\">" + p.title + "</a></h2>";
                if (g == 0) {
                    // first-level plates: one row each, with a mouse-out handler
                    sb.append("<tr class=\"tr3 f_one\" onmouseout=\"this.className='tr3 f_one'\"><td>")
                            .append(link).append("<span>主题:").append(count).append("</span></td></tr>");
                } else {
                    // second-level plates: t3 rows, the third span holds the count
                    sb.append("<tr class=\"t3\"><td>").append(link).append("<span>主题</span><span>回复</span><span>")
                            .append(count).append("</span></td></tr>");
                }
            }
            sb.append("</table></div>");
        }
        sb.append("<div class=\"t\"><table><tr><td>论坛统计:共 ").append(mTopics.size()).append(" 个主题</td></tr></table></div>");
        return sb.toString();
    }

    private List<Topic> topicsOf(int fid) {
        List<Topic> topics = new ArrayList<>();
        for (Topic t : mTopics.values()) {
            if (t.fid == fid) {
                topics.add(t);
            }
        }
        topics.sort(Comparator.comparing((Topic t) -> !t.pinned).thenComparing(t -> -t.lastPost()));
        return topics;
    }

    private static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + size));
    }

    private String threadList(int fid, int page) {
        if (!mPlates.containsKey(fid)) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<table>");
        for (Topic t : page(topicsOf(fid), page, THREADS_PER_PAGE)) {
            sb.append("<tr class=\"tr3 t_one\" onmouseover=\"this.className='tr3 t_two'\">")
                    .append("<td><a title=\"打开新窗口\" href=\"read.php?tid=").append(t.tid).append("\" target=\"_blank\">")
                    .append("<img src=\"images/topicnew.png\"></a></td>")
                    .append("<td><a title=\"").append(escape(t.title)).append("\" href=\"read.php?tid=").append(t.tid).append("\">")
                    .append(escape(t.title)).append("</a>")
                    .append(t.hasPic() ? " <img src=\"images/img.gif\">" : "")
                    .append(t.pinned ? " <img alt=\"置顶帖标志\" src=\"images/headtopic.png\">" : "")
                    .append("</td><td class=\"tal y-style\">").append(escape(t.author()))
                    .append("</td><td class=\"tal y-style\">").append(t.posts.size() - 1).append('/').append(t.hits)
                    .append("</td><td class=\"tal y-style\">").append(date(t.lastPost())).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private String read(String verify, int tid, int page) {
        Topic t = mTopics.get(tid);
        if (t == null) {
            return null;
        }
        if (page == 1) {
            t.hits++;
        }
        StringBuilder sb = new StringBuilder("<h1>").append(escape(t.title)).append("</h1>");
        if (verify != null) {
            sb.append("<form action=\"post.php\"><input type=\"hidden\" name=\"verify\" value=\"").append(verify).append("\"></form>");
        }
        int pages = (t.posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE;
        if (pages > 1) {
            sb.append("<div class=\"pages\">");
            for (int p = 1; p <= pages; p++) {
                sb.append("<a href=\"read.php?tid=").append(tid).append("&page=").append(p).append("\">").append(p).append("</a>");
            }
            sb.append("</div>");
        }
        for (Post p : page(t.posts, page, POSTS_PER_PAGE)) {
            sb.append("<div class=\"t5 t2\"><table><tr><td class=\"r_two\"><b>").append(escape(p.author))
                    .append("</b><img src=\"images/face/").append(mUsers.containsKey(p.author) ? "user" : "admin")
                    .append(".png\"><font>").append(levelOf(p.author)).append("</font></td><td class=\"r_one\">")
                    .append(p.html).append("</td></tr></table></div>");
        }
        return sb.toString();
    }

    private int postsBy(String author) {
        int n = 0;
        for (Topic t : mTopics.values()) {
            for (Post p : t.posts) {
                if (p.author.equals(author)) {
                    n++;
                }
            }
        }
        return n;
    }

    private String levelOf(String author) {
        return postsBy(author) >= 10 ? "中级会员" : "新手上路";
    }

    private String login(Request req, HttpExchange exchange, User current) {
        if (current != null) {
            return "您已经登录,不要重复登录";
        }
        User user = mUsers.get(req.params.get("pwuser"));
        if (user == null || !user.password.equals(req.params.get("pwpwd"))) {
            return "用户名或密码错误,请先登录论坛";
        }
        String session = token();
        mSessions.put(session, user.name);
        mVerify.put(session, token().substring(0, 8));
        exchange.getResponseHeaders().add("Set-Cookie", "winduser=" + session + "; Max-Age="
                + (req.params.containsKey("cktime") ? req.params.get("cktime") : "3600") + "; Path=/");
        return "您已经顺利登录,正在返回首页";
    }

    private String token() {
        return String.format("%016x%016x", mRandom.nextLong(), mRandom.nextLong());
    }

    private String profile(User user) {
        if (user == null) {
            return "<div class=\"t3\">" + NO_RIGHT + "</div>";
        }
        return "<div class=\"t3\">个人中心</div><div class=\"t3\"><div class=\"t\"><img src=\"images/face/user.png\"></div>"
                + "<div class=\"t\">用户头像 基本信息<br>用户名: " + escape(user.name) + "<br>发帖: " + postsBy(user.name)
                + "<br>级别: <img src=\"images/level.png\"> " + levelOf(user.name) + "<br>[我的主题] [我的精华帖]</div></div>";
    }

    /** A row of three links: the thread, its plate, its author. */
    private String linkRow(String rowClass, Topic t, String... cells) {
        StringBuilder sb = new StringBuilder("<tr class=\"").append(rowClass).append("\"><td><a href=\"read.php?tid=")
                .append(t.tid).append("\">").append(escape(t.title)).append("</a></td><td><a href=\"thread.php?fid=")
                .append(t.fid).append("\">").append(mPlates.get(t.fid).title).append("</a></td><td><a href=\"u.php?username=")
                .append(escape(t.author())).append("\">").append(escape(t.author())).append("</a></td>");
        for (String cell : cells) {
            sb.append("<td>").append(cell).append("</td>");
        }
        return sb.append("</tr>").toString();
    }

    private String favorites(User user) {
        StringBuilder sb = new StringBuilder("<table><tr class=\"tr2\"><td>我的收藏</td></tr>");
        for (int tid : user.favorites) {
            sb.append(linkRow("tr3 tac", mTopics.get(tid)));
        }
        return sb.append("</table>").toString();
    }

    private String myThreads(User user, int page) {
        List<Topic> mine = new ArrayList<>();
        for (Topic t : mTopics.values()) {
            if (t.author().equals(user.name)) {
                mine.add(t);
            }
        }
        mine.sort(Comparator.comparing(t -> -t.posts.get(0).time));
        StringBuilder sb = new StringBuilder("<table>");
        for (Topic t : page(mine, page, THREADS_PER_PAGE)) {
            sb.append("<tr class=\"tr3 f_one\"><td><a href=\"read.php?tid=").append(t.tid).append("\">").append(escape(t.title))
                    .append("</a></td><td><a href=\"thread.php?fid=").append(t.fid).append("\">").append(mPlates.get(t.fid).title)
                    .append("</a></td><td>").append(t.posts.size() - 1).append('/').append(t.hits).append("</td><td>")
                    .append(date(t.posts.get(0).time)).append("</td><td>").append(escape(user.name)).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private String myReplies(User user) {
        // the personal page's menu: nine rows before the replies
        StringBuilder sb = new StringBuilder("<table>");
        String[] menu = {"个人首页", "我的主题", "我的回复", "我的收藏", "我的好友", "短消息", "个人资料", "头像设置", "积分"};
        for (String item : menu) {
            sb.append("<tr class=\"tr3 menu\"><td>").append(item).append("</td></tr>");
        }
        for (Topic t : mTopics.values()) {
            for (int i = 1; i < t.posts.size(); i++) {
                if (t.posts.get(i).author.equals(user.name)) {
                    sb.append(linkRow("tr3 tac", t));
                    break;
                }
            }
        }
        return sb.append("</table>").toString();
    }

    private String favor(User user, int tid) {
        if (user == null) {
            return NO_RIGHT;
        } else if (!mTopics.containsKey(tid)) {
            return "帖子不存在";
        } else if (user.favorites.contains(tid)) {
            return "该帖已收藏";
        }
        user.favorites.add(tid);
        return "操作完成";
    }

    private String search(Request req) {
        String keyword = req.params.getOrDefault("keyword", "").trim();
        String author = req.params.getOrDefault("pwuser", "").trim();
        boolean all = "AND".equals(req.params.get("method"));
        boolean inPlate = "forum".equals(req.params.get("s_type"));
        String time = req.params.getOrDefault("sch_time", "all");
        long since = "all".equals(time) ? 0 : System.currentTimeMillis() / 1000 - Long.parseLong(time);
        List<Topic> found = new ArrayList<>();
        for (Topic t : mTopics.values()) {
            if (inPlate && !String.valueOf(t.fid).equals(req.params.get("f_fid")) || t.lastPost() < since) {
                continue;
            }
            if (!author.isEmpty() ? t.author().equals(author) : matches(t.title, keyword, all)) {
                found.add(t);
            }
        }
        String order = req.params.getOrDefault("orderway", "lastpost");
        found.sort(Comparator.comparing((Topic t) -> "replies".equals(order) ? -t.posts.size()
                : "postdate".equals(order) ? -t.posts.get(0).time : -t.lastPost()));
        if (found.isEmpty()) {
            return "没有找到符合条件的帖子";
        }
        StringBuilder sb = new StringBuilder("<table><tr class=\"tr2\"><td>标题</td><td>版块</td><td>作者</td><td>回复</td><td>最后发表</td></tr>");
        for (Topic t : page(found, intParam(req, "page", 1), THREADS_PER_PAGE)) {
            sb.append(linkRow("tr3 tac", t, (t.posts.size() - 1) + "/" + t.hits, date(t.lastPost())));
        }
        return sb.append("</table>").toString();
    }

    private static boolean matches(String title, String keyword, boolean all) {
        if (keyword.isEmpty()) {
            return false;
        }
        for (String word : keyword.split("\\s+")) {
            if (title.contains(word) != all) {
                return !all;
            }
        }
        return all;
    }

    private String post(Request req, User user) {
        String session = req.session;
        if (user == null) {
            return NO_RIGHT;
        }
        String verify = mVerify.get(session);
        if (req.params.get("action") == null) {
            // the new-thread form, with its verify token while today's posts are not used up
            if (user.newThreadsToday >= NEW_THREADS_PER_DAY) {
                return "为保证帖子质量,每天最多只能发 " + NEW_THREADS_PER_DAY + " 个主题";
            }
            return "<form action=\"post.php\" method=\"post\"><input type=\"hidden\" name=\"verify\" value=\"" + verify
                    + "\"><input name=\"atc_title\"></form>";
        }
        if (!verify.equals(req.params.get("verify"))) {
            return "<font color=\"red\">验证码错误</font>";
        }
        long now = System.currentTimeMillis() / 1000;
        String content = bbcode(req.params.getOrDefault("atc_content", ""));
        switch (req.params.get("action")) {
            case "reply":
            case "quote":
                Topic t = mTopics.get(intParam(req, "tid", 0));
                if (t == null) {
                    return "<font color=\"red\">帖子不存在</font>";
                }
                t.posts.add(new Post(user.name, content, now));
                return POST_DONE;
            case "new":
                int fid = intParam(req, "fid", 0);
                String title = req.params.getOrDefault("atc_title", "").trim();
                if (!mPlates.containsKey(fid) || title.isEmpty()) {
                    return "<font color=\"red\">标题为空或版块不存在</font>";
                }
                if (user.newThreadsToday >= NEW_THREADS_PER_DAY) {
                    return "<font color=\"red\">今天发帖数已满</font>";
                }
                StringBuilder html = new StringBuilder(content);
                for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
                    String name = "attachment/" + (mAttachments.size() + 1) + ".jpg";
                    mAttachments.put(name, file.getValue());
                    html.append("<br><img src=\"").append(name).append("\">");
                }
                user.newThreadsToday++;
                addTopic(fid, title, false, user.name, html.toString(), now);
                return POST_DONE;
            default:
                return "<font color=\"red\">未知操作</font>";
        }
    }

    /** Escapes the text and turns the [quote] code and line breaks into HTML. */
    private static String bbcode(String text) {
        return escape(text).replace("[quote]", "<blockquote>").replace("[/quote]", "</blockquote>")
                .replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /** Uploaded attachments as they came; any other picture is a plain square in one colour. */
    private byte[] image(String path) throws IOException {
        if (path.startsWith("attachment/")) {
            return mAttachments.get(path);
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3F51B5 + path.hashCode() % 0x7F));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
