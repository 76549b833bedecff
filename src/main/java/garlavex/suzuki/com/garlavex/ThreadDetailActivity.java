/*
 * Drives one thread's screen. The post container holds a PostListFragment for the current page,
 * and a bar shows the current page over the total, with prev and next buttons. On start it shows
 * the saved page, or only refreshes the bar when the fragment survived a recreation. It then reads
 * page 1 again to learn the page count, the verify token and the opening post. A reply sends the
 * input text, any pending quote and the stored verify token; on success it clears the input and
 * jumps to the last page. Long-pressed posts to quote arrive over EventBus, but only while the
 * activity is resumed.
 */
package garlavex.suzuki.com.garlavex;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import garlavex.suzuki.com.bean.Plate;
import garlavex.suzuki.com.bean.Post;
import garlavex.suzuki.com.bean.PostListWrap;
import garlavex.suzuki.com.bean.PrepareQuoteReply;
import garlavex.suzuki.com.bean.Thread;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.net.ApiCallBack;
import garlavex.suzuki.com.net.DJTApi;
import garlavex.suzuki.com.utils.ToastUtil;
import garlavex.suzuki.com.view.PostItemView;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

/**
 * A thread, one page at a time through PostListFragment, with the reply panel below it. The page
 * count, the reply verify token and the opening post shown above page 1 come from the thread's
 * page read here; a long-pressed post arrives over EventBus to be quoted.
 */
@EActivity(R.layout.activity_thread_detail)
public class ThreadDetailActivity extends BaseActivity {

    private static final int MENU_FAVORITE = 1;

    @Extra
    Plate mPlate;
    @Extra
    Thread mThread;
    /**
     * Saved across recreation together with mTotalPage, so the bar and the fragment come back on
     * the same page.
     */
    @InstanceState
    int mPage = 1;
    @InstanceState
    int mTotalPage = 1;

    @ViewById(R.id.progress_refresh)
    SmoothProgressBar progressRefresh;
    @ViewById(R.id.text_page)
    TextView textPage;
    @ViewById(R.id.button_prev)
    Button buttonPrev;
    @ViewById(R.id.button_next)
    Button buttonNext;
    @ViewById(R.id.layout_reply)
    View layoutReply;
    @ViewById(R.id.text_quote)
    TextView textQuote;
    @ViewById(R.id.input_reply)
    EditText inputReply;
    @ViewById(R.id.scroll_opening_post)
    View scrollOpeningPost;
    @ViewById(R.id.opening_post)
    PostItemView openingPost;

    private PrepareQuoteReply mPrepareQuoteReply;
    /** Page 1's first post, the thread's own text, shown above page 1's replies. */
    private Post mOpeningPost;

    public static Intent getStartIntent(Context context, Plate plate, Thread thread) {
        return ThreadDetailActivity_.intent(context).mPlate(plate).mThread(thread).get();
    }

    @Override
    protected void onAfterViews() {
        getActionBar().setTitle(Html.fromHtml(mThread.getTitle()));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the old page fragment, so a new one is
        // added only on a first start; the bar still needs its text and buttons set again.
        if (getFragmentManager().findFragmentById(R.id.post_container) == null) {
            showPage(mPage);
        } else {
            updatePageBar();
        }
        // Runs every time the views are bound, including after a recreation, so the page count and
        // the opening post are always fetched again.
        loadPageInfo(false);
    }

    /**
     * Reads the thread's first page for its page count and, when logged in, its verify token;
     * after a reply it then opens the last page, where the reply stands.
     */
    private void loadPageInfo(final boolean showLastPage) {
        new DJTApi().getDetailAndPost(this, mPlate, mThread, 1, new ApiCallBack<PostListWrap>() {
            @Override
            public void onSuccess(PostListWrap wrap) {
                if (wrap.getVerify() != null) {
                    // Kept globally for onReply to send; a null token leaves the earlier one in
                    // place.
                    Constants.putVerify(wrap.getVerify());
                }
                // A total of 0 or below is raised to 1, so the bar reads 1/1 and next stays
                // disabled.
                mTotalPage = Math.max(1, wrap.getTotalPage());
                // An empty page leaves any earlier opening post as it was.
                if (wrap.size() != 0) {
                    mOpeningPost = wrap.getPosts().get(0);
                    openingPost.bindValue(mOpeningPost);
                }
                if (showLastPage) {
                    // After a reply this lands on the newest page. If the thread had 3 pages and
                    // the reply opened a fourth, the fresh total is 4 and page 4 is shown.
                    showPage(mTotalPage);
                } else {
                    updatePageBar();
                }
            }
        });
    }

    private void showPage(int page) {
        mPage = page;
        // replace removes the previous page's fragment and adds no back stack entry, so Back
        // leaves the activity instead of stepping back through pages.
        getFragmentManager().beginTransaction()
                .replace(R.id.post_container, PostListFragment.getInstance(page, mThread, mPlate))
                .commit();
        updatePageBar();
    }

    private void updatePageBar() {
        textPage.setText(mPage + "/" + mTotalPage);
        // On page 1 of 1 both buttons are disabled; on page 2 of 3 both are enabled.
        buttonPrev.setEnabled(mPage > 1);
        buttonNext.setEnabled(mPage < mTotalPage);
        // The opening post shows only above page 1, and only once loadPageInfo has found one.
        scrollOpeningPost.setVisibility(mPage == 1 && mOpeningPost != null ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.button_prev)
    void onPrev() {
        // There is no bounds check here; the disabled buttons keep mPage between 1 and mTotalPage.
        showPage(mPage - 1);
    }

    @Click(R.id.button_next)
    void onNext() {
        showPage(mPage + 1);
    }

    @Click(R.id.button_reply)
    void onReply() {
        if (!Constants.isLogin()) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        String content = inputReply.getText().toString();
        if (content.trim().length() == 0) {
            ToastUtil.show(this, "回复内容不能为空");
            return;
        }
        // The quote is optional; null sends a plain reply.
        String quote = mPrepareQuoteReply == null ? null : mPrepareQuoteReply.getQuote();
        new DJTApi().post(this, content, quote, mPlate, mThread, Constants.getVerify(), new ApiCallBack<String>() {
            @Override
            public void onStart() {
                showProgressDialog("回复中...");
            }

            @Override
            public void onSuccess(String s) {
                // Success is judged only by this marker in the response text; any other page
                // counts as a failed reply even though the request itself went through.
                if (s.contains("发贴完毕")) {
                    ToastUtil.show(ThreadDetailActivity.this, "回复成功");
                    inputReply.setText("");
                    // Drops the quote so the next reply does not carry it again.
                    setPrepareQuoteReply(null);
                    // Fetches page 1 again for the new page count, then opens the last page.
                    loadPageInfo(true);
                } else {
                    ToastUtil.show(ThreadDetailActivity.this, "回复失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtil.show(ThreadDetailActivity.this, getResources().getString(R.string.request_failure));
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * A post long-pressed in PostListFragment, to quote in the next reply.
     */
    public void onEvent(Post post) {
        // Only received between register in onResume and unregister in onPause.
        setPrepareQuoteReply(new PrepareQuoteReply(post));
    }

    public void setPrepareQuoteReply(PrepareQuoteReply prepareQuoteReply) {
        mPrepareQuoteReply = prepareQuoteReply;
        // null hides the quote line. A quote also opens the reply panel and moves focus to the
        // input.
        if (prepareQuoteReply == null) {
            textQuote.setVisibility(View.GONE);
        } else {
            textQuote.setText("引用 " + prepareQuoteReply.getQuote());
            textQuote.setVisibility(View.VISIBLE);
            showReplyPanel();
            inputReply.requestFocus();
        }
    }

    public View getReplyPanel() {
        return layoutReply;
    }

    public void showReplyPanel() {
        layoutReply.setVisibility(View.VISIBLE);
        // Clears any vertical offset left on the panel, so it appears at its laid-out place.
        layoutReply.setTranslationY(0);
    }

    public void hideReplyPanel() {
        layoutReply.setVisibility(View.GONE);
    }

    public void onStartRefresh() {
        progressRefresh.setVisibility(View.VISIBLE);
    }

    public void onEndRefresh() {
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift as
        // refreshing starts and stops.
        progressRefresh.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_FAVORITE, Menu.NONE, "收藏");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == MENU_FAVORITE) {
            // The request url is relative and carries the thread's tid; the server's reply text is
            // shown as is in a toast.
            new DJTApi().setFavorite(this, "pw_ajax.php?action=favor&tid=" + mThread.getTid(), new ApiCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    ToastUtil.show(ThreadDetailActivity.this, s);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    ToastUtil.show(ThreadDetailActivity.this, getResources().getString(R.string.request_failure));
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a post long-pressed while another screen is on top is
        // not received; the unregister in onPause balances this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
