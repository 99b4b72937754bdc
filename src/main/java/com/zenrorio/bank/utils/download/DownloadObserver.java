package com.zenrorio.bank.utils.download;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives a download's progress on the main thread: onNext with the same DownloadInfo as it
 * advances, then onComplete or onError. Subclasses override the hooks they need.
 */
public abstract class DownloadObserver implements Observer<DownloadInfo> {

    /**
     * Disposing it stops the delivery to this observer (the transfer itself stops through
     * DownloadManager.cancel).
     */
    protected Disposable d;

    /**
     * The latest state received.
     */
    protected DownloadInfo downloadInfo;

    @Override
    public void onSubscribe(Disposable d) {
        this.d = d;
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
