package util;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.export.ProjectRepository;
import app.file.CollectionUtils;

import java.util.List;

public class ValueConverter {

  /**
   * 去除透明度
   */
  public static int stripAlpha(int color) {
    // Clears the top 8 bits, e.g. 0x80FF0000 becomes 0x00FF0000.
    return 0x00FFFFFF & color;
  }

  /**
   * 将透明度转换为百分比形式
   */
  public static String alphaToPercent(int alpha) {
    //0~1
    float opacity = (alpha / 255f);
    // Truncates: alpha 128 gives 50%.
    int percent = (int) (opacity * 100);
    return percent + "%";
  }

  public static String toPercentText(int value) {
    return value + "%";
  }

  public static String stepToPercent(int stepValue) {
    // Each step is 4%, so 25 steps give 100%.
    return stepValue * 4 + "%";
  }

  public static void setPasswordForAll(List<ProjectDocDetail> docDetailList, String password) { // 为所有文档设置密码并保存
    // Returns at once unless the list has items.
    if (!CollectionUtils.isNotEmpty(docDetailList)) return;
    for (int i = 0; i < docDetailList.size(); i++) {
      ProjectDocDetail docDetail = docDetailList.get(i);
      docDetail.setPassword(password);
      ProjectRepository.getInstance().updatePdfPassword(docDetail.getIdentifier(), password);
    }
  }

  /**
   * 获取Alpha值
   */
  public static int getAlphaValue(int color) {
    // Unsigned shift keeps the result 0 to 255 even when the top bit is set.
    return (color & 0xFF000000) >>> 24;
  }

  public static int toSizeSliderPercent(int value) {
    // Maps 10..40 to 0..100, rounded, e.g. 25 gives 50 and 20 gives 33.
    return Math.round((value - 10) * 100f / 30);
  }

  public static int toAlphaSliderPercent(int value) {
    // Maps 20..360 to 0..100, rounded, e.g. 190 gives 50 and 30 gives 3.
    return Math.round((value - 20) * 100f / 340);
  }

  public static int fromSizeSliderPercent(int percent) {
    // Inverse of the size map, rounded: 33 gives 20, which maps back to 33.
    return Math.round(30 / 100f * percent + 10);
  }

  public static int fromAlphaSliderPercent(int percent) {
    // Inverse of the alpha map, rounded: 50 gives 190 and 3 gives 30.
    return Math.round(percent / 100f * 340f + 20);
  }

  public static int fromRadiusSliderPercent(int percent) {
    // Maps 0..100 to 40..120.
    return (int) (percent / 100f * 80f + 40f);
  }
}
