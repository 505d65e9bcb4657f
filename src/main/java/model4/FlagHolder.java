/*
 * Holds one private boolean fixed at construction.
 */
package model4;

public class FlagHolder {
   private boolean flag;

   public FlagHolder(boolean flag) {
      this.flag = flag;
   }
}
