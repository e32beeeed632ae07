package EDU.oswego.cs.dl.util.concurrent.misc;

import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactoryUser;

/**
 * Class that uses a QueuedExecutor.
 * See Executors and QueuedExecutor for detailed documentation
 * See ExecutorRNG for additional notes on usage.
**/


class QueuedExecutorRNG extends ExecutorRNG {

  /**
   * Static, so every instance submits to this one queue; its thread comes from Threads.factory,
   * set once at class load.
   */
  static final QueuedExecutor exec = new QueuedExecutor();
  static {
    ((ThreadFactoryUser)exec).setThreadFactory(Threads.factory);
  }

  public QueuedExecutorRNG() {
    super.setDelegate(new PublicSynchRNG());
    super.setExecutor(exec);
  }
}
