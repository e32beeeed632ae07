package EDU.oswego.cs.dl.util.concurrent.misc;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactoryUser;
import EDU.oswego.cs.dl.util.concurrent.ThreadedExecutor;

/**
 * Trivial class that does nothing but use a ThreadedExecutor.
 * See Executors and ThreadedExecutor for details.
 * See ExecutorRNG for additional notes on usage.
**/


class ThreadedExecutorRNG extends ExecutorRNG {

  /**
   * Static and shared by every instance; a ThreadedExecutor starts one new thread per task, each
   * built by Threads.factory.
   */
  static final ThreadedExecutor exec = new ThreadedExecutor();
  static {
    ((ThreadFactoryUser)exec).setThreadFactory(Threads.factory);
  }


  public ThreadedExecutorRNG() {
    super.setDelegate(new PublicSynchRNG());
    super.setExecutor(exec);
  }
}
