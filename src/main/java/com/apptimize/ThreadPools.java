/*
 * Process-wide executors held as static fields: a single-thread scheduler, a single-thread
 * executor, a shared pool built by Guard.createPool, and a one-thread io executor. Every alias at
 * the end refers to one of these same objects, so work submitted under different names competes
 * for the same threads.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

  public static final String TAG = ThreadPools.class.getSimpleName();

  public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  public static final ExecutorService singleExecutor =
      Executors.newSingleThreadExecutor();

  public static final ThreadPoolExecutor pool =
      Guard.createPool(TAG, null, new PoolHandler());

  // One thread for disk work, let go while idle.
  public static final ThreadPoolExecutor io =
      new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

  static {
    // The 60-second keep-alive given above applies to a core thread only when core timeout is
    // allowed, which this call requests for io.
    ExecutorUtils.allowCoreTimeout(io, true);
  }

  // The names the callers use for the executors above.
  public static final ScheduledExecutorService scheduled = scheduler;
  /**
   * These five are aliases of pool rather than separate pools, so saturating or shutting down any
   * one affects them all.
   */
  public static final ThreadPoolExecutor shared = pool;
  public static final ThreadPoolExecutor executor = pool;
  public static final ThreadPoolExecutor network = pool;
  public static final ThreadPoolExecutor BACKGROUND = pool;
  public static final ThreadPoolExecutor CALLBACKS = pool;
}
