package garlavex.suzuki.com.utils;

/**
 * 解析工具
 *
 */
public class ParserUtil {

    /**
     * 获取字符串后面的几个字符
     *
     * @param text
     * @param size
     * @return
     */
    public static String getLast(String text, int size) {
        // Both ends are clamped: ("abcdef", 3) gives "def", a negative size gives "", and an
        // oversized size gives the whole text.
        int start = Math.max(0, text.length() - Math.max(0, size));
        return text.substring(start, text.length());
    }
}
