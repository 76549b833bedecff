package garlavex.suzuki.com.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * 数据转换工具
 */
public class DataUtil {

    /**
     * Does what a browser does to a form field on a page in the given charset: characters the
     * charset holds stay, every other one becomes a numeric character reference, so "张三" stays
     * and "😀" gives "&#128512;".
     */
    public static String toBrowserCode(String text, String charset) throws UnsupportedEncodingException {
        if (!Charset.isSupported(charset)) {
            throw new UnsupportedEncodingException(charset);
        }
        CharsetEncoder encoder = Charset.forName(charset).newEncoder();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String c = new String(Character.toChars(codePoint));
            if (encoder.canEncode(c)) {
                sb.append(c);
            } else {
                sb.append("&#").append(codePoint).append(';');
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
