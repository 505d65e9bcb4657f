/*
 * Receives the outcome of a login: the account email on success, or the exception on failure.
 */
package login;

public interface LoginCallback {
    void onSuccess(String email);
    void onError(Exception e);
}
