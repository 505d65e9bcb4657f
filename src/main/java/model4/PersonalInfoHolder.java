/*
 * Holds one PersonalInfo reference set at construction, which its getter returns as is.
 */
package model4;

import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

public class PersonalInfoHolder {
   private PersonalInfo personalInfo;

   public PersonalInfoHolder(PersonalInfo personalInfo) {
      this.personalInfo = personalInfo;
   }

   public PersonalInfo getPersonalInfo() {
      return this.personalInfo;
   }
}
