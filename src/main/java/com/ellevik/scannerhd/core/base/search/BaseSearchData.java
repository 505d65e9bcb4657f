/*
 * Base for searchable items: each holds a map of BaseSortData keyed by integer, which the search
 * helper walks to find and mark matches. The map is built lazily through createSortDataMap, which
 * getSortDataMap calls while the map is still null; the base version builds nothing.
 */
package com.ellevik.scannerhd.core.base.search;

import com.ellevik.scannerhd.core.base.BaseSortData;

import java.io.Serializable;
import java.util.Map;

//被搜索的数据基类
public class BaseSearchData implements Serializable {
    private static final long serialVersionUID = 8531372681872092837L;
    protected Map<Integer, BaseSortData> sortDataMap;

    public BaseSearchData() {
    }
    //创建map
    public void createSortDataMap() {

    }

    //返回第一个SortData
    public BaseSortData getFirstBaseSortData() {
        if (sortDataMap == null) {
            return null;
        }
        BaseSortData baseSortData = null;
        // Which value counts as first depends on the map's iteration order.
        for (Map.Entry<Integer, BaseSortData> entry : sortDataMap.entrySet()) {
            if (entry != null) {
                baseSortData = entry.getValue();
                break;
            }
        }
        return baseSortData;
    }

    public Map<Integer, BaseSortData> getSortDataMap() {
        if (sortDataMap == null) {
            createSortDataMap();
        }
        return sortDataMap;
    }
}
