package garlavex.suzuki.com.bean;

import garlavex.suzuki.com.utils.UrlParamsMap;

/**
 * A forum plate, or one of the user's own lists: type 0 is a plate, 1 favourites, 2 own threads,
 * 3 own replies, 4 a search. List parsers set only the url, so the fid comes from its query
 * until it is set.
 */
public class Plate extends BaseBean {
    String title;
    String url;
    String fid;
    String xg1;
    int type;
    SearchInfo searchInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFid() {
        if (fid == null && url != null) {
            return new UrlParamsMap(url).get("fid");
        }
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getXg1() {
        return xg1;
    }

    public void setXg1(String xg1) {
        this.xg1 = xg1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public void setSearchInfo(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }
}
