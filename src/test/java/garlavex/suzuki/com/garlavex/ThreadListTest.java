package garlavex.suzuki.com.garlavex;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.Thread;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.utils.ThreadStatusUtil;

import com.jyd.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadListTest {

    /**
     * The controller is kept so the main activity can be paused, stopped, restarted and resumed
     * around the thread screen.
     */
    ActivityController<MainActivity_> controller;
    MainActivity_ activity;
    TitleListFragment titles;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The list-top setting is a static that lasts across tests in one run. Setting it off here
        // keeps the pinned thread out of page 1.
        Constants.putListTop(false);
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
        titles = (TitleListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_titles);
        final ExpandableListView plates = (ExpandableListView) activity.findViewById(R.id.expandableList_plates);
        // getChildCount() > 1 waits until the first child row is laid out, because the click below
        // needs the view at flat position 1.
        StandIn.idleUntil("plates", () -> plates.getExpandableListAdapter().getGroupCount() == 2 && plates.getChildCount() > 1);
        // the first plate of the first group, 耳机综合
        plates.performItemClick(plates.getChildAt(1), 1, plates.getItemIdAtPosition(1));
        StandIn.idleUntil("page 1", () -> !titles.adapter.isEmpty());
    }

    /**
     * Each title is followed by '|', so two rows a and b give "a|b|". The startsWith and endsWith
     * checks then match whole titles only.
     */
    private String titles() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titles.adapter.getCount(); i++) {
            sb.append(titles.adapter.getItem(i).getTitle()).append('|');
        }
        return sb.toString();
    }

    /** Shows the last row and lets the fling settle, as a scroll to the end does. */
    private void scrollToEnd() {
        // Selecting the last row and idling lays that row out. The idle scroll state is then
        // delivered by hand, and after it the next page is appended.
        titles.listView.setSelection(titles.adapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        titles.listView.onScrollStateChanged(titles.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void plateOpensPagedListThatRefreshesAndOpensThreads() {
        assertEquals("耳机综合", activity.getActionBar().getTitle());
        // 8 rows a page, the pinned one left out
        assertEquals(7, titles.adapter.getCount());
        assertFalse(titles().contains("论坛规则"));
        assertEquals("耳机综合", ((garlavex.suzuki.com.bean.Plate) ACache.get(activity).getAsObject("plate_cachekey")).getTitle());

        // the last row shows and the fling settles: page 2 is appended
        scrollToEnd();
        // 12 rows means page 2's 5 rows were added after page 1's 7, not put in their place.
        StandIn.idleUntil("page 2", () -> titles.adapter.getCount() == 12);
        assertTrue(titles().startsWith("耳机试听心得 第11篇|"));
        assertTrue(titles().endsWith("Android客户端问题反馈|"));

        // pulled down from the top: page 1 again, in place of both pages
        titles.listView.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        View pull = titles.pullToRefreshView;
        // The touch starts at y 10 on the list's top row, moves to 60 and then 400, and lifts
        // there. That is a 390-pixel pull downward, with events 50 ms apart.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        // A count back to 7 shows the refreshed page 1 replaced both loaded pages rather than
        // being added to them.
        StandIn.idleUntil("refresh", () -> titles.adapter.getCount() == 7);
        // paging starts again from the refreshed page 1
        scrollToEnd();
        StandIn.idleUntil("page 2 again", () -> titles.adapter.getCount() == 12);
        titles.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // a tap opens the thread screen on the row; back on the list, the row read there loses its unread mark
        final Thread first = titles.adapter.getItem(0);
        // Before the thread is opened, the first row shows its unread status mark.
        assertEquals(View.VISIBLE, titles.listView.getChildAt(0).findViewById(R.id.textView_status).getVisibility());
        titles.listView.performItemClick(titles.listView.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadDetailActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.getTid(), ((Thread) intent.getSerializableExtra("mThread")).getTid());
        // The plate passed to the thread screen carries fid "2" along with the tapped thread's
        // tid.
        assertEquals("2", ((garlavex.suzuki.com.bean.Plate) intent.getSerializableExtra("mPlate")).getFid());
        // The list activity is paused and stopped before the thread screen is built, as when one
        // screen covers another. restart() and resume() afterwards then run the list's return
        // path.
        controller.pause().stop();
        ActivityController<ThreadDetailActivity_> detail = Robolectric.buildActivity(ThreadDetailActivity_.class, intent).setup();
        StandIn.idleUntil("read", () -> new ThreadStatusUtil(RuntimeEnvironment.getApplication()).isRead(first.getTid()));
        detail.pause().stop().destroy();
        controller.restart().resume();
        // idleFor advances the main looper's clock by one second and runs tasks due by then, so
        // delayed posts run as well as pending ones.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, titles.listView.getChildAt(0).findViewById(R.id.textView_status).getVisibility());
        // Only the opened row loses its mark; the second row, never opened, still shows it.
        assertEquals(View.VISIBLE, titles.listView.getChildAt(1).findViewById(R.id.textView_status).getVisibility());
    }

    @Test
    public void listTopSettingKeepsPinnedThreads() {
        Constants.putListTop(true);
        // The same plate is sent again with list-top on, which reloads page 1. The count is then
        // 8, with the pinned rule thread first.
        titles.onEvent(titles.plate);
        StandIn.idleUntil("reload", () -> titles.adapter.getCount() == 8);
        assertTrue(titles().startsWith("论坛规则,发帖前必读|"));
    }

    @Test
    public void failedPageIsAskedAgainAndTheLastPlatePickedShows() throws Exception {
        // page 2 fails, here with the plate's address gone: the next scroll asks page 2 again
        String url = titles.plate.getUrl();
        // Swapping in fid=404 makes the page-2 request fail. The wait below matches the list's
        // failure toast, "帖子列表" followed by the request_failure string.
        titles.plate.setUrl("thread.php?fid=404");
        scrollToEnd();
        StandIn.waitForToast("帖子列表" + activity.getString(R.string.request_failure));
        titles.plate.setUrl(url);
        // After the address is restored, the next scroll asks for page 2 again, not page 3. So the
        // count reaches 12, just as after a first success.
        scrollToEnd();
        StandIn.idleUntil("page 2", () -> titles.adapter.getCount() == 12);
        assertTrue(titles().endsWith("Android客户端问题反馈|"));

        // a second plate picked while the first one loads: only the second one's threads show
        Plate sources = new Plate();
        sources.setTitle("音源讨论");
        sources.setUrl("thread.php?fid=5");
        // The two plates are sent back to back, so the first plate's reload is still pending when
        // the second starts. The result must be exactly the second plate's two threads, with no
        // rows from the first.
        titles.onEvent(titles.plate);
        titles.onEvent(sources);
        StandIn.idleUntil("音源讨论", () -> titles().equals("无损音源去哪里找|解码器和耳放的搭配|"));
        // The action bar title follows the plate picked last.
        assertEquals("音源讨论", activity.getActionBar().getTitle());
    }
}
