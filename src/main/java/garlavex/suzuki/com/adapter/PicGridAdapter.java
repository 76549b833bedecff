/*
 * Shows picture files in a grid with one PicItemView per file. A recycled view is reused when it
 * is already a PicItemView, and each view is rebound to the file at its position.
 */
package garlavex.suzuki.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import garlavex.suzuki.com.view.PicItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures attached to a new thread, in the order of the list given.
 */
public class PicGridAdapter extends BaseAdapter {

    private List<File> mFiles = new ArrayList<>();

    public void update(List<File> files) {
        // The caller's list is kept as given, not copied, so the grid redraws from whatever that
        // list holds.
        mFiles = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public File getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is ignored and a fresh PicItemView is built.
        PicItemView view = convertView instanceof PicItemView
                ? (PicItemView) convertView : PicItemView.newInstance(parent.getContext());
        view.bindValue(getItem(position));
        return view;
    }
}
