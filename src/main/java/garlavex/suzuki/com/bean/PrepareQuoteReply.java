package garlavex.suzuki.com.bean;

import android.text.Html;

/**
 * The quote a reply carries: the quoted post's author and its text without markup.
 */
public class PrepareQuoteReply extends BaseBean {
    String quote;

    public PrepareQuoteReply(Post post) {
        String content = post.getContent() == null ? "" : post.getContent();
        quote = post.getAuthi() + ": " + Html.fromHtml(content).toString().trim();
    }

    public String getQuote() {
        return quote;
    }
}
