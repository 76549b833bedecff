package garlavex.suzuki.com.garlavex;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;

/**
 * The launcher: the plate list, the thread list and the login panel side by side (the layout
 * holds the three fragments, which talk to each other over EventBus), and the settings screen
 * from the options menu.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private static final int MENU_SETTING = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTING, Menu.NONE, "设置");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTING) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
