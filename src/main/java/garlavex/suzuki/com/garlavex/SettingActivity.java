/*
 * Settings screen, closable by swipe-back, for the swipe-back edges, the host address and three
 * on/off options, all read from and written to Constants. onCreate inflates R.xml.setting, then
 * each set method finds its preference by key, loads the current value from Constants and
 * registers this activity as its listener. The edge multi-select and host list save through
 * onPreferenceChange, and the three checkboxes save through onPreferenceClick.
 */
package garlavex.suzuki.com.garlavex;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.view.MenuItem;

import garlavex.suzuki.com.constants.Constants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackPreferenceActivity;

public class SettingActivity extends SwipeBackPreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private MultiSelectListPreference mSwipeEdge;
    private CheckBoxPreference mListAnim;
    private CheckBoxPreference mListTop;
    private CheckBoxPreference mNoPic;
    private ListPreference hostList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        // Applies the stored edge mask to this screen's own swipe-back layout; edges changed in
        // onPreferenceChange are saved but not re-applied here.
        getSwipeBackLayout().setEdgeTrackingEnabled(Constants.getSwipeBackEdge());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("设置");
        getListView().setBackgroundResource(R.color.background_light);

        setSwipeEdge();
        setListAnim();
        setHostList();
        setListTop();
        setNoPic();
    }

    private void setHostList() {
        hostList = (ListPreference) findPreference(Constants.HOST_KEY);
        // The summary shows the host URL currently in use rather than a fixed description.
        hostList.setSummary(Constants.getHostUrl());
        hostList.setOnPreferenceChangeListener(this);
    }

    /**
     * Converts the stored bitmask into the string set the multi-select preference holds, one
     * decimal string per set edge flag, plus a summary naming those edges in left, right, bottom
     * order. Example: a mask with the left and bottom bits set gives a two-element set and the
     * summary "左边 底部 " with a trailing space.
     */
    private void setSwipeEdge() {
        mSwipeEdge = (MultiSelectListPreference) findPreference(Constants.SWIPE_BACK_EDGE);
        int sbe = Constants.getSwipeBackEdge();
        Set<String> hashSet = new HashSet<>();
        StringBuilder summary = new StringBuilder();

        if ((sbe & SwipeBackLayout.EDGE_LEFT) != 0) {
            hashSet.add(String.valueOf(SwipeBackLayout.EDGE_LEFT));
            summary.append("左边").append(" ");
        }
        if ((sbe & SwipeBackLayout.EDGE_RIGHT) != 0) {
            hashSet.add(String.valueOf(SwipeBackLayout.EDGE_RIGHT));
            summary.append("右边").append(" ");
        }
        if ((sbe & SwipeBackLayout.EDGE_BOTTOM) != 0) {
            hashSet.add(String.valueOf(SwipeBackLayout.EDGE_BOTTOM));
            summary.append("底部").append(" ");
        }
        mSwipeEdge.setValues(hashSet);
        mSwipeEdge.setSummary(summary.toString());
        mSwipeEdge.setOnPreferenceChangeListener(this);
    }

    private void setListAnim() {
        mListAnim = (CheckBoxPreference) findPreference(Constants.LIST_ANIM);
        mListAnim.setOnPreferenceClickListener(this);
        if (Constants.getListAnim()) {
            mListAnim.setChecked(true);
        } else {
            mListAnim.setChecked(false);
        }
    }

    private void setListTop() {
        mListTop = (CheckBoxPreference) findPreference(Constants.LIST_TOP);
        mListTop.setOnPreferenceClickListener(this);
        if (Constants.getListTop()) {
            mListTop.setChecked(true);
        } else {
            mListTop.setChecked(false);
        }
    }

    private void setNoPic() {
        mNoPic = (CheckBoxPreference) findPreference(Constants.NO_PIC);
        mNoPic.setOnPreferenceClickListener(this);
        if (Constants.getNopic()) {
            mNoPic.setChecked(true);
        } else {
            mNoPic.setChecked(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference == mSwipeEdge) {

            // Each selected string is parsed and OR-ed into a fresh mask, so deselected edges drop
            // out and an empty selection stores 0. Unknown numbers are skipped, and the summary
            // follows the set's iteration order, not setSwipeEdge's fixed order.
            Set<String> hashSet = (Set<String>) newValue;
            Iterator<String> iterator = hashSet.iterator();

            int sbe = 0;

            StringBuilder summary = new StringBuilder();

            while (iterator.hasNext()) {
                switch (Integer.parseInt(iterator.next())) {
                    case SwipeBackLayout.EDGE_BOTTOM:
                        sbe |= SwipeBackLayout.EDGE_BOTTOM;
                        summary.append("底部").append(" ");
                        break;
                    case SwipeBackLayout.EDGE_LEFT:
                        sbe |= SwipeBackLayout.EDGE_LEFT;
                        summary.append("左边").append(" ");
                        break;
                    case SwipeBackLayout.EDGE_RIGHT:
                        sbe |= SwipeBackLayout.EDGE_RIGHT;
                        summary.append("右边").append(" ");
                        break;
                }
            }
            Constants.putSwipeBackEdge(sbe);
            mSwipeEdge.setSummary(summary.toString());
        }else if(preference == hostList){
            // Concatenating with an empty string turns the chosen value into a String, giving
            // "null" if it is null.
            hostList.setSummary(newValue+"");
            Constants.putHostAddress(newValue+"");
        }else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // CheckBoxPreference toggles itself before the click listener runs, so isChecked already
        // holds the new state being saved.
        if (preference == mListAnim) {
            Constants.putListAnim(mListAnim.isChecked());
        }else if(preference == mListTop){
            Constants.putListTop(mListTop.isChecked());
        }else if(preference == mNoPic){
            Constants.putNopic(mNoPic.isChecked());
        }

        return true;
    }
}
