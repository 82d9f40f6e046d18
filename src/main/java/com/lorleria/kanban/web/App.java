/*
 * Application subclass that, at process start, initialises the utility library with this context
 * and then sets up the uncaught-exception handler, passing it MainActivity.class.
 */
package com.lorleria.kanban.web;

import com.blankj.utilcode.util.Utils;
import com.lorleria.kanban.web.UncaughtExceptionHandlerHelper.CrashApplication;
import com.lorleria.kanban.web.UncaughtExceptionHandlerHelper.UncaughtExceptionHandlerImpl;

/**
 * APP异常退出
 */
public class App extends CrashApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.init(this);//工具类初始化

        UncaughtExceptionHandlerImpl.getInstance().init(this, false, true, 0L, MainActivity.class);
    }
}
