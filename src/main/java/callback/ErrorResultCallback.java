/*
 * Reports a method's result data string, or an error message.
 */
package callback;

public interface ErrorResultCallback {
  void onResult(String method, String data);

  void onError(String msg);
}
