package garlavex.suzuki.com.garlavex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ForumServer;

/**
 * The README's start, not part of the test run: the stand-in forum on 127.0.0.1, the app's host
 * setting pointed at it, the launcher activity on a tablet-sized screen; prints what the screen
 * shows and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This must run before buildActivity, because it writes the host setting the app reads and
        // resets the login state and toast that other runs may have left.
        ForumServer server = StandIn.start();
        System.out.println("stand-in forum at " + server.getUrl());
        final MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        final ExpandableListView plates = (ExpandableListView) activity.findViewById(R.id.expandableList_plates);
        // The adapter fills only when the plate request returns on the main looper, which
        // idleUntil keeps running for up to 15 seconds before failing.
        StandIn.idleUntil("plate list", () -> plates.getExpandableListAdapter().getGroupCount() > 0);
        StandIn.idleUntil("login panel", () -> activity.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);

        View root = activity.getWindow().getDecorView();
        System.out.println("title: " + activity.getActionBar().getTitle());
        print(root, "");
        // The bitmap takes the decor view's laid-out size. At mdpi one dp is one pixel, so a
        // full-window decor view gives a 960 by 600 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden panels
        // print nothing even if their children are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are not printed. Each level down adds two spaces of indent, so a child
        // of the root prints after two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
