/*
 * Static helpers with no instance state. wrapText and ellipsize measure text with the caller's
 * Paint; wrapText fills the caller's break list and TabPosition rows through a static width
 * buffer, so calls must not overlap. urlEncode, urlDecode and isValidUrlEncoding handle percent
 * escapes, and urlDecode asks isValidUrlEncoding whether to read high bytes as gb2312 pairs or as
 * UTF-8. getInitialLetter chains gbkCode, getPinyinInitial and charToCodePoint, and
 * getPinyinInitial reads the static boundary table and pinyinTable. The other helpers report
 * failure by printing the exception or by returning null, false, -1 or an empty string.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.webkit.WebView;

import com.pellanex.xbrowser.GoApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Text utilities
 */
public class WebTextUtils {
    public static boolean enabled = true;
    /**
     * Scratch space for wrapText's per-character widths; entry k belongs to character i + k of the
     * current chunk.
     */
    private static float[] textWidths = new float[4000];
    private static float[] singleWidth = new float[1];

    private static final long[] retryDelays = {
            300, 300, 300, 300 };
    /**
     * Written only by initTables.
     */
    private static boolean batchMode = false;

    /**
     * Adds the width of text to currWidth. Each time a character would pass maxWidth, it records
     * that character's index in breaks and appends a new TabPosition to segs. When noEnter is
     * true, a '\n' also forces a break. segs must hold at least one TabPosition on entry.
     */
    public static float wrapText(Paint paint, int height, String text, ArrayList breaks,
            ArrayList segs, float currWidth, float maxWidth, boolean noEnter) {
        int length = text.length();
        int lastPos = 0;
        for (int i = 0; i < length; i++) {
            // rest starts as the number of characters still to measure and is turned into the
            // absolute end of the chunk. Example: 9000 characters are measured as 0 to 4000, 4000
            // to 8000 and 8000 to 9000.
            int rest = length - i;
            // Widths go into the shared 4000-entry buffer, so long text is measured in chunks.
            // Concurrent calls would overwrite each other's widths.
            if (rest < WebTextUtils.textWidths.length) {
                paint.getTextWidths(text, i, length, WebTextUtils.textWidths);
                rest += i;
            } else {
                paint.getTextWidths(text, i, i + WebTextUtils.textWidths.length,
                        WebTextUtils.textWidths);
                rest = WebTextUtils.textWidths.length + i;
            }
            // lastPos moves in step with j, so the newline test and the recorded break both refer
            // to the current character.
            lastPos = i;
            for (int j = i; j < rest; j++) {
                if (WebTextUtils.textWidths[j - i] + currWidth > maxWidth
                        || (noEnter && text.charAt(lastPos) == '\n')) {
                    // The new line starts with the character that broke the line. For example,
                    // with widths of 10, currWidth 95 and maxWidth 100, the first character breaks
                    // and currWidth becomes 10 + spacing.
                    currWidth = WebTextUtils.textWidths[j - i] + LayoutElement.spacing;
                    // Each entry is the absolute index of the first character on a new line.
                    breaks.add(new Integer(lastPos));
                    TabPosition tab = (TabPosition) segs.get(segs.size() - 1);
                    // The line being closed grows to height, and its offsetY moves with it. This
                    // does not happen when the break falls on the first character of a chunk.
                    if (j != i && tab.height < height) {
                        tab.offsetY = tab.offsetY - tab.height + height;
                        tab.height = height;
                    }
                    TabPosition next = new TabPosition();
                    // When noEnter is false, line spacing is added above each new line.
                    next.height = noEnter ? height : height + 2.0F * LayoutElement.lineWidth;
                    // The new row's bottom is the previous bottom plus its own height, which keeps
                    // the rows stacked.
                    next.offsetY = tab.offsetY + next.height;
                    segs.add(next);
                } else {
                    currWidth += WebTextUtils.textWidths[j - i];
                }
                lastPos++;
            }
            // Together with the loop's i++, this resumes at the first character that was not
            // measured.
            i = rest - 1;
        }
        // Padding is applied on both sides, and the result never exceeds maxWidth.
        currWidth += 2 * LayoutElement.spacing;
        if (currWidth > maxWidth) {
            currWidth = maxWidth;
        }
        return currWidth;
    }

    /**
     * Returns the GBK bytes of c packed as (second << 8) | first, or -1 if the charset is missing.
     * Bytes are signed, so readers mask with 0xff.
     */
    public static final int gbkCode(char c) {
        CharSequence cs = Character.toString(c);
        int v = -1;
        try {
            byte[] b = cs.toString().getBytes("gbk");
            // Two-byte codes have the second byte shifted up, and that byte's sign extends.
            // Example: bytes 0xB0 0xA1 give 0xFFFFA1B0, which getPinyinInitial reads as low 0xB0
            // and high 0xA1.
            if (b.length > 1) {
                v = (b[1] << 8) | (b[0] & 0xff);
            } else {
                // A one-byte code is the byte itself; for example 'A' gives 65.
                v = b[0];
            }
        } catch (UnsupportedEncodingException e) {
        }
        return v;
    }

    /**
     * Shows "HH:mm" when time falls on today's month and day, and the year is not compared. For
     * example, 9:05 gives "09:05". Otherwise it joins the month, GoApplication.userAgent, the day
     * and GoApplication.appHomePath.
     */
    public static final String formatTime(long time) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The same Calendar is reused: today's month and day are read first, and only then is it
        // moved to time.
        calendar.setTimeInMillis(time);
        int month2 = calendar.get(Calendar.MONTH) + 1;
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        String hour;
        String minute;
        String result;
        if (month == month2 && day == day2) {
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            // Hours and minutes are padded to two digits, so 14:07 gives "14:07".
            if (h < 10) {
                hour = "0" + h;
            } else {
                hour = String.valueOf(h);
            }
            hour = hour + ":";
            if (m < 10) {
                minute = "0" + m;
            } else {
                minute = String.valueOf(m);
            }
            result = hour + minute;
        } else {
            String month3;
            String day3;
            if (month2 < 10) {
                month3 = "0" + month2;
            } else {
                month3 = String.valueOf(month2);
            }
            month3 += GoApplication.userAgent;
            if (day2 < 10) {
                day3 = "0" + day2;
            } else {
                day3 = String.valueOf(day2);
            }
            result = month3 + day3 + GoApplication.appHomePath;
        }
        return result;
    }

    /**
     * Returns null for a null context. The path always ends with '/'.
     */
    public static String getFilesDirPath(Context context) {
        String result = null;
        if (context != null) {
            result = context.getFilesDir().getAbsolutePath();
            // A path that already ends with '/' is returned unchanged.
            if (result.charAt(result.length() - 1) != '/') {
                result += "/";
            }
        }
        return result;
    }

    /**
     * Cuts the text at the first character that would pass maxWidth less one dot, then appends "."
     * after it. Each character's width is truncated to int before it is summed.
     */
    public static String ellipsize(Paint paint, String text, float maxWidth) {
        int length = text.length();
        // Text whose measured width fits is returned unchanged with no dot.
        int textWidth = (int) paint.measureText(text);
        if (textWidth > maxWidth) {
            String newText = text;
            int dotWidth = (int) paint.measureText(".");
            int width = 0;
            // Room for the dot is reserved first. Example: maxWidth 50, a dot of 3 and characters
            // 10 wide give a limit of 47; the sums reach 50 at index 4, so the first four
            // characters are kept and the result is those four plus ".".
            maxWidth = maxWidth - dotWidth;
            for (int i = 0; i < length; i++) {
                width += (int) paint.measureText(newText, i, i + 1);
                if (width > maxWidth) {
                    // If the truncated sums never pass the limit, the whole text is kept and the
                    // dot is still appended.
                    newText = newText.substring(0, i);
                    break;
                }
            }
            newText += ".";
            text = newText;
        }
        return text;
    }

    /**
     * Returns null for null text.
     */
    public static String removeChar(String text, char c) {
        String result = null;
        if (text != null) {
            int length = text.length();
            // Every occurrence is removed; for example "a-b-c" without '-' gives "abc".
            StringBuffer temp = new StringBuffer();
            for (int i = 0; i < length; i++) {
                char t = text.charAt(i);
                if (t != c) {
                    temp.append(t);
                }
            }
            result = temp.toString();
        }
        return result;
    }

    /**
     * Unreserved ASCII passes through, space becomes '+', and every other byte becomes lowercase
     * %xx. For example, byte 0xE4 gives "%e4". An unsupported charset falls back to UTF-8. A null
     * s gives "".
     */
    public static String urlEncode(String s, String charset) {
        // A null or empty charset means UTF-8.
        if (charset == null || charset.length() == 0) {
            charset = "utf-8";
        }
        byte[] bytes = null;
        try {
            bytes = s.getBytes(charset);
        } catch (Exception e) {
        }
        // Reached when the charset cannot encode, or when getBytes threw for another reason.
        if (bytes == null) {
            try {
                bytes = s.getBytes("utf-8");
            } catch (Exception e) {
            }
        }
        if (bytes != null) {
            int c;
            StringBuffer temp = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Bytes are signed, so non-ASCII bytes are negative and never match the letter
                // ranges.
                c = bytes[i];
                if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0'
                        && c <= '9' || c == '-' || c == '_' || c == '.'
                        || c == '~') {
                    temp.append((char) c);
                } else if (c == ' ') {
                    temp.append('+');
                } else {
                    temp.append('%');
                    // Masking turns the signed byte back into 0 to 255 before it becomes hex.
                    String hex = Integer.toHexString(c & 0xFF);
                    // Values below 16 get a leading zero; for example 0x0A gives "%0a" and '/'
                    // gives "%2f".
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    temp.append(hex);
                }
            }
            return temp.toString();
        } else {
            return "";
        }
    }

    /**
     * Clear the web view cache.
     */
    public static void clearWebViewCache(WebView webView) {
        // The true argument also removes the cache files on disk, not only the in-memory cache.
        webView.clearCache(true);
    }

    public static void saveBytesToFile(byte[] bytes, String path) {
        try {
            File f = new File(path);
            // An existing file is kept by createNewFile and then truncated by the output stream,
            // so the bytes replace its contents. Failures are only printed; the caller gets no
            // result.
            f.createNewFile();
            FileOutputStream os = new FileOutputStream(f);
            os.write(bytes);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alpha is ignored. The colours count as similar if the channel differences fit any one of
     * four tolerance boxes. For example, 0x102030 and 0x1A2090 differ by 10, 0 and 112, which fits
     * the first box.
     */
    public static boolean isSimilarColor(int color1, int color2) {
        boolean result;
        // Forcing alpha to 0xFF on both sides makes the exact-match test ignore alpha.
        if ((color1 | 0xFF000000) == (color2 | 0xFF000000)) {
            result = true;
        } else {
            result = false;
            // Each channel is masked out and shifted down to 0 to 255.
            int r1 = (0x00FF0000 & color1) >> 16;
            int g1 = (0x0000FF00 & color1) >> 8;
            int b1 = (0x000000FF & color1);
            int r2 = (0x00FF0000 & color2) >> 16;
            int g2 = (0x0000FF00 & color2) >> 8;
            int b2 = (0x000000FF & color2);
            int difR = Math.abs(r1 - r2);
            int difG = Math.abs(g1 - g2);
            int difB = Math.abs(b1 - b2);
            // The boxes allow a wide difference in one channel at a time: blue up to 128, green up
            // to 64, or red up to 96; the last allows red up to 24 and blue up to 64 together.
            if ((difR <= 16 && difG <= 16 && difB <= 128)
                    || (difR <= 16 && difG <= 64 && difB <= 16)
                    || (difR <= 96 && difG <= 16 && difB <= 16)
                    || (difR <= 24 && difG <= 16 && difB <= 64)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false for null or empty input. The listed prefixes return true, and anything else is
     * decided by UrlUtils.isWebUrl.
     */
    public static boolean isLocalPath(String url) {
        boolean result;
        if (url == null || url.length() == 0) {
            result = false;
        } else {
            String lower = url.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("www") || lower.startsWith("/")
                    || lower.startsWith("./") || lower.startsWith("../")) {
                result = true;
            } else {
                result = UrlUtils.isWebUrl(url);
            }
        }
        return result;
    }

    /**
     * The result is big-endian: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int num) {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Shifting with >>> and casting to byte keeps 8 bits per step; for example -1 gives
            // four 0xFF bytes.
            temp[i] = (byte) (num >>> (24 - i * 8));
        }
        return temp;
    }

    /**
     * Reads one byte at a time until end of stream. The stream is left open.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int c;
        // An empty stream gives an empty array rather than null.
        while ((c = is.read()) != -1) {
            baos.write(c);
        }
        result = baos.toByteArray();
        baos.close();
        return result;
    }

    /**
     * A single char has no pair, so a surrogate comes back as its own value.
     */
    public static final int charToCodePoint(char ch) {
        char[] chars = { ch };
        // For any char that is not a surrogate, this returns the char's own value.
        return Character.codePointAt(chars, 0);
    }

    /**
     * Decodes '+' and %XX escapes. When isValidUrlEncoding returns true, high bytes are read as
     * two-byte gb2312 pairs; otherwise they are read as UTF-8 sequences. Non-hex digits after '%'
     * throw NumberFormatException.
     */
    public static String urlDecode(String url) {
        String result = "";
        // The scan runs over the whole string before decoding, so one stray escape changes how
        // every escape is decoded.
        boolean isGbk = isValidUrlEncoding(url);
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '+') {
                strBuffer.append(" ");
            } else if (c == '%') {
                // %XX escape
                if (url.length() < i + 3) {
                    strBuffer.append('%');
                } else {
                    // The cast to byte makes 0x80 to 0xFF negative, which is why the masks below
                    // test the high bits.
                    byte b = (byte) Integer.parseInt(
                            url.substring(i + 1, i + 3), 16);
                    if (isGbk) {
                        if ((b & 0x80) == 0) {
                            // just a ASCII char
                            i += 2;
                            // Example: "%41" gives 'A' in either branch.
                            strBuffer.append((char) b);
                        } else {
                            // The second byte is read from the escape that starts three characters
                            // later, so six characters are needed in all.
                            if (url.length() < i + 6) {
                                // Only the '%' is appended here; i is not advanced, so the hex
                                // digits that follow are copied as plain text.
                                strBuffer.append('%');
                            } else {
                                char b2 = (char) Integer.parseInt(
                                        url.substring(i + 4, i + 6), 16);
                                byte[] bytes = { b, (byte) b2 };
                                // Falls back to the raw six characters if gb2312 decoding fails.
                                String code = url.substring(i, i + 6);
                                try {
                                    code = new String(bytes, "gb2312");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                strBuffer.append(code);
                                // Together with the loop's i++, this skips both three-character
                                // escapes.
                                i += 5;
                            }
                        }
                        continue;
                    } else {
                        // Stays '?' for lead bytes that no branch below recognises.
                        char uc = '?';
                        if ((b & 0x80) == 0) {
                            // just a ASCII char
                            uc = (char) b;
                            i += 2;
                        } else if ((b & 0xe0) == 0xc0) {
                            // 110xxxxx 10xxxxxx
                            if (url.length() < i + 6) {
                                // A sequence cut short keeps its '%', and the rest of the text is
                                // copied as plain characters.
                                strBuffer.append('%');
                                continue;
                            } else {
                                // Example: "%C3%A9" gives (0x03 << 6) | 0x29 = 0xE9.
                                int uc1 = (b & 0x1f) << 6;
                                char b2 = (char) Integer.parseInt(
                                        url.substring(i + 4, i + 6), 16);
                                int uc2 = b2 & 0x3f;
                                uc = (char) (uc1 | uc2);
                                // Skips two escapes, six characters in all.
                                i += 5;
                            }
                        } else if ((b & 0xf0) == 0xe0) {
                            // 1110xxxx 10xxxxxx 10xxxxxx
                            if (url.length() < i + 9) {
                                strBuffer.append('%');
                                continue;
                            } else {
                                // Example: "%E4%B8%AD" gives 0x4000 | 0xE00 | 0x2D = 0x4E2D.
                                int uc1 = (b & 0x0f) << 12;
                                char b2 = (char) Integer.parseInt(
                                        url.substring(i + 4, i + 6), 16);
                                char b3 = (char) Integer.parseInt(
                                        url.substring(i + 7, i + 9), 16);
                                int uc2 = (b2 & 0x3f) << 6;
                                int uc3 = (b3 & 0x3f);
                                uc = (char) (uc1 | uc2 | uc3);
                                // Skips three escapes, nine characters in all.
                                i += 8;
                            }
                        } else if ((b & 0xf8) == 0xf0) {
                            // 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
                            // only the low 16 bits are kept
                            if (url.length() < i + 12) {
                                strBuffer.append('%');
                                continue;
                            } else {
                                int uc1 = (b & 0x07) << 18;
                                char b2 = (char) Integer.parseInt(
                                        url.substring(i + 4, i + 6), 16);
                                char b3 = (char) Integer.parseInt(
                                        url.substring(i + 7, i + 9), 16);
                                int uc2 = (b2 & 0x3f) << 12;
                                int uc3 = (b3 & 0x3f) << 6;
                                char b4 = (char) Integer.parseInt(
                                        url.substring(i + 10, i + 12), 16);
                                int uc4 = (b4 & 0x3f);
                                // The cast to char drops everything above 16 bits.
                                uc = (char) (uc1 | uc2 | uc3 | uc4);
                                // Skips four escapes, twelve characters in all.
                                i += 11;
                            }
                        } else {
                            // Any other lead byte, including a stray continuation byte, becomes
                            // '?' and consumes only its own escape.
                            i += 2;
                        }
                        strBuffer.append(uc);
                        continue;
                    }
                }
            } else {
                strBuffer.append(c);
            }
        }
        result = strBuffer.toString();
        return result;
    }

    public static String resolveUrl(String url, String baseUrl) {
        String result;
        // Absolute http and https URLs, and any URL with no base, are returned unchanged.
        if (url.startsWith("http://") || url.startsWith("https://")
                || baseUrl == null) {
            result = url;
        } else {
            // The base always ends with '/', so the index searches below always find one.
            if (baseUrl.lastIndexOf('/') != baseUrl.length() - 1) {
                baseUrl += "/";
            }
            if (url.startsWith("/")) {
                if (baseUrl.startsWith("http://")) {
                    int index = baseUrl.indexOf('/', 7);
                    baseUrl = baseUrl.substring(0, index + 1);
                } else if (baseUrl.startsWith("https://")) {
                    int index = baseUrl.indexOf('/', 8);
                    baseUrl = baseUrl.substring(0, index + 1);
                } else {
                    // A base without a scheme is cut at its first '/'; for example "/x" on
                    // "dir/sub/" gives "dir/x".
                    int index = baseUrl.indexOf('/');
                    baseUrl = baseUrl.substring(0, index + 1);
                }
                result = baseUrl + url.substring(1);
            } else if (url.startsWith("./")) {
                result = baseUrl + url.substring(2);
            } else if (url.startsWith("../")) {
                int index = baseUrl.lastIndexOf('/', baseUrl.length() - 2);
                if (index > 6) {
                    baseUrl = baseUrl.substring(0, index + 1);
                    // Recursion handles repeated "../".
                    url = resolveUrl(url.substring(3), baseUrl);
                } else {
                    url = baseUrl + url.substring(3);
                }
                result = url;
            } else {
                result = baseUrl + url;
            }
        }
        return result;
    }

    public static void initTables(final int joinType) {
        // batchMode is true only while the loads and clearEntries run.
        WebTextUtils.batchMode = true;
        ImageCache.loadRange(0, 0);
        ImageCache.loadRange(0, 5);
        ImageCache.loadRange(5, 10);
        ImageCache.loadRange(10, 15);
        ImageCache.loadRange(15, 20);
        ImageCache.getInstance().clearEntries();
        WebTextUtils.batchMode = false;
    }

    /**
     * Takes a value packed by gbkCode: the first byte is in the low 8 bits and the second is in
     * the next 8. Returns a lowercase letter, an ASCII value, a table character, or -1.
     */
    public static final int getPinyinInitial(int v) {
        int result = -1;
        int low = v & 0xff;
        // in gbk 0 - 127 is the same as ascii
        if (low >= 1 && low < 128) {
            result = low;
        } else {
            // Only reached for non-ASCII values, which gbkCode packs as two bytes.
            int high = (v >> 8) & 0xff;
            // Subtracting 160 gives the row and column, as in the xxyy comment below. For example,
            // bytes 0xB0 0xA1 give l=16 and h=1, so v=1601, which maps to 'a'.
            int l = (low + 256 - 160) % 256;
            int h = (high + 256 - 160) % 256;
            v = l * 100 + h;
            // Codes in [1601, 5590) are found by the boundary table. Other codes fall through to
            // pinyinTable.
            if (v >= WebTextUtils.initialBoundaries[0] && v < WebTextUtils.initialBoundaries[23]) {
                // The table is scanned from the top, and the first boundary at or below v wins.
                // Example: v = 1700 passes 1637 but not 1833, giving 'B', which the code below
                // lowers to 'b'.
                for (int i = 22; i >= 0; i--) {
                    if (v >= WebTextUtils.initialBoundaries[i]) {
                        result = WebTextUtils.initialLetters[i];
                        break;
                    }
                }
            } else {
                // The table holds 94 columns per row, starting at row 56.
                int pos = (l - 56) * 94 + h - 1;
                if (pos >= 0 && pos < WebTextUtils.pinyinTableSize) {
                    result = WebTextUtils.pinyinTable.charAt(pos);
                }
            }
        }
        // Uppercase results are lowered. getInitialLetter raises them again.
        if (result >= 'A' && result <= 'Z') {
            // Adding 32 moves 'A' to 'Z' onto 'a' to 'z'.
            result += 32;
        }
        return result;
    }

    /**
     * Returns the uppercase initial. If there is no mapping, the result holds the single char 0.
     */
    public static final String getInitialLetter(char c) {
        int i = 0;
        int v = gbkCode(c);
        if (v != -1) {
            v = getPinyinInitial(v);
            if (v != -1) {
                // Example: 'a' packs to 97 and maps to 97, so the result is "A"; a digit such as
                // '1' comes back as "1".
                i = charToCodePoint((char) v);
            }
        }
        String result = new Character((char) i).toString();
        return result.toUpperCase();
    }

    /**
     * Returns false for a '%' without two following characters, for non-hex digits, and for a lead
     * byte from 0xE4 to 0xE9 followed by two escapes in 0x80-0xBF. For example, "%E4%B8%AD" gives
     * false and "%D6%D0" gives true.
     */
    public static boolean isValidUrlEncoding(String url) {
        boolean result = true;
        // Counts consecutive escapes since the last plain character.
        int multiByte = 0;
        char[] chars = url.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '%') {
                multiByte++;
                // Fails when the second hex digit would lie past the end; for example "%4" at the
                // end gives false.
                if (i + 2 > chars.length - 1) {
                    result = false;
                    break;
                }
                String ss = url.substring(i + 1, i + 3);
                if ("0123456789abcdefABCDEF".indexOf(ss.charAt(0)) == -1
                        || "0123456789abcdefABCDEF".indexOf(ss.charAt(1)) == -1) {
                    result = false;
                    break;
                }
                int s1 = Integer.parseInt(ss, 16);
                // Escapes below 0x80 and leads outside 0xE4-0xE9 are only counted.
                if (s1 <= 127) {
                    // Skips the two hex digits of an ASCII escape; the escape still counts toward
                    // the run.
                    i += 2;
                } else if (s1 >= 228 && s1 <= 233) {
                    // Fewer than eight characters after the lead counts as valid.
                    if (i + 2 + 6 > chars.length - 1) {
                        result = true;
                        break;
                    }
                    // The next escape's two hex digits sit three characters on, at i + 4 and i +
                    // 5; the escape after that sits at i + 7 and i + 8.
                    ss = url.substring(i + 3 + 1, i + 3 + 2 + 1);
                    if ("0123456789abcdefABCDEF".indexOf(ss.charAt(0)) == -1
                            || "0123456789abcdefABCDEF".indexOf(ss.charAt(1)) == -1) {
                        result = false;
                        break;
                    }
                    int s2 = Integer.parseInt(ss, 16);
                    ss = url.substring(i + 3 + 3 + 1, i + 3 + 3 + 2 + 1);
                    if ("0123456789abcdefABCDEF".indexOf(ss.charAt(0)) == -1
                            || "0123456789abcdefABCDEF".indexOf(ss.charAt(1)) == -1) {
                        result = false;
                        break;
                    }
                    int s3 = Integer.parseInt(ss, 16);
                    // Every path through this branch ends the scan.
                    if (s2 < 0x80 || s2 > 0xbf || s3 < 0x80 || s3 > 0xbf) {
                        result = true;
                        break;
                    } else {
                        result = false;
                        break;
                    }

                } else {
                    // High escapes outside 0xE4 to 0xE9 are skipped unchecked.
                    i += 2;
                }
            } else if (multiByte > 0) {
                // A run of escapes followed by a plain character must have an even count. A run at
                // the very end of the string is not checked.
                if (multiByte % 2 == 0) {
                    multiByte = 0;
                } else {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Copies the file in 1 KB blocks. Returns true on success and false on any exception.
     */
    public static boolean copyFile(String source, String target) {
        try {
            FileInputStream is = new FileInputStream(source);
            if (is != null) {
                File newFile = new File(target);
                // An existing target is truncated by the output stream and overwritten.
                newFile.createNewFile();
                FileOutputStream os = new FileOutputStream(newFile);
                byte[] buf = new byte[1024];
                int count = 0;
                // read returns -1 at the end of the stream, which ends the loop; a zero count
                // would end it as well.
                while ((count = is.read(buf)) > 0) {
                    os.write(buf, 0, count);
                }
                os.flush();
                os.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns 0 when nothing matches. Checks run in order and the first match wins.
     */
    public static int getMailProviderType(String url) {
        int result = 0;
        // Each test is a plain substring search over the whole URL, so a match in the path or the
        // query also counts.
        if (url.indexOf("mail.qq.com")>-1) {
            result = AppConfig.qqMail;
        } else if (url.indexOf("wapmail.10086.cn")>-1 || 
                url.indexOf("wap.mail.139.com")>-1) 
        {
            result = AppConfig.mobileMail;
        } else if (url.indexOf("m.mail.163.com/xm/message")>-1) 
        {
            result = AppConfig.mail163;
        } else if (url.indexOf("sina.com.cn/wapmail")>-1) 
        {
            result = AppConfig.sinaMail;
        } else if (url.indexOf("news.qq.com")>-1) 
        {
            result = AppConfig.qqNews;
        } else if (url.indexOf("3g.cn")>-1) 
        {
            result = AppConfig.g3Cn;
        }
        return result;
    }

    /**
     * There are 23 letters, with no I, U or V. Entry i starts at initialBoundaries[i].
     */
    private static final char[] initialLetters = new char[] {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
    // use the xxyy format in gb2312
    private static final int[] initialBoundaries = new int[] { 1601, 1637,
            1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
            3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

    /**
     * Indexed as (row - 56) * 94 + column - 1. Positions past pinyinTableSize give -1.
     */
    private static final String
    pinyinTable = "CJWGNSPGCGNE[Y[BTYYZDXYKYGT[JNNJQMBSGZSCYJSYY[PGKBZGY[YWJKGKLJYWKPJQHY[W[DZLSGMRYPYWWCCKZNKYYGTTNJJNYKKZYTCJNMCYLQLYPYQFQRPZSLWBTGKJFYXJWZLTBNCXJJJJTXDTTSQZYCDXXHGCK[PHFFSS[YBGXLPPBYLL[HLXS[ZM[JHSOJNGHDZQYKLGJHSGQZHXQGKEZZWYSCSCJXYEYXADZPMDSSMZJZQJYZC[J[WQJBYZPXGZNZCPWHKXHQKMWFBPBYDTJZZKQHYLYGXFPTYJYYZPSZLFCHMQSHGMXXSXJ[[DCSBBQBEFSJYHXWGZKPYLQBGLDLCCTNMAYDDKSSNGYCSGXLYZAYBNPTSDKDYLHGYMYLCXPY[JNDQJWXQXFYYFJLEJPZRXCCQWQQSBNKYMGPLBMJRQCFLNYMYQMSQYRBCJTHZTQFRXQHXMJJCJLXQGJMSHZKBSWYEMYLTXFSYDSWLYCJQXSJNQBSCTYHBFTDCYZDJWYGHQFRXWCKQKXEBPTLPXJZSRMEBWHJLBJSLYYSMDXLCLQKXLHXJRZJMFQHXHWYWSBHTRXXGLHQHFNM[YKLDYXZPYLGG[MTCFPAJJZYLJTYANJGBJPLQGDZYQYAXBKYSECJSZNSLYZHSXLZCGHPXZHZNYTDSBCJKDLZAYFMYDLEBBGQYZKXGLDNDNYSKJSHDLYXBCGHXYPKDJMMZNGMMCLGWZSZXZJFZNMLZZTHCSYDBDLLSCDDNLKJYKJSYCJLKWHQASDKNHCSGANHDAASHTCPLCPQYBSDMPJLPZJOQLCDHJJYSPRCHN[NNLHLYYQYHWZPTCZGWWMZFFJQQQQYXACLBHKDJXDGMMYDJXZLLSYGXGKJRYWZWYCLZMSSJZLDBYD[FCXYHLXCHYZJQ[[QAGMNYXPFRKSSBJLYXYSYGLNSCMHZWWMNZJJLXXHCHSY[[TTXRYCYXBYHCSMXJSZNPWGPXXTAYBGAJCXLY[DCCWZOCWKCCSBNHCPDYZNFCYYTYCKXKYBSQKKYTQQXFCWCHCYKELZQBSQYJQCCLMTHSYWHMKTLKJLYCXWHEQQHTQH[PQ[QSCFYMNDMGBWHWLGSLLYSDLMLXPTHMJHWLJZYHZJXHTXJLHXRSWLWZJCBXMHZQXSDZPMGFCSGLSXYMJSHXPJXWMYQKSMYPLRTHBXFTPMHYXLCHLHLZYLXGSSSSTCLSLDCLRPBHZHXYYFHB[GDMYCNQQWLQHJJ[YWJZYEJJDHPBLQXTQKWHLCHQXAGTLXLJXMSL[HTZKZJECXJCJNMFBY[SFYWYBJZGNYSDZSQYRSLJPCLPWXSDWEJBJCBCNAYTWGMPAPCLYQPCLZXSBNMSGGFNZJJBZSFZYNDXHPLQKZCZWALSBCCJX[YZGWKYPSGXFZFCDKHJGXDLQFSGDSLQWZKXTMHSBGZMJZRGLYJBPMLMSXLZJQQHZYJCZYDJWBMYKLDDPMJEGXYHYLXHLQYQHKYCWCJMYYXNATJHYCCXZPCQLBZWWYTWBQCMLPMYRJCCCXFPZNZZLJPLXXYZTZLGDLDCKLYRZZGQTGJHHGJLJAXFGFJZSLCFDQZLCLGJDJCSNZLLJPJQDCCLCJXMYZFTSXGCGSBRZXJQQCTZHGYQTJQQLZXJYLYLBCYAMCSTYLPDJBYREGKLZYZHLYSZQLZNWCZCLLWJQJJJKDGJZOLBBZPPGLGHTGZXYGHZMYCNQSYCYHBHGXKAMTXYXNBSKYZZGJZLQJDFCJXDYGJQJJPMGWGJJJPKQSBGBMMCJSSCLPQPDXCDYYKY[CJDDYYGYWRHJRTGZNYQLDKLJSZZGZQZJGDYKSHPZMTLCPWNJAFYZDJCNMWESCYGLBTZCGMSSLLYXQSXSBSJSBBSGGHFJLYPMZJNLYYWDQSHZXTYYWHMZYHYWDBXBTLMSYYYFSXJC[DXXLHJHF[SXZQHFZMZCZTQCXZXRTTDJHNNYZQQMNQDMMG[YDXMJGDHCDYZBFFALLZTDLTFXMXQZDNGWQDBDCZJDXBZGSQQDDJCMBKZFFXMKDMDSYYSZCMLJDSYNSBRSKMKMPCKLGDBQTFZSWTFGGLYPLLJZHGJ[GYPZLTCSMCNBTJBQFKTHBYZGKPBBYMTDSSXTBNPDKLEYCJNYDDYKZDDHQHSDZSCTARLLTKZLGECLLKJLQJAQNBDKKGHPJTZQKSECSHALQFMMGJNLYJBBTMLYZXDCJPLDLPCQDHZYCBZSCZBZMSLJFLKRZJSNFRGJHXPDHYJYBZGDLQCSEZGXLBLGYXTWMABCHECMWYJYZLLJJYHLG[DJLSLYGKDZPZXJYYZLWCXSZFGWYYDLYHCLJSCMBJHBLYZLYCBLYDPDQYSXQZBYTDKYXJY[CNRJMPDJGKLCLJBCTBJDDBBLBLCZQRPPXJCJLZCSHLTOLJNMDDDLNGKAQHQHJGYKHEZNMSHRP[QQJCHGMFPRXHJGDYCHGHLYRZQLCYQJNZSQTKQJYMSZSWLCFQQQXYFGGYPTQWLMCRNFKKFSYYLQBMQAMMMYXCTPSHCPTXXZZSMPHPSHMCLMLDQFYQXSZYYDYJZZHQPDSZGLSTJBCKBXYQZJSGPSXQZQZRQTBDKYXZKHHGFLBCSMDLDGDZDBLZYYCXNNCSYBZBFGLZZXSWMSCCMQNJQSBDQSJTXXMBLTXZCLZSHZCXRQJGJYLXZFJPHYMZQQYDFQJJLZZNZJCDGZYGCTXMZYSCTLKPHTXHTLBJXJLXSCDQXCBBTJFQZFSLTJBTKQBXXJJLJCHCZDBZJDCZJDCPRNPQCJPFCZLCLZXZDMXMPHJSGZGSZZQLYLWTJPFSYASMCJBTZKYCWMYTCSJJLJCQLWZMALBXYFBPNLSFHTGJWEJJXXGLLJSTGSHJQLZFKCGNNNSZFDEQFHBSAQTGYLBXMMYGSZLDYDQMJJRGBJTKGDHGKBLQKBDMBYLXWCXYTTYBKMRTJZXQJBHLMHMJJZMQASLDCYXYQDLQCAFYWYXQHZ.";

    // number of usable entries in pinyinTable, at most 3008
    private static final int pinyinTableSize = pinyinTable.length() >= 3008 ? 3008 : pinyinTable.length();

}
