/*
 * Supplies lenient text scanners for rule-based number formatting. Each scanner is built on a
 * locale's ICU collator and cached per locale and extra rules. get looks up a key made from both,
 * builds a scanner on a miss through createFormat, and stores the result. Each scanner compares
 * text by primary collation order only and skips elements whose primary order is 0, so secondary
 * and tertiary differences are ignored.
 */
package ruleformat;

import com.ibm.icu.impl.ICUDebug;
import com.ibm.icu.text.CollationElementIterator;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RbnfLenientScanner;
import com.ibm.icu.text.RbnfLenientScannerProvider;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.icu.util.ULocale;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RuleBasedFormatCache implements RbnfLenientScannerProvider {
    public static final int RULE_SET_INDEX = 0;
    private Map<String, RbnfLenientScanner> cache = new HashMap<>();
    private static final boolean DEBUG;

    @Deprecated
    public RuleBasedFormatCache() {
    }

    @Override
    @Deprecated
    public RbnfLenientScanner get(ULocale formatType, String extra) {
        // The key joins the locale text and the extra rules with a slash, so the same locale with
        // different rules gets separate scanners.
        String key = formatType.toString() + "/" + extra;
        synchronized(this.cache) {
            RbnfLenientScanner result = this.cache.get(key);
            if (result != null) {
                return result;
            }
        }

        // Creation runs outside the lock, so two threads missing the same key may both build a
        // scanner, and the later put wins. A null from createFormat is stored, but the null check
        // above treats it as a miss, so creation is tried again on each call.
        RbnfLenientScanner result = this.createFormat(formatType, extra);
        synchronized(this.cache) {
            this.cache.put(key, result);
            return result;
        }
    }

    @Deprecated
    protected RbnfLenientScanner createFormat(ULocale locale, String ruleSet) {
        try {
            RuleBasedCollator sdfx = (RuleBasedCollator) Collator.getInstance(locale.toLocale());
            if (ruleSet != null) {
                // Extra rules are appended to the locale's own tailoring, and the collator is
                // rebuilt from the combined text.
                String rules = sdfx.getRules() + ruleSet;
                sdfx = new RuleBasedCollator(rules);
            }

            // Canonical decomposition makes precomposed and decomposed forms of the same text
            // produce the same elements.
            sdfx.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            return new RuleBasedFormatCache.FormatMatcher(sdfx);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
                System.out.println("++++");
            }

            // Any failure, including a locale collator that is not rule-based, yields null instead
            // of throwing.
            return null;
        }
    }

    static {
        DEBUG = ICUDebug.enabled("rbnf");
    }

    private static class FormatMatcher implements RbnfLenientScanner {
        private final RuleBasedCollator formatter;

        private FormatMatcher(RuleBasedCollator fmt) {
            this.formatter = fmt;
        }

        @Override
        public int[] findText(String original, String range, int position) {
            int matchLen = 0;

            // Tries each start offset from position onward and returns at the first one that gives
            // a nonzero prefix length. Example: original "xab", range "ab", position 0: offset 0
            // fails on x, and offset 1 matches and gives {1, 2}.
            for(int start = position; start < original.length() && matchLen == 0; ++start) {
                matchLen = this.prefixLength(original.substring(start), range);
                if (matchLen != 0) {
                    return new int[]{start, matchLen};
                }
            }

            return new int[]{-1, 0};
        }

        @Override
        public boolean allIgnorable(String original) {
            // Elements whose primary order is 0 are skipped. The result is true when nothing else
            // remains, including for an empty string.
            CollationElementIterator iter = this.formatter.getCollationElementIterator(original);

            int ch;
            do {
                ch = iter.next();
            } while(ch != -1 && CollationElementIterator.primaryOrder(ch) == 0);

            return ch == -1;
        }

        @Override
        public int prefixLength(String original, String range) {
            // Elements with primary order 0 are skipped on both sides. This returns 0 on a
            // mismatch or when the source reaches -1 before range does.
            CollationElementIterator sourceIter = this.formatter.getCollationElementIterator(original);
            CollationElementIterator rangeIter = this.formatter.getCollationElementIterator(range);

            int srcCh;
            int rangeCh;
            while(true) {
                srcCh = sourceIter.next();
                rangeCh = rangeIter.next();
                if (rangeCh == -1) {
                    break;
                }

                while(CollationElementIterator.primaryOrder(srcCh) == 0 && srcCh != -1) {
                    srcCh = sourceIter.next();
                }

                while(CollationElementIterator.primaryOrder(rangeCh) == 0 && rangeCh != -1) {
                    rangeCh = rangeIter.next();
                }

                if (rangeCh == -1) {
                    break;
                }

                if (srcCh == -1) {
                    return 0;
                }

                if (CollationElementIterator.primaryOrder(srcCh) != CollationElementIterator.primaryOrder(rangeCh)) {
                    return 0;
                }
            }

            int srcStart = sourceIter.getOffset();
            // The offset counts characters of original; when one nonmatching element was already
            // read past the match, one is taken off. Example: "abc" against "ab" stops after
            // reading c at offset 3 and returns 2; "ab" against "ab" ends the source at offset 2
            // and returns 2.
            return srcCh != -1 ? srcStart - 1 : srcStart;
        }
    }
}
