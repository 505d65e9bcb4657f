/*
 * Static helpers for UTF-16 text: they turn a character sequence into code points, compare the
 * start of a sequence with one code point, and return the code point of a sequence that holds
 * exactly one. They work on raw chars and surrogate ranges, so lone surrogates pass through as
 * their own values instead of causing errors.
 */
package app.codepoint;

/**
 * 字符的codePoint工具类，
 *
 * 方法toCodePoints({@link #toCodePoints(CharSequence)})
 * 方法compareCodePoint({@link #compareCodePoint(CharSequence, int)})
 * 方法firstCodePointOrMax({@link #firstCodePointOrMax(CharSequence)})
 *
 */
@Deprecated
public class CodePointUtils {
    /**
     * 将字符串转码点数组
     * @param charSequence 字符串
     * @return 码点数组
     */
    @Deprecated
    public static int[] toCodePoints(CharSequence charSequence) {
        // The char count is an upper bound on the code point count, since each merged surrogate
        // pair uses one slot fewer. For example, "a" followed by the pair D83D DE00 has length 3
        // and gives [0x61, 0x1F600] with cpc = 2.
        int[] cp = new int[charSequence.length()];
        int cpc = 0;
        for (int i = 0; i < charSequence.length(); i++) {
            char c = charSequence.charAt(i);

            // A low surrogate merges only with a preceding entry that is still a lone high
            // surrogate.
            if (c >= Character.MIN_LOW_SURROGATE && c <= Character.MAX_LOW_SURROGATE && i != 0) {
                char previous = (char) cp[cpc - 1];
                if (previous >= Character.MIN_HIGH_SURROGATE && previous <= Character.MAX_HIGH_SURROGATE) {
                    cp[cpc - 1] = Character.toCodePoint(previous, c);
                    continue;
                }
            }
            cp[cpc++] = c;
        }
        // A copy is made only when at least one pair was merged; otherwise the full array is
        // returned as it is.
        if (cpc != cp.length) {
            int[] trimmed = new int[cpc];
            System.arraycopy(cp, 0, trimmed, 0, cpc);
            return trimmed;
        }
        return cp;
    }

    /**
     * 比较两个码点
     * @param str 基准字符串
     * @param codePoint 被比较的
     * @return 比较结果
     */
    @Deprecated
    public static int compareCodePoint(CharSequence str, int codePoint) {
        // Negative values or values above U+10FFFF throw before the string is read.
        if (codePoint < 0 || codePoint > Character.MAX_CODE_POINT) {
            throw new IllegalArgumentException();
        }

        int length = str.length();
        // An empty string always sorts before the code point.
        if (length == 0) {
            return -1;
        }

        char value = str.charAt(0);
        final int lowOffset = codePoint - 0x10000;
        // A negative offset means the code point is in the BMP and is compared with the first char
        // directly. On a match the result is length - 1, so it is 0 only for an exact one-char
        // string; for "ab" against 'a' it is 1.
        if (lowOffset < 0) {
            int cmp = value - codePoint;
            if (cmp != 0) {
                return cmp;
            }
            return length - 1;
        } else {
            // For a supplementary code point, the high surrogate comes from the top 10 bits of the
            // offset and the low surrogate from the bottom 10. For U+1F600 the offset is 0xF600,
            // giving high 0xD83D and low 0xDE00.
            int cmp = (value - (char) ((lowOffset >>> 10) + Character.MIN_HIGH_SURROGATE));
            if (cmp != 0) {
                return cmp;
            }
            if (length > 1) {
                cmp = str.charAt(1) - (char) ((lowOffset & 0x3ff) + Character.MIN_LOW_SURROGATE);
                if (cmp != 0) {
                    return cmp;
                }
            }
            // This gives 0 for exactly that pair, -1 for a matching lone high surrogate, and a
            // positive value when more chars follow.
            return length - 2;
        }
    }

    /**
     * 获取字符的码点
     *
     * @return 如果字符串正好是一个码点，返回{@link Character#codePointAt(CharSequence, int)}，
     *          否则Integer.MAX_VALUE
     */
    @Deprecated
    public static int firstCodePointOrMax(CharSequence text) {
        int length = text.length();
        // A code point comes back only for a one-char BMP string or a two-char string whose first
        // code point is supplementary. For "ab", length 2 with BMP 'a' fails the equality check
        // and gives Integer.MAX_VALUE.
        int codePoint =
                (length < 1 || length > 2) ? Integer.MAX_VALUE
                : (Character.codePointAt(text, 0) < Character.MIN_SUPPLEMENTARY_CODE_POINT) == (length == 1)
                        ? Character.codePointAt(text, 0) : Integer.MAX_VALUE;
        return codePoint;
    }

}
