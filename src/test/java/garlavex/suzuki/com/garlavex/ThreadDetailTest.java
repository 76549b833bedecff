package garlavex.suzuki.com.garlavex;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.Post;
import garlavex.suzuki.com.bean.Thread;
import garlavex.suzuki.com.utils.ThreadStatusUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadDetailTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * The fragment is looked up on every call rather than kept, so after recreate() it is the one
     * in the new activity's post_container.
     */
    private static PostListFragment page(ThreadDetailActivity activity) {
        return (PostListFragment) activity.getFragmentManager().findFragmentById(R.id.post_container);
    }

    /**
     * All four conditions must hold in one check: the fragment exists, its adapter is set, the
     * adapter holds exactly the given number of posts, and the page label reads the given text.
     * For example, "1/2" with 5 posts is page 1 of 2.
     */
    private static void waitForPage(final ThreadDetailActivity activity, final String pageText, final int posts) {
        StandIn.idleUntil("page " + pageText, () -> page(activity) != null && page(activity).mPostListAdapter != null
                && page(activity).mPostListAdapter.getCount() == posts
                && pageText.equals(((TextView) activity.findViewById(R.id.text_page)).getText().toString()));
    }

    @Test
    public void feedbackEntryOpensThreadPageByPageAndRefusesReplyWhileLoggedOut() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.btn_question).performClick();
        // The click only starts an intent, which Robolectric records instead of launching. The
        // test builds the thread activity from that recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ThreadDetailActivity_> controller = Robolectric.buildActivity(ThreadDetailActivity_.class, intent).setup();
        ThreadDetailActivity activity = controller.get();

        waitForPage(activity, "1/2", 5);
        assertEquals("Android客户端问题反馈", activity.getActionBar().getTitle().toString());
        // The first list item is the opening post with its content blank. Its text is shown in the
        // separate opening_post view, checked next.
        assertEquals("", page(activity).mPostListAdapter.getItem(0).getContent());
        // the opening post, blanked in the list, shows above page 1's replies
        TextView opening = (TextView) activity.findViewById(R.id.opening_post).findViewById(R.id.textView_content);
        assertEquals("客户端的问题请在这里回复。", opening.getText().toString().trim());
        assertTrue(opening.isShown());
        assertEquals("tester", page(activity).mPostListAdapter.getItem(1).getAuthi());
        // Opening the thread stores tid 1798505 as read through ThreadStatusUtil. The store may
        // happen after the page appears, so this waits for it too.
        StandIn.idleUntil("read", () -> new ThreadStatusUtil(RuntimeEnvironment.getApplication()).isRead("1798505"));

        activity.findViewById(R.id.button_next).performClick();
        waitForPage(activity, "2/2", 2);
        // On page 2 the opening post's view is no longer shown. The same TextView reference from
        // page 1 is reused for this check.
        assertFalse(opening.isShown());
        assertTrue(page(activity).mPostListAdapter.getItem(1).getContent().contains("反馈第6条"));
        // the screen turns: the page's posts come back from its saved state, with no request
        activity = controller.recreate().get();
        assertEquals(2, page(activity).mPostListAdapter.getCount());

        ((EditText) activity.findViewById(R.id.input_reply)).setText("能回复吗");
        activity.findViewById(R.id.button_reply).performClick();
        // The toast is read right after the click, with no idling, so the logged-out refusal must
        // happen without any request.
        assertEquals("请先登录", StandIn.lastToast());
    }

    @Test
    public void replyQuoteReplyAndFavouriteWhileLoggedIn() throws Exception {
        StandIn.login();
        Plate plate = new Plate();
        plate.setUrl("thread.php?fid=2");
        Thread thread = new Thread();
        thread.setUrl("read.php?tid=1004");
        thread.setTitle("耳机试听心得 第4篇");
        // The intent comes from getStartIntent with a plate at thread.php?fid=2 and thread
        // read.php?tid=1004, not from a click on the list.
        ThreadDetailActivity activity = Robolectric.buildActivity(ThreadDetailActivity_.class,
                ThreadDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), plate, thread)).setup().get();
        waitForPage(activity, "1/1", 1);

        ((EditText) activity.findViewById(R.id.input_reply)).setText("好声音");
        activity.findViewById(R.id.button_reply).performClick();
        // After a successful reply the page holds one more post: the count goes from 1 to 2 and
        // the label stays "1/1".
        waitForPage(activity, "1/1", 2);
        assertEquals("回复成功", StandIn.lastToast());
        Post reply = page(activity).mPostListAdapter.getItem(1);
        assertEquals("tester", reply.getAuthi());
        assertEquals("好声音", reply.getContent());

        // a long-pressed post is quoted in the next reply
        page(activity).onItemLongClick(null, null, 1, 1);
        assertEquals("引用 tester: 好声音", ((TextView) activity.findViewById(R.id.text_quote)).getText().toString());
        ((EditText) activity.findViewById(R.id.input_reply)).setText("同感");
        activity.findViewById(R.id.button_reply).performClick();
        waitForPage(activity, "1/1", 3);
        String quoted = page(activity).mPostListAdapter.getItem(2).getContent().replaceAll("\\s*\n\\s*", "");
        // The quoted post's author and content go inside a blockquote, followed by a line break
        // and the new text.
        assertEquals("<blockquote>tester: 好声音</blockquote><br>同感", quoted);

        shadowOf(activity).clickMenuItem(1);
        // The favourite request finishes on the main looper later, so this idles until the toast
        // matches. The reply toasts above were read directly.
        StandIn.waitForToast("收藏成功");
        shadowOf(activity).clickMenuItem(1);
        StandIn.waitForToast("该帖已收藏");
    }
}
