package transition;

import android.content.Context;

import java.lang.reflect.Field;

public class BuildConfigReader {
  /**
   * Reads a public static field of <package>.BuildConfig by reflection, e.g. fieldName "DEBUG".
   */
  public static Object readBuildConfigField(Context context, String fieldName) { // 反射 BuildConfig
    try {
      String packageName = context.getPackageName();
      // Found only when BuildConfig sits in the package named by the context.
      Class<?> buildConfigClass = Class.forName(packageName + ".BuildConfig");
      Field field = buildConfigClass.getField(fieldName);
      return field.get(null);
    } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
      e.printStackTrace();
    }
    return null; // returns null if the class or field doesn't exist or is not accessible
  }
}
