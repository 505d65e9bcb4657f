package app.pagination;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * pagination results
 * @param <E> list item type
 * @param <P> last item create_time or update_time
 */
public class PageModel<E, P> {
    /** list number per page */
    private int countPerPage;
    /** Total number of data */
    private int totalCount;
    /** Paging query flag, provided by the server, fill in to get the next page data when get the next page data */
    private String pageToken;

    /** next cursor */
    private String nextCursor;
    /** pre cursor */
    private String prevCursor;

    /** total number of pages */
    private int totalPages;
    /** current page */
    private int pageNumber;

    /** last item create time */
    private P lastItemCreateTime;
    /** last item update time */
    private P lastItemUpdateTime;
    /** absolute offset */
    private int offset;
    // query list
    private List<E> items;
    // judge if can request more page
    private boolean hasMoreData;
    // 当刷新新数据后，是否要将当前列表先清空，如果不清空，新的数据将会插入当前列表顶部
    //  Do you want to clear the current list first after refreshing the new data, if you don’t, the new data will be inserted into the top of the list
    private boolean clearListBeforeFill;

    /**
     * Starts empty with hasMoreData true so the first load is allowed. Cursors and times start
     * null and the offset starts at 0.
     */
    public PageModel(int countPerPage) {
        this.items = new ArrayList<>();
        this.countPerPage = countPerPage;
        this.lastItemCreateTime = null;
        this.lastItemUpdateTime = null;
        this.hasMoreData = true;
        this.clearListBeforeFill = false;
        this.offset = 0;
        this.nextCursor = null;
        this.prevCursor = null;
    }

    public void setLastItemCreateTime(P lastItemCreateTime) {
        this.lastItemCreateTime = lastItemCreateTime;
    }

    public void setLastItemUpdateTime(P lastItemUpdateTime) {
        this.lastItemUpdateTime = lastItemUpdateTime;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * clear list
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * append the list
     * @param list new list data
     */
    public void appendItems(List<? extends E> list) {
        // Null or empty lists are ignored. Items are appended in order, and duplicates are kept.
        if (CollectionUtils.isNotEmpty(list)) {
            this.items.addAll(list);
        }
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getPageToken() {
        return pageToken;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public String getPrevCursor() {
        return prevCursor;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public P getLastItemCreateTime() {
        return lastItemCreateTime;
    }

    public P getLastItemUpdateTime() {
        return lastItemUpdateTime;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Returns the live list, so changes made by the caller alter this model.
     */
    public List<E> getItems() {
        return items;
    }

    public long getItemCount() {
        return items == null ?  0 :items.size();
    }

    /**
     * When CollectionUtils.isValidIndex rejects the index, the item is appended at the end
     * instead of throwing.
     */
    public void addItem(final E item, int index) {
        if (!CollectionUtils.isValidIndex(index, items)) {
            items.add(item);
        } else {
            items.add(index, item);
        }
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public boolean isClearListBeforeFill() {
        return clearListBeforeFill;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    @Override
    public String toString() {
        // Only the list, page size, item times and flags are printed. Cursors, page numbers,
        // totals and offset are left out.
        return "PageModel{" +
                "list=" + items +
                ", countPerPage=" + countPerPage +
                ", lastItemCreateTime=" + lastItemCreateTime +
                "， lastItemUpdateTime=" + lastItemUpdateTime +
                ", hasMoreData=" + hasMoreData +
                ", ifClearListBeforeFill=" + clearListBeforeFill +
                '}';
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setPrevCursor(String prevCursor) {
        this.prevCursor = prevCursor;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Nothing here resets this flag; callers must set it from each page result.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setClearListBeforeFill(boolean clearListBeforeFill) {
        this.clearListBeforeFill = clearListBeforeFill;
    }


}
