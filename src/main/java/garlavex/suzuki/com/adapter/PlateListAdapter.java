/*
 * Feeds an expandable list with plate groups as parent rows and each group's plates as child rows,
 * using the platform's built-in row layouts. A group row shows the group title. A child row shows
 * the plate title on its first line and its xg1 value on its second. updateDatas replaces the data
 * wholesale. Ids are plain positions, which is why hasStableIds reports false.
 */
package garlavex.suzuki.com.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.PlateGroup;

import java.util.List;

/**
 * Plate groups and their plates; a plate row shows its title and its count.
 */
public class PlateListAdapter extends BaseExpandableListAdapter {

    private List<PlateGroup> mPlateGroups;

    public PlateListAdapter(List<PlateGroup> plateGroups) {
        mPlateGroups = plateGroups;
    }

    public void updateDatas(List<PlateGroup> plateGroups) {
        mPlateGroups = plateGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mPlateGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's plate list is read without a null check; an empty list gives the group zero
        // children.
        return getGroup(groupPosition).getPlates().size();
    }

    @Override
    public PlateGroup getGroup(int groupPosition) {
        return mPlateGroups.get(groupPosition);
    }

    @Override
    public Plate getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getPlates().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in every group, so the same id appears under different groups
        // and only the group and child positions together identify a row.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is and only needs to carry a text1 view, as the simple
        // expandable item layout does.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // simple_list_item_2 supplies both text1 and text2, which the next lines fill.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        Plate plate = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(plate.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(plate.getXg1());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
