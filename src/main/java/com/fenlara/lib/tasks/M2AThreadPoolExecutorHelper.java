package com.fenlara.lib.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool of the app's background work: image loads, database reads and downloads.
 */
public class M2AThreadPoolExecutorHelper {

    public static final ExecutorService M2A_IMAGES_THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(4);
}
