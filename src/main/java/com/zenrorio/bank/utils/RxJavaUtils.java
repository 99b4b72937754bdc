package com.zenrorio.bank.utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * RxJava工具类
 */
public class RxJavaUtils {

    /**
     * Work runs on the io scheduler and results arrive on the main thread.
     */
    public static <T> ObservableTransformer<T, T> schedulersObservableTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
