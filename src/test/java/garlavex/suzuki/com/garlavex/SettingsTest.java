/*
 * Robolectric tests of SettingActivity, opened through main menu item 1, whose started intent is
 * kept and reused by open(). setUp sets the swipe edge to left, list animation on and no-pictures
 * off, so each test starts from known Constants. One test checks that the swipe-edge choice is
 * stored as edge flags, shown again with its summary and obeyed by real swipes. The other checks
 * that the check boxes and the host list change Constants and how the list and post adapters draw.
 */
package garlavex.suzuki.com.garlavex;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import garlavex.suzuki.com.adapter.PostListAdapter;
import garlavex.suzuki.com.adapter.ThreadListAdapter;
import garlavex.suzuki.com.bean.Post;
import garlavex.suzuki.com.bean.Thread;
import garlavex.suzuki.com.constants.Constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Intent settings;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Menu item 1 starts the settings screen; its intent is captured for open().
        shadowOf(main).clickMenuItem(1);
        settings = shadowOf(main).getNextStartedActivity();
        Constants.putSwipeBackEdge(SwipeBackLayout.EDGE_LEFT);
        Constants.putListAnim(true);
        Constants.putNopic(false);
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    /**
     * Positions 1, 2 and 3 of the list are the list-animation, list-top and no-pictures check
     * boxes; each click toggles one.
     */
    private static void click(SettingActivity activity, int position) {
        ListView list = activity.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Sends down, move and up at height 200 within 100 ms, then reports whether the screen began
     * to finish.
     */
    private static boolean swipeFrom(SettingActivity activity, float fromX, float toX) {
        View layout = activity.getSwipeBackLayout();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        return activity.isFinishing();
    }

    @Test
    public void swipeEdgesAreStoredShownAgainAndTracked() {
        SettingActivity activity = open();
        assertEquals("设置", activity.getTitle());
        MultiSelectListPreference edges = (MultiSelectListPreference) activity.findPreference("swipe_back_edge");
        // The left edge set in setUp shows as the single value "1".
        assertEquals(Collections.singleton("1"), edges.getValues());
        // Choosing "2" and "4" is accepted and stored as right plus bottom.
        assertTrue(edges.getOnPreferenceChangeListener().onPreferenceChange(edges, new HashSet<>(Arrays.asList("2", "4"))));
        assertEquals(SwipeBackLayout.EDGE_RIGHT | SwipeBackLayout.EDGE_BOTTOM, Constants.getSwipeBackEdge());

        activity = open();
        edges = (MultiSelectListPreference) activity.findPreference("swipe_back_edge");
        assertEquals(new HashSet<>(Arrays.asList("2", "4")), edges.getValues());
        // The summary names each chosen edge followed by a space.
        assertEquals("右边 底部 ", edges.getSummary());
        int width = activity.getSwipeBackLayout().getWidth();
        // A swipe from the left edge no longer closes the screen; one from the right edge does.
        assertFalse(swipeFrom(activity, 2, width - 2));
        assertTrue(swipeFrom(activity, width - 2, 2));
    }

    @Test
    public void checkBoxesAndHostTakeEffectWhereTheyAreRead() {
        SettingActivity activity = open();
        // List animation was on from setUp, so this click turns it off.
        click(activity, 1);
        assertFalse(Constants.getListAnim());
        click(activity, 2);
        assertTrue(Constants.getListTop());
        click(activity, 3);
        assertTrue(Constants.getNopic());
        ListPreference host = (ListPreference) activity.findPreference("host_key");
        // The chosen host is stored and shown as the summary.
        assertTrue(host.getOnPreferenceChangeListener().onPreferenceChange(host, "http://erji.net/"));
        assertEquals("http://erji.net/", Constants.getHostUrl());
        assertEquals("http://erji.net/", host.getSummary());

        // no list animation; no pictures in posts
        Thread thread = new Thread();
        thread.setTitle("t");
        ThreadListAdapter threads = new ThreadListAdapter(activity);
        threads.update(Collections.singletonList(thread), true);
        // With list animation off the row gets no animation.
        assertNull(threads.getView(0, null, activity.getListView()).getAnimation());
        Post post = new Post();
        post.setContent("看图 <img src='images/face/photo.png'>");
        post.setAvatarUrl("images/face/user.png");
        PostListAdapter posts = new PostListAdapter();
        posts.update(Collections.singletonList(post));
        // With no-pictures on, the post's one img gives no ImageSpan.
        assertEquals(0, images(posts.getView(0, null, activity.getListView())));

        // Clicking positions 1 and 3 again turns list animation back on and no-pictures off.
        click(activity, 1);
        click(activity, 3);
        threads.update(Collections.singletonList(thread), true);
        // After the second update, row 1 carries an animation.
        assertNotNull(threads.getView(1, null, activity.getListView()).getAnimation());
        // With pictures on, the one img becomes exactly one ImageSpan.
        assertEquals(1, images(posts.getView(0, null, activity.getListView())));
    }

    /**
     * Counts the ImageSpans in the post's content text; Html.fromHtml makes one per img it keeps.
     */
    private static int images(View postView) {
        Spanned text = (Spanned) ((TextView) postView.findViewById(R.id.textView_content)).getText();
        return text.getSpans(0, text.length(), ImageSpan.class).length;
    }
}
