/*
 * Runs tasks either on one shared background thread or on the main thread, through two Handlers
 * created when the class is first loaded. postIfConditionMet checks a ConditionalTask on the
 * worker thread and, only if it is ready, hands runOnMain to the main thread. The other two
 * methods post straight to the main thread.
 */
package org.garvivo.android.pesodxclock.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * スレッド制御関連クラス
 * ワーカスレッドとメインスレッドへのタスク投入をまとめる
 */
public class ThreadUtils {
    /**
     * One worker thread serves the whole app. It is started in the static block and never quit in
     * this class, so worker tasks run one at a time in post order.
     */
    private static final HandlerThread workerThread = new HandlerThread("PesoWorkerThread");
    private static final Handler workerHandler;
    private static final Handler mainHandler;

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }


    // ********************************************
    // ワーカスレッドにタスク投入
    // ********************************************
    public static void postIfConditionMet(final ConditionalTask task) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A task that is not ready is dropped, not retried; the caller must post it again.
                if (task.isReady()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 条件を満たしたのでメインスレッドで実行
                            task.runOnMain();

                        }
                    });
                }
            }
        });
    }

    public static void postDelayedOnMain(final Task task, long timeMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, timeMillis);
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);

    }

    // ********************************************
    // タスクインターフェース定義群
    // ********************************************
    public interface ConditionalTask {

        boolean isReady();

        void runOnMain();
    }

    public interface Task {

        void execute();
    }
}
