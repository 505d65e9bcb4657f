/*
 * A Serializable record of the spelling, sort and search values for one entry. Its ExpandRange is
 * private and is read or replaced only through the getter and setter.
 */
package com.ellevik.scannerhd.core.base;

import com.ellevik.scannerhd.core.base.search.ExpandRange;

import java.io.Serializable;
import java.util.List;

public class BaseSortData implements Serializable {
    public String pinyin;
    public String sortLetters;
    public String firstSpell;
    public int searchKey;
    public String searchValue;
    public List<String> pinyinList;
    private ExpandRange range;

    public ExpandRange getRange() {
        return range;
    }

    public void setRange(ExpandRange range) {
        this.range = range;
    }
}
