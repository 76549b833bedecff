/*
 * Carries the home-page user summary text and the avatar picture URL as two string fields, with a
 * plain getter and setter for each.
 */
package garlavex.suzuki.com.bean;

/**
 * 首页用户信息
 */

public class UserInfo extends BaseBean {
    public String getUserBaseInfo() {
        return userBaseInfo;
    }

    public void setUserBaseInfo(String userBaseInfo) {
        this.userBaseInfo = userBaseInfo;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    String userBaseInfo;              //首页用户信息

    String picUrl;                    //首页用户信息头像url
}
