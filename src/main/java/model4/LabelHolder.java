/*
 * Holds one label string; the field is package-private, so model4 classes can change it.
 */
package model4;

public class LabelHolder {
   String label;

   public LabelHolder(String label) {
      this.label = label;
   }

   public String getLabel() {
      return this.label;
   }
}
