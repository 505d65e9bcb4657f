/*
 * Builds, fills, reads and writes the per-page settings object: crop type, four corner points,
 * image size, scan type and color filter. createPageConfig hands its inputs to fillPageConfig,
 * which applies crop type, border, size, scan type and filter in that order. Corners are held both
 * as a Point list and as a flat comma-separated border string. resolvePageConfig parses that
 * string back into the list after reading the JSON. Reading and writing build the same named Gson
 * with a custom deserializer for drawing-object lists.
 */
package app.image3;

import android.graphics.Point;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;

import app.cache.CacheHolder;
import app.drawing.json.DrawingObjDeserializer;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.file.FileUtil;
import app.file.StringUtils;
import app.gson.GsonUtils;
import logging.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * PageConfig的工具类
 */
public class PageConfigUtils {
  
  /**
   * 将四个角表述转换为字符串表示方式
   * @param pointList 四个角
   * @return 可序列化的字符串
   */
  private static String pointsToString(List<Point> pointList) {
    // Stays null unless the list holds exactly four points, so callers can tell a usable border
    // from a missing or partial one.
    String pointString = null;
    if(CollectionUtils.isNotEmpty(pointList)) {
      int pointLength = pointList.size();
      // A list of three or five points is only logged, and null is returned.
      if(pointLength == 4) {
        StringBuffer pointStr = new StringBuffer();
        int degree = 0;
        for(Point point : pointList) {
          // Every point after the first is preceded by a comma, so (10,20),(30,40),(50,60),(70,80)
          // becomes "10,20,30,40,50,60,70,80", eight numbers with no trailing comma.
          if(degree != 0) {
            pointStr.append(",");
          }
          pointStr.append(point.x);
          pointStr.append(",");
          pointStr.append(point.y);
          degree++;
        }
        pointString = pointStr.toString();
      } else {
        Logger.warn("createPageConfig pointList.size is " + pointList.size() + ">warn!");
      }
    } else {
      Logger.info("createPageConfig pointList is null>error!");
    }
    return pointString;
  }

  /**
   * 校对裁切类型
   */
  private static void calibrateCropType(PageConfig pageConfig) {
    if(pageConfig == null) {
      Logger.debug("calibrationCropType pageConfig is null>error!");
      return;
    }

    // Both null and empty crop types become "none"; a non-empty value is left alone.
    if(TextUtils.isEmpty(pageConfig.getCropType())) {
      pageConfig.setCropType("none");
    }
  }

  /**
   * 创建默认的pageconfig
   * @param size 图片路径
   * @param borders 四个角
   * @param scanType 扫描类型
   * @param filter 滤镜
   * @return pageconfig
   */
  public static PageConfig createPageConfig(String size, Point[] borders, String scanType, String filter) {
    // The size argument goes on to setSize, which reads the image dimensions from it as a file
    // path.
    PageConfig pageConfig = new PageConfig();
    List<Point> pointList = null;
    // With null or empty borders the list stays null, and setBorder then keeps whatever border
    // string the new object already holds.
    if(CollectionUtils.isNotEmpty(borders)) {
      pointList = new ArrayList();
      pointList.addAll(java.util.Arrays.asList(borders));
    }
    fillPageConfig(pageConfig, size, pointList, scanType, filter);
    return pageConfig;
  }

  /**
   * 解析保存在磁盘中的图片属性
   * @param pageConfigFilePath 保存图片中心的磁盘路径
   * @return 图片属性实体类
   */
  public static PageConfig resolvePageConfig(String pageConfigFilePath) throws IOException {
    // A missing file gives null rather than an exception; read errors from FileUtil may still
    // surface as IOException.
    if(!FileUtils.isFileExists(pageConfigFilePath)) {
      Logger.debug("resolvePageConfig pageConfigFilePath=" + pageConfigFilePath + " file not exists>error!");
      return null;
    }
    PageConfig pageConfig = null;

    String configString = FileUtil.readFileText(pageConfigFilePath);
    if(TextUtils.isEmpty(configString)) {
      Logger.debug("resolvePageConfig configString is null>error!");
      return null;
    }

    // The type token and deserializer let Gson rebuild List<BaseDrawingObj> fields as their
    // concrete subclasses.
    Type pdfListType = new TypeToken<List<BaseDrawingObj>>() {}.getType();
    DrawingObjDeserializer adapter = new DrawingObjDeserializer();
    Gson projectDeserializeGson = GsonUtils.getCustomGson("project_document_gson",
        pdfListType, adapter);
    pageConfig = projectDeserializeGson.fromJson(configString, PageConfig.class);

    if(pageConfig == null) {
      Logger.debug("resolvePageConfig pageConfig is null");
      return pageConfig;
    }
    String border = pageConfig.getBorder();
    // A page with no border keeps a null point list.
    if(TextUtils.isEmpty(border)) {
      return pageConfig;
    }
    List<String> borderList = StringUtils.split(border, ",");
    if(borderList == null) {
      Logger.debug("resolvePageConfig borderList is null>warn");
      return pageConfig;
    }
    // The border must split into exactly eight tokens, x and y for each of four corners; any other
    // count leaves the point list unset.
    if(borderList.size() != 4 * 2) {
      Logger.debug("resolvePageConfig borderList=" + borderList);
      return pageConfig;
    }
    List<Point> pointList = new ArrayList<Point>();
    for(int i = 0; i < 4; i ++) {
      // A token that is not an integer drops only that corner, so the list ends with fewer than
      // four points.
      try {
        Point point = new Point();
        point.x = Integer.parseInt(borderList.get(i * 2));
        point.y = Integer.parseInt(borderList.get(i * 2 + 1));
        pointList.add(point);
      } catch (Exception e) {
        Logger.error(ExceptionUtils.getStackTraceString(e));
      }
    }

    // The list is set only when all four corners parsed; otherwise the config is returned without
    // it.
    if(pointList.size() == 4) {
      pageConfig.setPointList(pointList);
    } else {
      Logger.debug("resolvePageConfig pointList=" + pointList + ">error!");
      return pageConfig;
    }
    return pageConfig;
  }

  /**
   * 保存图片属性
   * @param configFilePath 配置文件保存路径
   * @param pageConfig 图片属性
   */
  public static void savePageConfig(String configFilePath, PageConfig pageConfig) {
    // A null pageConfig still writes the file, but with empty text.
    String pageConfigString = "";
    if(pageConfig != null) {
      Type pdfListType = new TypeToken<List<BaseDrawingObj>>() {}.getType();
      DrawingObjDeserializer adapter = new DrawingObjDeserializer();
      Gson projectDeserializeGson = GsonUtils.getCustomGson("project_document_gson",
          pdfListType, adapter);
      pageConfigString = projectDeserializeGson.toJson(pageConfig);
    }
    // The JSON is written from the same custom Gson that resolvePageConfig reads with, so what is
    // saved can be parsed back.
    FileUtil.writeTextToFile(configFilePath, pageConfigString);
  }

  /**
   * 设置四个角的信息
   * @param pageConfig 图片属性
   * @param pointList 四个角信息
   */
  public static void setBorder(PageConfig pageConfig, List<Point> pointList) {
    if(pageConfig == null) {
      Logger.debug("setBorder pageConfig is null>error!");
      return;
    }
    // The point list is stored as given, even when null or not four long, while the border string
    // changes only for exactly four points.
    pageConfig.setPointList(pointList);

    String pointString = pointsToString(pointList);
    if(!TextUtils.isEmpty(pointString)) {
      pageConfig.setBorder(pointString);
    } else {
      Logger.info("setBorder pointString is null>warn!");
      // When the list cannot form a border, the old border string is kept, so the later setBorder
      // writes it back unchanged.
      pointString = pageConfig.getBorder();
    }
    pageConfig.setBorder(pointString);
  }

  /**
   * 设置滤镜类型
   * @param pageConfig 图片属性
   * @param filterType 滤镜类型
   */
  public static void setColorFilterType(PageConfig pageConfig, String filterType) {
    if(pageConfig == null) {
      Logger.debug("setColorFilterType:pageConfig is null>error!");
      return;
    }
    
    // An empty filterType keeps an existing filter and falls back to the cached default only when
    // the config has none yet.
    if(TextUtils.isEmpty(filterType)) {
      if(TextUtils.isEmpty(pageConfig.getFilter())) {
        setDefaultColorFilterType(pageConfig);
      }
    } else {
      pageConfig.setFilter(filterType);
    }
  }

  /**
   * 设置默认的滤镜类型
   */
  public static void setDefaultColorFilterType(PageConfig pageConfig) {
    if(pageConfig == null) {
      Logger.debug("setDefaultColorFilterType:pageConfig is null>error!");
      return;
    }
    // The default filter is whatever CacheHolder currently holds.
    String filter = CacheHolder.getCachedValue();
    pageConfig.setFilter(filter);
  }

  /**
   * 设置滤镜缩放比例
   */
  public static void setFilterScale(PageConfig pageConfig, float filterScale) {
    if(pageConfig == null) {
      Logger.debug("setFilterScale:pageConfig is null>error!");
      return;
    }

    pageConfig.setFilterScale(filterScale);
  }

  /**
   * 设置图片属性的扫描
   * @param pageConfig 图片属性
   * @param scanType 扫描属性
   */
  public static void setScanType(PageConfig pageConfig, String scanType) {
    if(pageConfig == null) {
      Logger.debug("setScanType:pageConfig is null>error!");
      return;
    }
    
    // Null or empty becomes "default".
    if(TextUtils.isEmpty(scanType)) {
      scanType = "default";
    }
    pageConfig.setScanType(scanType);
  }

  /**
   * 设置图片属性的尺寸
   * @param pageConfig 图片属性
   * @param filePath 图片路径
   */
  public static void setSize(PageConfig pageConfig, String filePath) {
    if(pageConfig == null) {
      Logger.debug("setSize pageConfig is null>error!");
      return;
    }
    // filePath is read as an image to get its width and height.
    int[] wh = BitmapUtils.getImageSize(filePath);

    // A failed read leaves the previous size untouched.
    if(wh == null || wh.length != 2) {
      Logger.error("getWidthHeight wh failed>error!");
      return;
    }
    // Width 1080 and height 1920 are stored as "1080,1920".
    String size = wh[0] + "," + wh[1];
    pageConfig.setSize(size);
  }

  /**
   * 重填图片属性
   * @param pageConfig 图片属性
   * @param size 图片路径
   * @param pointList 四个角
   * @param scanType 扫描属性
   * @param filter 滤镜类型
   */
  public static void fillPageConfig(PageConfig pageConfig, String size, List<Point> pointList, String scanType, String filter) {
    //设置裁切类型
    calibrateCropType(pageConfig);
    //设置边界信息
    setBorder(pageConfig, pointList);
    //设置图片信息
    setSize(pageConfig, size);
    //设置扫描模式
    setScanType(pageConfig, scanType);
    //设置滤镜模式
    setColorFilterType(pageConfig, filter);
  }
}
