/*
 * Sets the same watermark on every page's config, creating a config for any page without one, and
 * regenerates each page's files with updatePageFiles. After each page it queues a progress report
 * on the UI thread when a callback exists. Once every page is done, the document's time is
 * updated. Pages are processed one at a time on the calling thread, and WaterMarkProgressTask
 * reads the pages and callback through the package-visible fields.
 */
package app.export;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import java.util.List;
import java.util.concurrent.Callable;

import app.docs.callback.PageOpCallback;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import bolts.Task;

class WaterMarkTask implements Callable<Object> {

    final List pages;
    final WaterMark mark;
    final ProjectDocDetail detail;
    final PageOpCallback callback;

    WaterMarkTask(List pageList, WaterMark waterMark, ProjectDocDetail doc, PageOpCallback cb) {
        pages = pageList;
        mark = waterMark;
        detail = doc;
        callback = cb;
    }

    @Override
    public Object call() throws Exception {
        for (int i=0; i<pages.size(); i++) {
            Page page = (Page)pages.get(i);
            PageConfig pageConfig = page.getPageConfig();
            if (pageConfig == null) {
                pageConfig = new PageConfig();
            }
            //修改各个页面的水印配置
            pageConfig.setWaterMark(mark);
            page.setPageConfig(pageConfig);
            //并进行水印处理
            PageUtils.updatePageFiles(page, detail, false);

            if(callback != null) {
                // Example: with 3 pages the callback receives 1/3, 2/3 and 3/3.
                Task.call(new WaterMarkProgressTask(this, i), Task.UI_THREAD_EXECUTOR);
            }
        }
        ProjectDocHandler.updateProjectTime(BaseApplication.getInstance(), detail);
        return null;
    }
}
