/*
 * Sets up the app's shared utility library at load time. When onLoad runs, it registers the
 * application and chooses the default preference file. It also sets the toast style, configures
 * logging, and installs a crash handler that logs the crash and relaunches the app.
 * StorageManager's constructor sets the same process-wide default preference file to a different
 * name, so whichever of the two runs last decides where SPStaticUtils reads and writes.
 */
package com.zenrorio.bank.manager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrorio.bank.BApplication;
import com.zenrorio.bank.manager.base.BaseManagerInterface;
import com.zenrorio.bank.manager.listener.OnLoadListener;

import java.util.ArrayList;

/**
 * Lazy singleton whose setup work happens in onLoad, not in the constructor.
 */
public class AppManager implements BaseManagerInterface, OnLoadListener {
    /**
     * 单例
     */
    static private AppManager instance;

    /**
     * 获取单例对象
     *
     * @return AppManager
     */
    static public AppManager getInstance() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    private AppManager() {
    }

    /**
     * Utils.init comes first so that the utility calls after it have the application registered.
     */
    public void onLoad() {
        Utils.init(BApplication.getInstance());
        SPStaticUtils.setDefaultSPUtils(SPUtils.getInstance("bank"));
        ToastUtils.getDefaultMaker().setMode("dark");
        initLog();
        initCrash();
    }

    /**
     * Logging is enabled only in debug builds. File output is off, so the directory, prefix,
     * extension and save-days settings take effect only if setLog2FileSwitch is turned on.
     */
    public void initLog() {
        LogUtils.getConfig()
                .setLogSwitch(AppUtils.isAppDebug())// 设置 log 总开关，包括输出到控制台和文件
                .setConsoleSwitch(AppUtils.isAppDebug())// 设置是否输出到控制台开关
                .setGlobalTag(null)// 设置 log 全局标签
                .setLogHeadSwitch(true)// 设置 log 头信息开关
                .setLog2FileSwitch(false)// 打印 log 时是否存到文件的开关
                .setDir("")// 设置日志文件目录
                .setFilePrefix("")// 设置日志文件前缀
                .setFileExtension(".log")// 设置日志文件后缀
                .setBorderSwitch(true)// 输出日志是否带边框开关
                .setSingleTagSwitch(true)// 一条日志仅输出一条
                .setConsoleFilter(LogUtils.V)// log 的控制台过滤器，和 logcat 过滤器同理
                .setFileFilter(LogUtils.V)// log 文件过滤器，和 logcat 过滤器同理
                .setStackDeep(1)// log 栈深度
                .setStackOffset(0)// 设置栈偏移，比如二次封装的话就需要设置
                .setSaveDays(3)// 设置日志可保留天数
                        // 新增 ArrayList 格式化器
                .addFormatter(new LogUtils.IFormatter<ArrayList>() {
                    // Wraps any logged ArrayList in a labelled line built from its toString().
                    @Override
                    public String format(ArrayList list) {
                        return "LogUtils Formatter ArrayList { " + list.toString() + " }";
                    }
                })
                .addFileExtraHead("ExtraKey", "ExtraValue");
    }

    /**
     * On an uncaught crash, adds an extra header, logs the report at error level and restarts the
     * app, so it is not left closed.
     */
    private void initCrash() {
        CrashUtils.init(crashInfo -> {
            crashInfo.addExtraHead("extraKey", "extraValue");
            LogUtils.e(crashInfo.toString());
            AppUtils.relaunchApp();
        });
    }


}
