package ruleformat;

import com.ibm.icu.impl.s_2;
import com.ibm.icu.text.h_2;
import com.ibm.icu.text.i_2;
import com.ibm.icu.text.j0_2;
import com.ibm.icu.text.k0_2;
import com.ibm.icu.text.o0_2;
import com.ibm.icu.util.ULocale;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RuleBasedFormatCache implements k0_2 {
    public static final int RULE_SET_INDEX = 0;
    private Map<String, j0_2> cache = new HashMap<>();
    private static final boolean DEBUG;

    @Deprecated
    public RuleBasedFormatCache() {
    }

    @Override
    @Deprecated
    public j0_2 a(ULocale formatType, String extra) {
        // Example key "en_US/%spellout". A null extra becomes the text "null" in the key.
        String key = formatType.toString() + "/" + extra;
        // Lookup and insert are locked separately. Two threads missing together may each create a
        // format, and the later put replaces the earlier one.
        synchronized(this.cache) {
            j0_2 result = this.cache.get(key);
            if (result != null) {
                return result;
            }
        }

        j0_2 result = this.createFormat(formatType, extra);
        synchronized(this.cache) {
            this.cache.put(key, result);
            return result;
        }
    }

    @Deprecated
    protected j0_2 createFormat(ULocale locale, String ruleSet) {
        try {
            o0_2 sdfx = (o0_2) i_2.g(locale.toLocale());
            // The extra rule set is appended to the locale's default rules rather than replacing
            // them.
            if (ruleSet != null) {
                String rules = sdfx.B() + ruleSet;
                sdfx = new o0_2(rules);
            }

            sdfx.o(17);
            return new RuleBasedFormatCache.FormatMatcher(sdfx);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
                System.out.println("++++");
            }

            return new RuleBasedFormatCache.FormatMatcher(null);
        }
    }

    static {
        // Read once at class load, so changing it later has no effect.
        DEBUG = s_2.a("rbnf");
    }

    private static class FormatMatcher implements j0_2 {
        private final o0_2 formatter;

        private FormatMatcher(o0_2 fmt) {
            this.formatter = fmt;
        }

        @Override
        public int[] a(String original, String range, int position) {
            int matchLen = 0;

            for(int start = position; start < original.length() && matchLen == 0; ++start) {
                matchLen = this.c(original.substring(start), range);
                if (matchLen != 0) {
                    return new int[]{start, matchLen};
                }
            }

            return new int[]{-1, 0};
        }

        @Override
        public boolean b(String original) {
            // Elements whose h_2.k value is 0 are skipped. The result is true when nothing else
            // remains, including for an empty string.
            h_2 iter = this.formatter.w(original);

            int ch;
            do {
                ch = iter.i();
            } while(ch != -1 && h_2.k(ch) == 0);

            return ch == -1;
        }

        @Override
        public int c(String original, String range) {
            // Elements with h_2.k equal to 0 are skipped on both sides. This returns 0 on a
            // mismatch or when the source reaches -1 before range does.
            h_2 sourceIter = this.formatter.w(original);
            h_2 rangeIter = this.formatter.w(range);

            int srcCh;
            int rangeCh;
            while(true) {
                srcCh = sourceIter.i();
                rangeCh = rangeIter.i();
                if (rangeCh == -1) {
                    break;
                }

                while(h_2.k(srcCh) == 0 && srcCh != -1) {
                    srcCh = sourceIter.i();
                }

                while(h_2.k(rangeCh) == 0 && rangeCh != -1) {
                    rangeCh = rangeIter.i();
                }

                if (rangeCh == -1) {
                    break;
                }

                if (srcCh == -1) {
                    return 0;
                }

                if (h_2.k(srcCh) != h_2.k(rangeCh)) {
                    return 0;
                }
            }

            int srcStart = sourceIter.g();
            // When srcCh is not -1, one element past the match has already been read, so one is
            // taken off.
            return srcCh != -1 ? srcStart - 1 : srcStart;
        }
    }
}
