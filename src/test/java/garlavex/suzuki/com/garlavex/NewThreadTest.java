/*
 * Robolectric tests of posting a new thread from the title list. The floating button refuses until
 * a postable plate is chosen and the user is logged in; then it starts NewThreadActivity_, which
 * is built here from the captured intent. The first test attaches pictures from the album and the
 * camera, recreates the screen while the camera is out and removes one picture. It also checks
 * length validation and posting, then reloads the plate to find the new thread. The second covers
 * a non-postable list, a failed verify and the up arrow.
 */
package garlavex.suzuki.com.garlavex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;

import garlavex.suzuki.com.bean.Plate;

import java.io.File;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewThreadTest {

    MainActivity_ main;
    TitleListFragment titles;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        titles = (TitleListFragment) main.getFragmentManager().findFragmentById(R.id.fragment_titles);
    }

    /** Answers the picker or crop the activity started last, writing a picture where it asked. */
    private static void answer(NewThreadActivity_ activity) throws Exception {
        // Takes the pending request, writes five bytes to the path in its "output" extra, then
        // returns RESULT_OK with the request's own intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra("output");
        Files.write(new File(output.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** Opens the picture popup and taps the camera or the album in it. */
    private static void pick(NewThreadActivity_ activity, int source) {
        activity.findViewById(R.id.button_upload).performClick();
        // The popup's content view holds the camera and album buttons, so they are found there,
        // not in the activity.
        activity.popupWindow.getContentView().findViewById(source).performClick();
    }

    @Test
    public void newThreadWithPicturesShowsInThePlate() throws Exception {
        // With no plate chosen the button only toasts.
        titles.buttonFloat.performClick();
        assertEquals("请先选择一个板块", StandIn.lastToast());
        final ExpandableListView plates = (ExpandableListView) main.findViewById(R.id.expandableList_plates);
        // The plate tree loads later; the test waits for both groups before taking child 1 of
        // group 1.
        StandIn.idleUntil("plates", () -> plates.getExpandableListAdapter().getGroupCount() == 2);
        final Plate plate = (Plate) plates.getExpandableListAdapter().getChild(1, 1);
        // Posting the Plate on EventBus selects it the same way a tap would, and its list loads
        // one thread.
        EventBus.getDefault().post(plate);
        StandIn.idleUntil("新手报到", () -> titles.adapter.getCount() == 1);
        titles.buttonFloat.performClick();
        // A plate is chosen now, but logged out the button still refuses.
        assertEquals("请先登录", StandIn.lastToast());

        StandIn.login();
        titles.buttonFloat.performClick();
        // The intent the button started is reused to build the new-thread screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<NewThreadActivity_> controller = Robolectric.buildActivity(NewThreadActivity_.class, intent).setup();
        NewThreadActivity_ activity = controller.get();
        // The title is "发帖-" followed by the plate title, and the up arrow is shown.
        assertEquals("发帖-新手报到", activity.getActionBar().getTitle());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // activity is reassigned after recreate, so the wait reads the screen through
        // controller.get().
        StandIn.idleUntil("verify", () -> controller.get().postReady);

        // a picture from the album; one from the camera, the screen turning while the camera is
        // open, then cropped; another from the album; the last one tapped away
        pick(activity, R.id.upload_portrait_album_button);
        answer(activity);
        pick(activity, R.id.upload_portrait_take_photo_button);
        // The camera request is taken before the recreate so that its result can go to the new
        // instance.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        activity = controller.recreate().get();
        // The first picture survives the recreate.
        assertEquals(1, activity.picAdapter.getCount());
        // The result comes with null data, so the new instance must find the photo itself; it then
        // starts a crop whose data is the camera's output address.
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(camera.intent.getParcelableExtra("output"), shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
        answer(activity);
        pick(activity, R.id.upload_portrait_album_button);
        answer(activity);
        assertEquals(3, activity.picAdapter.getCount());
        // Tapping position 2 removes the third picture from both the adapter and fileList.
        activity.gridView.performItemClick(null, 2, 2);
        assertEquals(2, activity.picAdapter.getCount());
        assertEquals(2, activity.fileList.size());

        activity.inputTitle.setText("求");
        activity.inputContent.setText("第一次发帖");
        activity.buttonSend.performClick();
        // A one-character title is refused with the too-short toast before anything is sent.
        assertEquals("标题或内容太短", StandIn.lastToast());
        activity.inputTitle.setText("新人求助帖");
        activity.buttonSend.performClick();
        StandIn.waitForToast("发帖成功");
        // A successful post finishes the screen.
        assertTrue(activity.isFinishing());

        // Sending the plate to the fragment again reloads it; the new thread is listed first and
        // marked as having pictures.
        titles.onEvent(plate);
        StandIn.idleUntil("new thread listed", () -> titles.adapter.getCount() == 2);
        assertEquals("新人求助帖", titles.adapter.getItem(0).getTitle());
        assertTrue(titles.adapter.getItem(0).isHasPic());
    }

    @Test
    public void postingIsRefusedWithoutVerifyOrOnAnotherList() throws Exception {
        Plate favorites = new Plate();
        // A type 1 plate pointing at favorites is not a list that can take posts.
        favorites.setType(1);
        favorites.setUrl("profile.php?action=favor");
        titles.onEvent(favorites);
        titles.buttonFloat.performClick();
        assertEquals("请先到左侧选择一个可发帖的板块", StandIn.lastToast());
        // the toast that every screen shares holds none of them
        assertSame(RuntimeEnvironment.getApplication(), StandIn.toast().getView().getContext());

        Plate plate = new Plate();
        plate.setTitle("新手报到");
        plate.setUrl("thread.php?fid=11");
        // getStartIntent builds the screen directly, skipping main's checks; with no login the
        // verify fails and a toast says so.
        final NewThreadActivity_ activity = Robolectric.buildActivity(NewThreadActivity_.class,
                NewThreadActivity.getStartIntent(main, plate)).setup().get();
        StandIn.waitForToast("未通过验证");
        activity.inputTitle.setText("新人求助帖");
        activity.inputContent.setText("第一次发帖");
        // With no verify, sending gives the combined network-or-daily-limit toast.
        activity.buttonSend.performClick();
        assertEquals("网络连接失败或今天发帖次数已用完", StandIn.lastToast());

        // the up arrow closes the screen without posting
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
