/*
 * Shows one page of posts for a thread, loaded through DJTApi.getDetailAndPost with the plate,
 * thread and page passed as fragment arguments. The fetched list is kept in mData, which is saved
 * as instance state, so a recreated fragment shows it again instead of fetching. mIsFreshing
 * blocks overlapping requests until onFinish. On page 1 the first post's content is blanked before
 * display. Refresh start and end, the reply panel and quote targets go to the host only when it is
 * a ThreadDetailActivity, and are skipped otherwise.
 */
package garlavex.suzuki.com.garlavex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;
import com.etiennelawlor.quickreturn.library.listeners.SpeedyQuickReturnListViewOnScrollListener;

import garlavex.suzuki.com.adapter.PostListAdapter;
import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.Post;
import garlavex.suzuki.com.bean.PostListWrap;
import garlavex.suzuki.com.bean.PrepareQuoteReply;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.net.ApiCallBack;
import garlavex.suzuki.com.net.DJTApi;
import garlavex.suzuki.com.utils.ThreadStatusUtil;
import garlavex.suzuki.com.utils.ToastUtil;
import garlavex.suzuki.com.view.ExtendListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_post_list)
public class PostListFragment extends BaseFragment implements AdapterView.OnItemLongClickListener {

    @ViewById(R.id.listView_post)
    ExtendListView mRefreshListView;

    @FragmentArg
    protected int mPage;

    /**
     * Restored from saved state. When present, onAfterViews shows it in place of the network fetch.
     */
    @InstanceState
    protected ArrayList<Post> mData;

    @FragmentArg
    protected garlavex.suzuki.com.bean.Thread mThread;

    @FragmentArg
    protected Plate plate;

    /**
     * Created in onCreate, before the views exist, so it outlives a rebuilt view and is already
     * set when onAfterViews attaches it.
     */
    PostListAdapter mPostListAdapter;

    private boolean mIsFreshing;

    public static PostListFragment getInstance(int page, garlavex.suzuki.com.bean.Thread thread,Plate plate) {
        return PostListFragment_.builder().mPage(page).mThread(thread).plate(plate).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPostListAdapter = new PostListAdapter();
    }

    @Override
    protected void onAfterViews() {
        mRefreshListView.setAdapter(mPostListAdapter);
        mRefreshListView.setOnItemLongClickListener(this);
        // The host's reply panel acts as a footer that is shown or hidden as the list scrolls;
        // outside ThreadDetailActivity the view passed is null.
        mRefreshListView.setOnScrollListener(new SpeedyQuickReturnListViewOnScrollListener(getActivity(), QuickReturnType.FOOTER, null, getQuickReturnView()));
        mRefreshListView.setOnLastItemVisibleListener(new ExtendListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // mData is non-null only after a successful fetch or a state restore, so this chooses
        // between a network request and the saved posts.
        if (mData == null) {
            getPostList(mPage);
        } else {
            mPostListAdapter.update(mData);
        }

    }


    private void showReplyPanel() {
        Activity a = getActivity();

        if (a instanceof ThreadDetailActivity) {
            ((ThreadDetailActivity) a).showReplyPanel();
        }
    }

    private void hideReplyPanel() {
        Activity a = getActivity();

        if (a instanceof ThreadDetailActivity) {
            ((ThreadDetailActivity) a).hideReplyPanel();
        }
    }

    private View getQuickReturnView() {
        View v = null;
        Activity a = getActivity();

        if (a instanceof ThreadDetailActivity) {
            v = ((ThreadDetailActivity) a).getReplyPanel();
        }

        return v;
    }

    private void onEndRefresh() {
        Activity a = getActivity();

        if (a instanceof ThreadDetailActivity) {
            ((ThreadDetailActivity) a).onEndRefresh();
        }
    }

    private void onStartRefresh() {
        Activity a = getActivity();

        if (a instanceof ThreadDetailActivity) {
            ((ThreadDetailActivity) a).onStartRefresh();
        }
    }

    private void setPrepareQuoteReply(PrepareQuoteReply prepareQuoteReply) {
        Activity a = getActivity();

        if (a instanceof ThreadDetailActivity) {
            ((ThreadDetailActivity) a).setPrepareQuoteReply(prepareQuoteReply);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // On page 1, id 0 is the first post, which is refused with a hint to reply directly;
        // otherwise a logged-in user's long press posts the item at that id, cast to an adapter
        // index, on EventBus, and a guest gets a login prompt. Returning true in every branch
        // consumes the long press.
        if (mPage == 1 && id == 0) {
            ToastUtil.show(getActivity(), "不需要引用楼主,直接回复即可");
        } else if(Constants.isLogin()){
            EventBus.getDefault().post(mPostListAdapter.getItem((int) id));
        }else{
            ToastUtil.show(getActivity(), "您好像还没有登陆哦");
        }
        return true;
    }

    /**
     * Replaces the adapter's contents with posts from a caller and scrolls to the last row; on
     * page 1 the first element is removed from the given list itself, so the caller's list changes
     * and it must not be empty.
     */
    public void update(List<Post> data) {
        if (mPage == 1){
            data.remove(0);
        }
        mPostListAdapter.update(data);
        mRefreshListView.setSelection(mPostListAdapter.getCount()-1);
    }

    /**
     * Re-fetches the current page; it does nothing while a fetch is still running.
     */
    public void update(){
        getPostList(mPage);
    }

    private void getPostList(final int page) {

        // Stops a second request while one is in flight; onFinish clears the flag.
        if (mIsFreshing) {
            return;
        }
        mIsFreshing = true;

        // Clamps mPage to at least 1; the page-1 checks in the callbacks read mPage, while the
        // request uses the page argument.
        if (mPage < 1) {
            mPage = 1;
        }
        DJTApi api = new DJTApi();
        api.getDetailAndPost(getActivity(), plate,mThread, page, new ApiCallBack<PostListWrap>() {
            @Override
            public void onStart() {
                onStartRefresh();
            }

            @Override
            public void onCache(PostListWrap obj) {
                // Cached posts are shown only when nothing has been loaded or restored yet, so
                // cache never overwrites fetched or saved data; here only the first post's content
                // is blanked, not its images.
                if (obj != null && obj.size() != 0 && mData == null) {
                    List<Post> data = obj.getPosts();
                    if (mPage == 1) {
                        data.get(0).setContent("");
                    }
                    mPostListAdapter.update(data);
                }
            }

            @Override
            public void onSuccess(PostListWrap postListWrap) {
                if (postListWrap != null && postListWrap.size() != 0) {
                    // Kept as the saved-state list, which the cast requires to be an ArrayList.
                    mData = (ArrayList) postListWrap.getPosts();
                    if (mPage == 1) {
                        mData.get(0).setContent("");
                        mData.get(0).setImgList(null);
                        // Loading page 1 marks the thread read by its tid.
                        new ThreadStatusUtil(DJTApplication.getInstance()).setRead(mThread.getTid());
                    }
                    mPostListAdapter.update(mData);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure only shows a toast; the posts already displayed and mData stay as they
                // were.
                ToastUtil.show(getActivity(),getResources().getString(R.string.request_failure));
            }

            @Override
            public void onFinish() {
                // Clears the in-flight flag so later update calls can fetch again, then tells the
                // host to stop its refresh indicator.
                mIsFreshing = false;
                onEndRefresh();
            }
        });
    }

    /**
     * True when the list is empty or scrolled fully up: position 0 must be the first visible row
     * and its top must not be above the list's top. Example: with list top 0, a first child at top
     * 0 gives true, one at -12 gives false; a null child gives false.
     */
    public boolean isListOnTop() {
        // An empty or missing list counts as being on top
        if (mPostListAdapter == null || mPostListAdapter.isEmpty()) {
            return true;
        }
        if (mRefreshListView.getFirstVisiblePosition() == 0) {
            View firstVisibleChild = mRefreshListView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= mRefreshListView.getTop();
            }
        }
        return false;
    }
}
