/*
 * Maps forum smiley codes of the form "[s:N]" to GIF file names, using a static map that is filled
 * once when the class loads. get looks up a code and returns null for any code that is not in the
 * table. The map is public, so callers can also read it directly.
 */
package garlavex.suzuki.com.constants;

import java.util.HashMap;
import java.util.Map;

public class SmileTable {
    /**
     * HashMap keeps no order, so iterating it lists the entries in neither numeric order nor the
     * order they were added.
     */
    public static final Map<String, String> smilis = new HashMap<>();

    static {
        //添加表映射关系
        smilis.put("[s:2]", "mrgreen.gif");
        smilis.put("[s:5]", "redface.gif");
        smilis.put("[s:10]", "004.gif");
        smilis.put("[s:52]", "888.gif");
        smilis.put("[s:17]", "032.gif");
        smilis.put("[s:18]", "038.gif");
        smilis.put("[s:19]", "043.gif");
        smilis.put("[s:48]", "em09.gif");
        smilis.put("[s:53]", "999.gif");
        smilis.put("[s:47]", "em08.gif");
        smilis.put("[s:49]", "em10.gif");
        smilis.put("[s:50]", "em11.gif");
        smilis.put("[s:51]", "em13.gif");
        smilis.put("[s:16]", "031.gif");
        smilis.put("[s:15]", "020.gif");
        smilis.put("[s:14]", "015.gif");
        smilis.put("[s:8]", "crazy.gif");
        smilis.put("[s:6]", "sad.gif");
        smilis.put("[s:27]", "question.gif");
        smilis.put("[s:28]", "wink.gif");
        smilis.put("[s:29]", "cool.gif");
        smilis.put("[s:13]", "012.gif");
        smilis.put("[s:12]", "006.gif");
        smilis.put("[s:11]", "005.gif");
        smilis.put("[s:26]", "smile.gif");
        smilis.put("[s:30]", "233.gif");
        smilis.put("[s:31]", "234.gif");
        smilis.put("[s:32]", "235.gif");
        smilis.put("[s:33]", "239.gif");
        smilis.put("[s:25]", "238.gif");
        smilis.put("[s:9]", "em12.gif");
        smilis.put("[s:46]", "296.gif");
        smilis.put("[s:41]", "2112.gif");
        smilis.put("[s:39]", "2104.gif");
    }

    /**
     * The match is exact and includes the brackets: "[s:26]" gives "smile.gif", while "s:26" or
     * "[s:1]" gives null.
     */
    public static String get(String string) {
        return smilis.get(string);
    }
}
