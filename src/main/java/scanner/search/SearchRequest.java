/*
 * Holds a search2 call's folder id, keyword and callback while ProjectSearchManager loads its
 * data, so the load's continuation can replay the call.
 */
package scanner.search;

public class SearchRequest {
    private String folderId;
    private String keyword;
    private SearchCallback callback;

    public SearchRequest(String folderId, String keyword, SearchCallback callback) {
        this.folderId = folderId;
        this.keyword = keyword;
        this.callback = callback;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getKeyword() {
        return keyword;
    }

    public SearchCallback getCallback() {
        return callback;
    }
}
