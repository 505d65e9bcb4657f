package advancefilter;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

public interface FilterListener {
  void onProcessingStart();

  /**
   * 更新处理进度
   *
   * @param processed 已处理的页面
   * @param total     总页面
   */
  void onProgressUpdate(int processed, int total, int filterType, boolean isRestore);

  /**
   * 获取某一页的滤镜效果
   *
   * @param page 指定的页面
   */
  void onPageFiltered(Page page, int filterType);

  /**
   * Called when a non-VIP user submits a batch size that the processor's acceptsCount rejects.
   */
  void onVipRequired();

  void onPageFailed(Page page, int filterType);
}
