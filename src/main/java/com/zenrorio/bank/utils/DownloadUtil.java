/*
 * Streams a URL into a file on a shared OkHttp client and reports back on the main thread.
 * download builds the request and enqueues it, and onResponse copies the body to disk in 4 KB
 * chunks while posting percentages. Every outcome, including a bad URL, reaches the listener
 * through mainHandler. The body stream, file stream and response are closed in finally whatever
 * happens.
 */
package com.zenrorio.bank.utils;

import android.os.Handler;
import android.os.Looper;

import com.zenrorio.bank.manager.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载工具类，通过 HttpManager 的 OkHttpClient 下载
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;

    /**
     * The listener touches views, so every callback is delivered on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two threads calling first at once still share one instance.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) downloadUtil = new DownloadUtil();
        return downloadUtil;
    }

    private DownloadUtil() {
    }

    /**
     * Downloads url into destDir/fileName, replacing any file already there.
     *
     * @param url      下载链接
     * @param destDir  保存目录，不存在时创建
     * @param fileName 保存的文件名
     * @param listener 下载进度（百分比）、成功与失败的回调
     */
    public void download(final String url, final String destDir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            // a missing or malformed url
            mainHandler.post(() -> listener.onDownloadFailed(e));
            // Stops here so no call is enqueued for a URL that could not be parsed.
            return;
        }
        HttpManager.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status becomes an IOException so it takes the same failure path: a
                    // 404 reports "download failed: HTTP 404".
                    if (!response.isSuccessful() || body == null)
                        throw new IOException("download failed: HTTP " + response.code());
                    File dir = new File(destDir);
                    if (!dir.exists()) dir.mkdirs();
                    File file = new File(dir, fileName);
                    // contentLength is -1 when the server sends no length, which switches progress
                    // reporting off below.
                    long total = body.contentLength();
                    is = body.byteStream();
                    // Opening without append truncates an existing file; if the directory could
                    // not be created this throws, and the catch reports failure.
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int lastProgress = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // The percentage is only known when the server sends the length, and is
                        // reported once per change.
                        if (total > 0) {
                            // Computed in long so sum * 100 cannot overflow: 1,048,576 of
                            // 4,194,304 bytes gives 25.
                            int progress = (int) (sum * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                mainHandler.post(() -> listener.onDownloading(progress));
                            }
                        }
                    }
                    fos.flush();
                    // The handler runs posts in order, so every progress post reaches the listener
                    // before success.
                    mainHandler.post(() -> listener.onDownloadSuccess(file));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onDownloadFailed(e));
                } finally {
                    // Streams still null after an early failure are skipped by closeAll; closing
                    // the response releases its connection.
                    IOUtils.closeAll(is, fos, response);
                }
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度，0 到 100
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}
