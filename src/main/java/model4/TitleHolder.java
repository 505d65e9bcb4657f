/*
 * Holds one title string; the field is package-private, so model4 code can reassign it.
 */
package model4;

public class TitleHolder {
   String title;

   public TitleHolder(String title) {
      this.title = title;
   }

   public String getTitle() {
      return this.title;
   }
}
