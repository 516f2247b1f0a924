/*
 * Stand-in for the lock maker's SDK (not served by any registry): the SDK's background threads.
 */
package com.ttlock.bl.sdk.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static ExecutorService getThreadPool() {
        return pool;
    }
}
