package garlavex.suzuki.com.bean;

import java.util.List;

/**
 * One parsed thread page: its posts, the page count and, when logged in, the reply verify token.
 */
public class PostListWrap extends BaseBean {
    List<Post> posts;
    String verify;
    int totalPage;

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public int size() {
        return posts == null ? 0 : posts.size();
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
