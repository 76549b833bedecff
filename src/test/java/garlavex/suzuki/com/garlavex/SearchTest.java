/*
 * Robolectric tests of the search dialog in TitleListFragment, run logged in with the dialog
 * already open. They cover the time spinner, a keyword search with paging on scroll and an
 * author-only search. A too-short keyword and a search with no results are also checked.
 */
package garlavex.suzuki.com.garlavex;

import android.os.Looper;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    TitleListFragment titles;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        titles = (TitleListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_titles);
        activity.findViewById(R.id.btn_search).performClick();
        // The search button opens the dialog, and the tests wait until it shows before using its
        // inputs.
        StandIn.idleUntil("search dialog", () -> titles.dialog.isShowing());
    }

    /**
     * Sets the author-only box and the text, then confirms, the same order a user would follow.
     */
    private void search(String input, boolean userOnly) {
        titles.checkUserOnly.setChecked(userOnly);
        titles.inputSearch.setText(input);
        titles.buttonConfirm.performClick();
    }

    @Test
    public void keywordAndAuthorSearchesPageThroughResults() {
        // Spinner position 3 sets sch_time to "all".
        titles.spinnerTime.setSelection(3);
        StandIn.idleUntil("any time", () -> "all".equals(titles.sch_time));
        search("心得", false);
        // The first page gives 8 results and the bar title becomes the search title.
        StandIn.idleUntil("results", () -> titles.adapter.getCount() == 8);
        assertEquals("搜索", titles.getActivity().getActionBar().getTitle());
        assertTrue(titles.adapter.getItem(0).getTitle().contains("心得"));

        // Selects the last row and lets the list lay out; an idle scroll state at the bottom then
        // loads page 2, so 8 rows become 11.
        titles.listView.setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        titles.listView.onScrollStateChanged(titles.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StandIn.idleUntil("page 2", () -> titles.adapter.getCount() == 11);

        // A new search replaces the list: 7 rows, each by ending in two spaces and the author's
        // name.
        search("张三", true);
        StandIn.idleUntil("by author", () -> titles.adapter.getCount() == 7);
        for (int i = 0; i < 7; i++) {
            assertTrue(titles.adapter.getItem(i).getBy().endsWith("  张三"));
        }
    }

    @Test
    public void shortKeywordAndNoResultAreSaid() throws Exception {
        // A one-character keyword toasts at once and leaves the dialog open.
        search("耳", false);
        assertEquals("关键词长度太短", StandIn.lastToast());
        assertTrue(titles.dialog.isShowing());
        search("没有这个词", false);
        StandIn.waitForToast("没有搜索到符合条件的帖子");
        // No results empties the adapter rather than keeping the old rows.
        assertEquals(0, titles.adapter.getCount());
    }
}
