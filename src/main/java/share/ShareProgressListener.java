/*
 * Three callbacks for a named item (start, success, failure), each carrying an isShare flag.
 */
package share;

public interface ShareProgressListener {

    void onStart(boolean isShare, String itemName);

    void onSuccess(boolean isShare, String itemName);

    void onFailure(boolean isShare, String itemName);

}
