/*
 * Holder for a single int index fixed at construction.
 */
package model2;

public class IndexHolder {
  private int index;

  public IndexHolder(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
