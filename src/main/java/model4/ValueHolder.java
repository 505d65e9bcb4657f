/*
 * Holds one string value, set at construction and never changed.
 */
package model4;

public class ValueHolder {
   private String value;

   public ValueHolder(String value) {
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }
}
