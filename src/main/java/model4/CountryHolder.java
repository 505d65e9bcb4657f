/*
 * Holds one CountryModel reference set at construction and returned unchanged.
 */
package model4;

import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;

public class CountryHolder {
   private CountryModel country;

   public CountryHolder(CountryModel country) {
      this.country = country;
   }

   public CountryModel getCountry() {
      return this.country;
   }
}
