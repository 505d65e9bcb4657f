/*
 * Operations the crop preview screen calls on its presenter: look up a page, load its image and
 * border, react to manual edits and detection taps, and save the result.
 */
package crop2;

import android.graphics.Point;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import mvp.Presenter;

public interface CropPreviewContract extends Presenter<CropPreviewView> {

    /**
     * 获取某页面
     */
    Page getPage(int position);

    /**
     * 初始化数据
     */
    void initData(int pageIndex);

    /**
     * 用户手动调整边框
     */
    void updateBorder(Point[] points);

    /**
     * 切换智能检测，重新获取边框
     */
    void clickDetect();

    /**
     * 保存页面编辑的所有属性
     */
    void savePageBitmap(Point[] targetPoints);
}
