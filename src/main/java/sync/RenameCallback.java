/*
 * Reports a rename's path and new name, or an error message.
 */
package sync;

public interface RenameCallback {
    void onSuccess(String path,String newName);
    void onError(String errorMessage);
}
