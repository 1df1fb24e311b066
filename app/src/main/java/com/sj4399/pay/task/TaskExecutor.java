package com.sj4399.pay.task;

/** Runs the SDK's background work off the main thread. */
public class TaskExecutor {
    public static void execute(Runnable task) {
        new Thread(task, "TaskExecutor").start();
    }
}
