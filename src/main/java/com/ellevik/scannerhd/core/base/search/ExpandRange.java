/*
 * A Range that also records how a search matched, as one of the three MATCH_TYPE constants set by
 * the search helper; offset and count come from Range.
 */
package com.ellevik.scannerhd.core.base.search;

import java.io.Serializable;

public class ExpandRange extends Range implements Serializable {
    //精确匹配
    public static final int MATCH_TYPE_KEY_EXACT = 0;
    //首字母匹配
    public static final int MATCH_TYPE_KEY_FIRST_SPELL = 1;
    //全拼匹配
    public static final int MATCH_TYPE_KEY_PINYIN = 2;

    private static final long serialVersionUID = -6629316906768231373L;
    private int matchType;// 匹配类型

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }
}
