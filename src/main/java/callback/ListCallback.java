/*
 * Delivers a list of DocItem entries, or an error message.
 */
package callback;

import document.DocItem;

import java.util.List;

public interface ListCallback {
  void onList(List<DocItem> docItemList);

  void onError(String msg);
}
