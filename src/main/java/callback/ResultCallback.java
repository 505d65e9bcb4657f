/*
 * Receives result data tagged with a method name, or an error.
 */
package callback;

public interface ResultCallback {
  void onResult(String method, String data);

  void onError(String msg);
}
