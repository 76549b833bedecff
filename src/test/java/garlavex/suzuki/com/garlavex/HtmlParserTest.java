/*
 * Unit tests of the HtmlParser methods, run under Robolectric against small HTML strings built in
 * the tests. Each test checks which rows or blocks a parser accepts and which fields it takes from
 * them. Some parsers read global Constants settings (list-top, login state), so those tests set
 * the setting before each parse and results depend on that shared state. StandIn.start() runs
 * before every test.
 */
package garlavex.suzuki.com.garlavex;

import garlavex.suzuki.com.bean.PlateGroup;
import garlavex.suzuki.com.bean.PostListWrap;
import garlavex.suzuki.com.bean.Thread;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.net.HtmlParser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The parsers' rules, on pages written here.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void plateListReadsBothRowKindsAndSkipsGroupsWithoutTitle() {
        // Three div.t blocks: the middle one has no a.cfont title link and is dropped, giving 2
        // groups. The first uses an onmouseout row, the last a t3 row.
        List<PlateGroup> groups = HtmlParser.parsePlateList("<div class='t'><a class='cfont' href='index.php?cateid=123'>A</a>"
                + "<div onmouseout='x'><h2><a href='thread.php?fid=3'>P1</a></h2><span>7</span></div></div>"
                + "<div class='t'>no title here</div>"
                + "<div class='t'><a class='cfont' href='g9'>B</a>"
                + "<div class='t3'><h2><a href='thread.php?fid=4'>P2</a></h2><span>x</span><span>y</span><span>12</span></div></div>");
        assertEquals(2, groups.size());
        // The gid is cut from "index.php?cateid=123" to "123", while "g9", which has no cateid
        // parameter, is kept whole.
        assertEquals("123", groups.get(0).getGid());
        // The onmouseout row's single span is taken as is ("7"); a t3 row takes its third span and
        // wraps it, so "12" becomes "(12)".
        assertEquals("7", groups.get(0).getPlates().get(0).getXg1());
        assertEquals("3", groups.get(0).getPlates().get(0).getFid());
        assertEquals("g9", groups.get(1).getGid());
        assertEquals("(12)", groups.get(1).getPlates().get(0).getXg1());
        assertEquals("P2", groups.get(1).getPlates().get(0).getTitle());
    }

    /**
     * Three onmouseover rows: a normal thread with an image, a pinned thread whose title='new'
     * link comes before its title='t' link, and a row with no titled link, which never yields a
     * thread.
     */
    private static final String ROWS = "<table>"
            + "<tr onmouseover='x'><td><a title='t' href='read.php?tid=1'>one <b>link</b></a> <img src='img.gif'></td>"
            + "<td class='y-style'>ann</td><td class='y-style'>3/9</td><td class='y-style'>d1</td></tr>"
            + "<tr onmouseover='x'><td><a title='new' href='read.php?tid=9'>x</a><a title='t' href='read.php?tid=2'>two</a>"
            + "<img alt='置顶帖标志'></td><td class='y-style'>bob</td><td class='y-style'>0/1</td><td class='y-style'>d2</td></tr>"
            + "<tr onmouseover='x'><td>no titled link</td></tr></table>";

    @Test
    public void titleListPicksTheThreadLinkAndLeavesPinnedOutUnlessListTop() {
        Constants.putListTop(false);
        // With list-top off, the pinned row is skipped, leaving only the first thread.
        List<Thread> threads = HtmlParser.parseTitleList(ROWS);
        assertEquals(1, threads.size());
        Thread t = threads.get(0);
        // The title keeps the link's inner HTML; ThreadItemView renders it later.
        assertEquals("one <b>link</b>", t.getTitle());
        assertEquals("1", t.getTid());
        // hasPic comes from the img in the first cell with a src; row two's img carries only an
        // alt and gives false.
        assertTrue(t.isHasPic());
        assertEquals("ann", t.getBy());
        assertEquals("3/9", t.getCount());
        assertEquals("d1", t.getDate());

        Constants.putListTop(true);
        threads = HtmlParser.parseTitleList(ROWS);
        assertEquals(2, threads.size());
        // The tid comes from the title='t' link (tid 2), not from the first link in the cell (tid
        // 9).
        assertEquals("2", threads.get(1).getTid());
        assertFalse(threads.get(1).isHasPic());
    }

    /**
     * One post: the r_two block gives the author (b) and the avatar (img), and r_one gives the
     * content.
     */
    private static final String POST = "<div class='t2'><div class='r_two'><b>ann</b><img src='a.png'><font>lv</font></div>"
            + "<div class='r_one'>hi <img src='p.png'></div></div>";

    @Test
    public void detailReadsVerifyOnlyWhenLoggedInAndPagesFromTheLastLink() {
        // The page has a verify field, a pages block whose last link is page=12, and two posts.
        String page = "<input name='verify' value='v1'><div class='pages'><a href='read.php?tid=5&page=1'>1</a>"
                + "<a href='read.php?tid=5&page=12'>12</a></div>" + POST + POST;
        Constants.putLoginState(false);
        PostListWrap wrap = HtmlParser.parseDetailAndPostlist(page);
        // Logged out, verify stays null even though the field is on the page.
        assertNull(wrap.getVerify());
        // The page count is read from the last pages link, 12; a page with no pages block gives 1.
        assertEquals(12, wrap.getTotalPage());
        assertEquals(2, wrap.size());
        assertEquals("ann", wrap.getPosts().get(0).getAuthi());
        assertEquals("a.png", wrap.getPosts().get(0).getAvatarUrl());
        assertTrue(wrap.getPosts().get(0).getContent().contains("<img"));
        // later posts get their images turned into links
        assertFalse(wrap.getPosts().get(1).getContent().contains("<img"));

        Constants.putLoginState(true);
        wrap = HtmlParser.parseDetailAndPostlist(page);
        assertEquals("v1", wrap.getVerify());
        assertEquals(1, HtmlParser.parseDetailAndPostlist(POST).getTotalPage());
    }

    /**
     * Builds count rows of the given class; row i is a tid=i link "Ti", a plate link with fid=5, a
     * user link "U", "2/3" and "d".
     */
    private static String linkRows(String rowClass, int count) {
        StringBuilder sb = new StringBuilder("<table>");
        for (int i = 0; i < count; i++) {
            sb.append("<tr class='").append(rowClass).append("'><td><a href='read.php?tid=").append(i).append("'>T").append(i)
                    .append("</a></td><td><a href='thread.php?fid=5'>P</a></td><td><a>U</a></td><td>2/3</td><td>d</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    @Test
    public void userListsReadTheirRows() {
        List<Thread> favorites = HtmlParser.parseFavoriteList(linkRows("tr3 x", 2));
        assertEquals(2, favorites.size());
        assertEquals("T1", favorites.get(1).getTitle());
        assertEquals("5", favorites.get(1).getFid());
        assertEquals("1", favorites.get(1).getTid());
        // by joins the plate and user link texts with two spaces: "P" + "  " + "U".
        assertEquals("P  U", favorites.get(1).getBy());

        // Only "tr3 f_one" rows count as the user's threads; the "tr3 other" row is dropped.
        List<Thread> mine = HtmlParser.parseMyThreadList(linkRows("tr3 f_one", 1) + linkRows("tr3 other", 1));
        assertEquals(1, mine.size());
        // cells 2 and 3 are count and date, the last one the poster
        assertEquals("U", mine.get(0).getCount());
        assertEquals("2/3", mine.get(0).getDate());
        assertEquals("d", mine.get(0).getBy());

        // the replies page starts with nine rows of its menu
        assertEquals(0, HtmlParser.parseMyPostList(linkRows("tr3", 9)).size());
        // Of eleven rows the first nine are skipped, so 2 remain and the first is T9.
        List<Thread> replies = HtmlParser.parseMyPostList(linkRows("tr3", 11));
        assertEquals(2, replies.size());
        assertEquals("T9", replies.get(0).getTitle());
    }

    @Test
    public void userInfoNeedsTheSecondBlockAndPrefixesRelativeAvatars() {
        // A page with a single t3 block gives null.
        assertNull(HtmlParser.parseUserInfo("<div class='t3'>please log in</div>"));
        String info = "<div class='t3'></div><div class='t3'><div class='t'><img src='%s'></div><div class='t'><b>me</b></div></div>";
        garlavex.suzuki.com.bean.UserInfo user = HtmlParser.parseUserInfo(String.format(info, "face/1.png"));
        // The base info is the inner HTML of the second t div in the second t3 block.
        assertEquals("<b>me</b>", user.getUserBaseInfo());
        assertEquals(Constants.DEFAULT_FORUM_ADDRESS + "face/1.png", user.getPicUrl());
        // An avatar address starting with http is kept unprefixed.
        assertEquals("https://x/1.png", HtmlParser.parseUserInfo(String.format(info, "https://x/1.png")).getPicUrl());
    }

    @Test
    public void verifyIsTheFieldOrTheDailyLimitOrNothing() {
        // The field's value wins even when the limit notice is also present.
        assertEquals("abc", HtmlParser.parseVerify("<input name='verify' value='abc'>为保证帖子质量"));
        // The daily-limit notice alone gives "1"; a page with neither field nor notice gives null.
        assertEquals("1", HtmlParser.parseVerify("为保证帖子质量,每天最多只能发 5 个主题"));
        assertNull(HtmlParser.parseVerify("您没有登录"));
    }

    @Test
    public void searchResultReadsRowsOrGivesNullForABrokenOne() {
        // The tr2 header row is ignored and only the tr3 tac rows become results; here the fourth
        // and fifth cells are count and date, unlike in parseMyThreadList.
        List<Thread> found = HtmlParser.parseSearchResult("<table><tr class='tr2'><td>head</td></tr></table>" + linkRows("tr3 tac", 2));
        assertEquals(2, found.size());
        assertEquals("T0", found.get(0).getTitle());
        assertEquals("5", found.get(0).getFid());
        assertEquals("2/3", found.get(0).getCount());
        assertEquals("d", found.get(0).getDate());
        // A no-result notice gives an empty list, not null.
        assertEquals(0, HtmlParser.parseSearchResult("没有找到").size());
        // A row with only one cell makes the whole result null.
        assertNull(HtmlParser.parseSearchResult("<table><tr class='tr3'><td><a href='read.php?tid=1'>only one link</a></td></tr></table>"));
    }
}
