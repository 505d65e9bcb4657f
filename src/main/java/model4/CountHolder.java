/*
 * Holds one int count, set at construction and never changed.
 */
package model4;

public class CountHolder {
   private int count;

   public CountHolder(int count) {
      this.count = count;
   }

   public int getCount() {
      return this.count;
   }
}
