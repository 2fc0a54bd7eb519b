/*
 * Runs background work for the manager classes on one fixed pool of three threads shared by all
 * callers; a fourth task waits until a thread is free.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 管理子线程任务的执行
 *
 */
public class TaskManager {
    private static Executor executor = Executors.newFixedThreadPool(3);
    /**
     * Each instance, such as an AuthManager, gets its own Handler that posts to the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在子线程中去执行任务
     *
     * @param runnable 任务
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
