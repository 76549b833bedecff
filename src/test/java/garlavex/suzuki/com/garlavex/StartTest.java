package garlavex.suzuki.com.garlavex;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void launcherShowsPlateGroupsThreadListAndLoginForm() {
        final MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        final ExpandableListView plates = (ExpandableListView) activity.findViewById(R.id.expandableList_plates);
        // Waits for exactly two groups, not just any, so the child counts checked below are read
        // from a complete list.
        StandIn.idleUntil("plate groups", () -> plates.getExpandableListAdapter().getGroupCount() == 2);
        StandIn.idleUntil("login form", () -> activity.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);

        ExpandableListAdapter adapter = plates.getExpandableListAdapter();
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        // Both groups are already expanded here, though the test never clicks a group.
        assertTrue(plates.isGroupExpanded(0) && plates.isGroupExpanded(1));
        assertEquals("耳机综合", ((garlavex.suzuki.com.bean.Plate) adapter.getChild(0, 0)).getTitle());
        // StandIn.start has set the login state to false, and in that state the base info text
        // stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.text_baseinfo).getVisibility());
        TitleListFragment titles = (TitleListFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_titles);
        // No plate has been picked, so the title list fragment shows its empty view.
        assertEquals(View.VISIBLE, titles.empty.getVisibility());
        assertEquals("登录", ((TextView) activity.findViewById(R.id.btn_login)).getText().toString());
    }
}
