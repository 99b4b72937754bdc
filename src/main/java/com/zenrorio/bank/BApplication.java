/*
 * Stores the process's Application in a static field during onCreate, then runs AppManager's load
 * step; getInstance returns null before that.
 */
package com.zenrorio.bank;

import android.app.Application;

import com.zenrorio.bank.manager.AppManager;

/**
 * 应用入口：保存进程内的 Application 实例，并运行全局初始化
 */
public class BApplication extends Application {

    static private BApplication instance;

    static public BApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppManager.getInstance().onLoad();
    }
}
