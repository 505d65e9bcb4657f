/*
 * Keeps one lazily created Executor per string key for the whole process. Each named getter fixes
 * a key and a pool type and goes through the synchronized getExecutor. That method checks the
 * shared map and creates and stores an executor on first use. Stored executors are reused and
 * never replaced.
 */
package executor;

import android.text.TextUtils;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorManager {
   /**
    * Only getExecutor touches this map, and it is synchronized on the class.
    */
   private static Map<String, Executor> executors = new HashMap<>();

   /**
    * Type 0 is a cached pool, 1 a single thread, 2 two fixed threads, 3 a pool sized from the CPU
    * count and 4 a FrontInsertExecutor. Any other type logs and returns null.
    */
   private static Executor createExecutor(int executorType) {
      if (executorType == 0) {
         return Executors.newCachedThreadPool();
      } else if (executorType == 1) {
         return Executors.newSingleThreadExecutor();
      } else if (executorType == 2) {
         return Executors.newFixedThreadPool(2);
      } else if (executorType == 3) {
         // Leaves one core free, but keeps at least one thread
         return Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
      } else if (executorType == 4) {
         return new FrontInsertExecutor();
      } else {
         Logger.error("createExectutor type not support>error!");
         return null;
      }
   }

   public static Executor getAdvanceFilterExecutor() {
      return getExecutor("advance_filter_executor", 1);
   }

   public static Executor getZenroFenDownloadExecutor() {
      return getExecutor("ai_gallery_download", 4);
   }

   public static synchronized Executor getBatchCropDecodeExecutor() {
      return getExecutor("batch_crop_decode_bitmap_executor", 1);
   }

   public static Executor getDownloadExecutor() {
      return getExecutor("download_executor", 1);
   }

   public static synchronized Executor getCreatePageExecutor() {
      return getExecutor("create_page_executor", 1);
   }

   public static synchronized Executor getCreatePageFixThreadExecutor() {
      return getExecutor("create_page_fix_thread_executor", 2);
   }

   /**
    * The type matters only on the first call for a key; a later call with the same key and another
    * type gets the stored executor.
    */
   public static synchronized Executor getExecutor(String executorKey, int executorType) {
      if (TextUtils.isEmpty(executorKey)) {
         Logger.error("getExecutor executorKey is null>error!");
         return null;
      } else {
         Executor executor = executors.get(executorKey);
         if (executor == null) {
            executor = createExecutor(executorType);
            // A null from createExecutor is not cached, so the next call tries to create it again.
            if (executor == null) {
               Logger.error("getExecutor executor is null>error!");
               return null;
            }

            executors.put(executorKey, executor);
         }

         return executor;
      }
   }

   public static synchronized Executor getFilterProcessExecutor() {
      return getExecutor("filter_process_executor", 3);
   }

   public static synchronized Executor getOcrExcelExecutor() {
      return getExecutor("ocr_excel", 1);
   }

   public static synchronized Executor getOcrWordExecutor() {
      return getExecutor("ocr_word", 1);
   }

   public static synchronized Executor getSearchExecutor() {
      return getExecutor("search_executor", 1);
   }

   public static synchronized Executor getTakePictureExecutor() {
      return getExecutor("take_picture_executor", 1);
   }
}
