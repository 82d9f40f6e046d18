/*
 * Serves as the process-wide handler for uncaught exceptions; init installs it as the default and
 * keeps the handler that was there before. On a crash it logs the throwable. In debug mode with an
 * earlier handler, it passes the crash on to that handler and stops. Otherwise it finishes every
 * activity CrashApplication tracks, may set an alarm that relaunches restartActivity after
 * restartTime milliseconds, and kills its own process. init has to run before any crash, because
 * uncaughtException uses application without a null check.
 */
package com.lorleria.kanban.web.UncaughtExceptionHandlerHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;

/**
 * 未捕获异常处理：记录日志；调试时交给原处理器，否则关闭所有Activity，按需定时重启，再结束进程
 */
public class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {

    /**
     * There is a single instance, so the settings from the last init call are the ones a crash
     * uses.
     */
    private static final UncaughtExceptionHandlerImpl INSTANCE = new UncaughtExceptionHandlerImpl();

    private CrashApplication application;
    private boolean isDebug;
    private boolean isRestartApp;
    /**
     * This is a delay in milliseconds, added to the wall clock; with 3000 the alarm fires three
     * seconds after the crash.
     */
    private long restartTime;
    private Class<?> restartActivity;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static UncaughtExceptionHandlerImpl getInstance() {
        return INSTANCE;
    }

    public void init(CrashApplication application, boolean isDebug, boolean isRestartApp, long restartTime, Class<?> restartActivity) {
        this.application = application;
        this.isDebug = isDebug;
        this.isRestartApp = isRestartApp;
        this.restartTime = restartTime;
        this.restartActivity = restartActivity;
        // 每个进程只注册一次，再次init不把自己当作原处理器
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // This is the earlier handler that the debug path forwards to; after a repeated init
            // it still holds the handler from the first call.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e("uncaughtException", ex);
        // In debug mode with no earlier handler, the code falls through to the restart-and-kill
        // path below.
        if (isDebug && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        application.finishActivities();
        if (isRestartApp) {
            Intent intent = new Intent(application, restartActivity);
            // NEW_TASK is required because the activity is started from the application context;
            // CLEAR_TASK makes it open in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0; FLAG_ONE_SHOT lets the pending intent be sent only once, and
            // FLAG_IMMUTABLE stops it from being changed.
            PendingIntent restartIntent = PendingIntent.getActivity(application, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            // The system holds the alarm, so it still fires after this process is gone; RTC uses
            // wall-clock time and does not wake the device.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + restartTime, restartIntent);
        }
        // The kill does not return, so nothing after the alarm runs in this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
