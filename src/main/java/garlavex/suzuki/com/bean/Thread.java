/*
 * Holds one thread list row: its title, url, tid and fid, the author in by, a date, a count string
 * and whether it has pictures. ThreadListAdapter passes getTid to the read-state lookup, and
 * ThreadDetailActivity puts it in the favourite request.
 */
package garlavex.suzuki.com.bean;

import garlavex.suzuki.com.utils.UrlParamsMap;

/**
 * One row of a thread list. List parsers set only the url, so tid and fid come from its query
 * until they are set.
 */
public class Thread extends BaseBean {
    String title;
    String url;
    String tid;
    String fid;
    String by;
    String date;
    String count;
    boolean hasPic;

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

    public String getTid() {
        // A tid that was set wins. Otherwise the tid is parsed from the url on every call and
        // never stored: "read.php?tid=7&page=2" gives "7", and a url without tid gives null.
        if (tid == null && url != null) {
            return new UrlParamsMap(url).get("tid");
        }
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFid() {
        // Same fallback as getTid, for fid.
        if (fid == null && url != null) {
            return new UrlParamsMap(url).get("fid");
        }
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isHasPic() {
        return hasPic;
    }

    public void setHasPic(boolean hasPic) {
        this.hasPic = hasPic;
    }
}
