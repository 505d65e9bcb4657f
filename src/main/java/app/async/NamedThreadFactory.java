/*
 * Creates threads from the default thread factory, wraps each task in a PriorityRunnable with
 * value 0, and names each thread from the prefix plus a counter.
 */
package app.async;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import java.util.Objects;

public class NamedThreadFactory implements ThreadFactory {
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  private final String namePrefix;
  private final AtomicInteger threadCount = new AtomicInteger();

  public NamedThreadFactory(String namePrefix) {
    Objects.requireNonNull(namePrefix, "Name must not be null");
    this.namePrefix = namePrefix;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    Thread newThread = this.defaultFactory.newThread(new PriorityRunnable(runnable, 0));
    // The counter starts at 0, so prefix "io" gives io[0], io[1] and so on. AtomicInteger keeps
    // the numbers distinct across concurrent calls.
    newThread.setName(this.namePrefix + "[" + this.threadCount.getAndIncrement() + "]");
    return newThread;
  }
}
