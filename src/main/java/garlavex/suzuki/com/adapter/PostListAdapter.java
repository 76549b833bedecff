/*
 * Lists the posts of one page as PostItemView rows, built through the generated PostItemView_
 * builder and rebound on every getView call to the post at that position.
 */
package garlavex.suzuki.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import garlavex.suzuki.com.bean.Post;
import garlavex.suzuki.com.view.PostItemView;
import garlavex.suzuki.com.view.PostItemView_;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of one thread page; the row id is the position.
 */
public class PostListAdapter extends BaseAdapter {

    private List<Post> mPosts = new ArrayList<>();

    public void update(List<Post> posts) {
        // Replaces the whole list rather than appending to it, unlike ThreadListAdapter.
        mPosts = posts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Post getItem(int position) {
        return mPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled PostItemView is reused; any other view is replaced by a freshly built
        // one.
        PostItemView view = convertView instanceof PostItemView
                ? (PostItemView) convertView : PostItemView_.build(parent.getContext());
        view.bindValue(getItem(position));
        return view;
    }
}
