/*
 * Reports watermark progress for one page by calling the owning task's callback with the one-based
 * page number and the total page count.
 */
package app.export;

import java.util.concurrent.Callable;

class WaterMarkProgressTask implements Callable<Object> {
    final WaterMarkTask task;
    final int index;

    WaterMarkProgressTask(WaterMarkTask waterMarkTask, int position) {
        task = waterMarkTask;
        index = position;
    }

    @Override
    public Object call() {
        task.callback.onProgress(index+1, task.pages.size());
        return null;
    }
}
