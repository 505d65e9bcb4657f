/*
 * Single-thread pool whose waiting tasks run newest first: while the worker is busy, execute
 * pushes each command to the front of the deque, not the tail.
 */
package executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FrontInsertExecutor extends ThreadPoolExecutor {
   public FrontInsertExecutor() {
      super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque());
   }

   @Override
   public void execute(Runnable command) {
      // For example, with A running, submitting B and then C queues C ahead of B.
      if (this.getActiveCount() >= this.getMaximumPoolSize()) {
         BlockingQueue queue = this.getQueue();
         if (queue instanceof LinkedBlockingDeque) {
            ((LinkedBlockingDeque)queue).addFirst(command);
            return;
         }
      }

      super.execute(command);
   }
}
