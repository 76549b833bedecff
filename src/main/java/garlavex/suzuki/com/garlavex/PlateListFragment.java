/*
 * Shows plate groups from DJTApi in an expandable list whose group headers float, and expands
 * every group once data arrives. onAfterViews builds the adapter over an empty list, wires child
 * clicks and the empty view, then calls update, whose callback replaces the adapter's data from
 * cache or network. Tapping a plate posts that Plate object on the default EventBus, so whichever
 * subscriber listens decides what happens next.
 */
package garlavex.suzuki.com.garlavex;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import garlavex.suzuki.com.adapter.PlateListAdapter;
import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.PlateGroup;
import garlavex.suzuki.com.net.ApiCallBack;
import garlavex.suzuki.com.net.DJTApi;
import garlavex.suzuki.com.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_platelist)
public class PlateListFragment extends BaseFragment {

    private PlateListAdapter mPlateListAdapter;
    @ViewById(R.id.expandableList_plates)
    FloatingGroupExpandableListView listView;
    @ViewById(R.id.empty)
    RelativeLayout empty;

    private List<PlateGroup> mPlateGroups = new ArrayList<>();

    @Override
    protected void onAfterViews() {
        mPlateListAdapter = new PlateListAdapter(mPlateGroups);
        // The floating-header list is given the wrapper rather than PlateListAdapter itself, while
        // clicks still look up children through mPlateListAdapter.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mPlateListAdapter);
        listView.setAdapter(wrapperAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Plate plate = mPlateListAdapter.getChild(groupPosition,childPosition);
                // Returning true marks the child click as consumed after the plate has been
                // posted.
                EventBus.getDefault().post(plate);
                return true;
            }
        });
        listView.setEmptyView(empty);
        update();
    }

    public static PlateListFragment getInstance() {
        return PlateListFragment_.builder().build();
    }

    private void update() {
        new DJTApi().getPlateList(getActivity(), new ApiCallBack<List<PlateGroup>>() {
            @Override
            public void onSuccess(List<PlateGroup> result) {
                super.onSuccess(result);
                mPlateListAdapter.updateDatas(result);
                // Loops over the adapter's group count after updateDatas, so the groups expanded
                // match the new data; an empty result expands nothing and the empty view shows.
                for (int i = 0; i < mPlateListAdapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
            }

            @Override
            public void onCache(List<PlateGroup> result) {
                super.onCache(result);
                // Cached groups go through the same path as fresh ones, so each delivery replaces
                // the data and expands all groups again.
                onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.show(getActivity(), "板块列表" + getResources().getString(R.string.request_failure));
            }
        });
    }

}
