package garlavex.suzuki.com.utils;

import java.util.HashMap;

/**
 * The query parameters of a url such as "thread.php?fid=5&page=2", by name. Values are kept as
 * written, so "read.php?tid=7#12" gives tid "7#12".
 */
public class UrlParamsMap extends HashMap<String, String> {

    public UrlParamsMap(String url) {
        int start = url.indexOf('?');
        String query = start < 0 ? url : url.substring(start + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }
}
