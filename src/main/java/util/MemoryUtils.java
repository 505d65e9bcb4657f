/*
 * Heap-size checks in whole megabytes, based on Runtime.maxMemory.
 */
package util;

import logging.Logger;

/**
 * 内存
 *
 */
@SuppressWarnings({ "UnusedReturnValue", "WeakerAccess" }) public class MemoryUtils {
  private static int bytesPerMb = 1048576;

  private static int minHeapMb = 128;

  private static long memoryReservedMb = 200;

  // maxMemory is the heap ceiling, not the free memory, and integer division floors it; e.g.
  // 536870912 bytes gives 512.
  public static long getAvailableMemoryMb() {
    long maxMemorySpace = Runtime.getRuntime().maxMemory();
    long mb = maxMemorySpace / bytesPerMb;
    Logger.debug("最大可用内存："+ mb + "M");
    return mb;
  }// 获取最大可用内存，以mb为单位

  public static boolean hasEnoughMemory() {
    long freeSpace = getAvailableMemoryMb();
    return freeSpace > minHeapMb;
  }

  // Keeps 200 MB back: with a 512 MB ceiling, 312 is compared, so a 300 MB request passes and a
  // 312 MB request does not.
  public static boolean hasEnoughMemoryFor(long memoryNeededMB) {
    long freeSpace = getAvailableMemoryMb() - memoryReservedMb;
    return freeSpace > memoryNeededMB;
  }
}
