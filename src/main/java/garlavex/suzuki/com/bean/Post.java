/*
 * Holds what a post row needs: the author name in authi, the avatar url, a level label, the post's
 * HTML content and a list of image strings. PrepareQuoteReply reads authi and content, and treats
 * a null content as empty.
 */
package garlavex.suzuki.com.bean;

import java.util.List;

/**
 * One post of a thread page; content is the post's HTML.
 */
public class Post extends BaseBean {
    String authi;
    String avatarUrl;
    String level;
    String content;
    List<String> imgList;

    public String getAuthi() {
        return authi;
    }

    public void setAuthi(String authi) {
        this.authi = authi;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }
}
