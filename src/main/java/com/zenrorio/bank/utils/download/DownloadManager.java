/*
 * Downloads a URL into the app's files directory with OkHttp and resumes from a partial file when
 * one is on disk. download() builds an RxJava chain that reserves the url in the shared downCalls
 * map, probes the server with a one-byte Range request for the total size and name, and lets
 * checkFile pick a local file and offset. DownloadSubscribe then requests the rest and appends it,
 * emitting the same DownloadInfo after each chunk. downCalls is shared by every path:
 * DownloadSubscribe registers the live Call so cancel() can stop it, and completion or an error
 * removes the entry.
 */
package com.zenrorio.bank.utils.download;

import android.text.TextUtils;

import com.zenrorio.bank.BApplication;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.utils.IOUtils;
import com.zenrorio.bank.utils.RxJavaUtils;
import com.zenrorio.bank.utils.UrlEncoderUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通过rxjava+okhttp 断点下载
 */
public class DownloadManager {
    /**
     * Holds the lazily built single instance; getInstance publishes it with compareAndSet.
     */
    private static final AtomicReference<DownloadManager> instance = new AtomicReference<>();
    /**
     * Maps url to its in-flight Call; a null value means the url is reserved but its request is
     * not yet issued.
     */
    private Map<String, Call> downCalls;//用来存放各个下载的请求
    /**
     * Read once at construction; every download and every name check happens in this directory.
     */
    private String savePath = BApplication.getInstance().getFilesDir().getPath();

    private DownloadManager() {
        downCalls = Collections.synchronizedMap(new HashMap<>());
    }

    public static DownloadManager getInstance() {
        // If two threads race, the loser's new instance is thrown away and the next pass returns
        // the winner's.
        for (; ; ) {
            DownloadManager current = instance.get();
            if (current != null) {
                return current;
            }
            current = new DownloadManager();
            if (instance.compareAndSet(null, current)) {
                return current;
            }
        }
    }

    /**
     * 取消某个下载
     *
     * @param url 这个url唯一来确定
     */
    public void cancel(String url) {
        // The entry is removed even when its Call is still null, so a reserved url is freed as
        // well.
        Call call = downCalls.get(url);
        if (call != null) {
            call.cancel();//取消
        }
        downCalls.remove(url);
    }

    /**
     * 是否在下载
     *
     * @param url 这个url唯一来确定
     */
    public boolean hasDownloading(String url) {
        // Also true while the url is only reserved and no Call exists yet.
        return downCalls.containsKey(url);
    }

    /**
     * 开始下载
     *
     * @param url      下载请求的网址
     * @param observer 用来回调的接口
     */
    public void download(final String url, DownloadObserver observer) {
        // The steps run in order: reserve, probe (a blocking network call), pick the local file,
        // then download. Where they run is set by the RxJavaUtils transformer. Any error frees the
        // url through doOnError.
        Observable.just(url)
                .filter(s -> {
                    // Checks and reserves the url in one step, so a second call for it is dropped
                    // even before the first registers its Call; the paths that end it release it.
                    synchronized (downCalls) {
                        if (downCalls.containsKey(s)) return false;//call的map已经有了,就证明正在下载,则这次不下载
                        downCalls.put(s, null);
                        return true;
                    }
                })
                .flatMap(s -> Observable.just(createDownloadInfo(s)))
                .map(this::checkFile)//检测本地
                .flatMap(downloadInfo -> Observable.create(new DownloadSubscribe(downloadInfo)))//下载
                .compose(RxJavaUtils.schedulersObservableTransformer())//预处理：
                .doOnError(throwable -> downCalls.remove(url)).subscribe(observer);
    }

    /**
     * 检测本地文件夹，有就改名
     */
    private DownloadInfo checkFile(DownloadInfo downloadInfo) {
        String fileName = downloadInfo.fileName;
        long total = downloadInfo.getTotal();
        long currentLength = 0L;
        File file = new File(savePath, fileName);
        // When total is unknown (-1), any existing file is at least that long, so a numbered name
        // is always chosen.
        if (file.exists()) {
            if (file.length() >= total) {
                // The parent is savePath, and the list includes fileName itself.
                String[] parent = file.getParentFile().list();
                // Splits at the last dot, so a.b.apk gives a.b and .apk; a name with no dot has no
                // extension, so a gives a and "".
                int dot = fileName.contains(".") ? fileName.lastIndexOf(".") : fileName.length();
                String mainName = fileName.substring(0, dot);
                String endName = fileName.substring(dot);
                // Tries a(1).apk, a(2).apk and so on. The first missing name starts fresh, and the
                // first existing one shorter than total is resumed. The list holds fileName, which
                // no candidate equals, so at most n-1 of the n candidates exist and one is always
                // free.
                for (int i = 1; i < parent.length + 1; i++) {
                    String tempName = mainName + "(" + i + ")" + endName;
                    if (isInList(parent, tempName)) {
                        File tempFile = new File(savePath, tempName);
                        long tempFileLength = tempFile.length();
                        if (tempFileLength < total) {//小于总的
                            currentLength = tempFileLength;
                            fileName = tempName;
                            break;//拿到名了
                        }
                    } else {
                        fileName = tempName;
                        break;
                    }
                }
                downloadInfo.fileName = fileName;
            } else {
                // Example: total 1000 and a.apk holding 400 bytes resumes from byte 400.
                currentLength = file.length();
            }
        }
        // DownloadSubscribe starts its Range request from this offset; it is 0 when no file
        // exists.
        downloadInfo.setProgress(currentLength);
        return downloadInfo;
    }

    /**
     * 生成 DownloadInfo
     *
     * @param url 下载的url
     */
    private DownloadInfo createDownloadInfo(String url) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        DownloadFileInfo downloadFileInfo=getContentLength(url);
        downloadInfo.setTotal(downloadFileInfo.contentLength);
        // Stripped to a base name so the file stays inside savePath.
        downloadInfo.fileName=toFileName(downloadFileInfo.fileName);
        return downloadInfo;
    }

    /**
     * 只保留文件名部分，去掉其中的目录
     */
    private String toFileName(String name) {
        // Cuts at the last / or \, so dir/../x.apk gives x.apk. A bare . or .. becomes "".
        String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }
        return baseName;
    }

    /**
     * 获取文件的大小和文件名称
     */
    private DownloadFileInfo getContentLength(String downloadUrl) {
        // Asking for byte 0 only makes the reply's Content-Range look like bytes 0-0/1234, and the
        // number after the slash is the total.
        Request request = new Request.Builder().addHeader("Range", "bytes=0-0").addHeader("Connection", "close").url(downloadUrl).build();
        DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
        // Set first so the URL name survives when the probe fails.
        downloadFileInfo.fileName=getNameFromUrl(downloadUrl);
        // Any exception here, such as one from an absent or unparsable Content-Range, is printed,
        // and the defaults are returned: length -1 and the URL name.
        try (Response response = HttpManager.getInstance().client.newCall(request).execute()) {
            if (response != null && response.isSuccessful()) {
                String contentRange = response.header("Content-Range");
                long contentLength = Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1, contentRange.length()));
                // A reported size of 0 is treated the same as unknown.
                downloadFileInfo.contentLength = contentLength == 0 ? -1 : contentLength;
                String contentDisposition=response.header("Content-Disposition");
                if(!TextUtils.isEmpty(contentDisposition)){
                    // For a header like attachment; filename="a.apk", the part after the first ";"
                    // is split at "=", and surrounding quotes, where there are any, are cut off,
                    // giving a.apk.
                    String []names=contentDisposition.split(";")[1].split("=");
                    String fileName=names[1];
                    if(fileName.startsWith("\"")&&fileName.endsWith("\"")){
                        fileName=fileName.substring(1,fileName.length()-1);
                    }
                    downloadFileInfo.fileName=fileName;
                }
                return downloadFileInfo;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return downloadFileInfo;
    }

    /**
     * 从url中截取文件名称
     */
    private String getNameFromUrl(String downloadUrl) {
        // Takes everything after the last slash, query included, so .../my%20file.apk gives my
        // file.apk once decoded.
        String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        if (UrlEncoderUtils.hasUrlEncoded(name)) {
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return name;
            }
        }
        return name;
    }

    /**
     * 判断某个文件是否存在列表中
     */
    private boolean isInList(String arr[], String str) {
        return Arrays.asList(arr).contains(str);
    }

    //subscribe 的参数是ObservableEmitter    这里实现断点下载的主要逻辑
    private class DownloadSubscribe implements ObservableOnSubscribe<DownloadInfo> {
        private DownloadInfo downloadInfo;

        public DownloadSubscribe(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> e) throws Exception {
            // The info is emitted once before the request, so the observer sees the starting
            // offset.
            long start = downloadInfo.getProgress();
            e.onNext(downloadInfo);
            Request request = new Request.Builder()
                    .addHeader("Range", "bytes=" + start + "-")
                    .addHeader("Connection", "close")
                    .url(downloadInfo.url)
                    .build();
            Call call = HttpManager.getInstance().client.newCall(request);
            // Replaces the null reservation so cancel() can reach the live Call.
            downCalls.put(downloadInfo.url, call);//把这个添加到call里,方便取消
            // This blocks. An exception from it or from the status check leaves subscribe, and
            // Observable.create passes it to onError.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                // An error status carries no part of the file, so nothing is written.
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            // 206 means the body starts at the requested offset.
            if (response.code() != 206) {
                // Any other success holds the whole file (the server ignored Range): it is
                // written from byte 0.
                start = 0;
            }
            File file = new File(savePath, downloadInfo.fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            byte[] buf = new byte[4096];
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                is = response.body().byteStream();
                // Opened in append mode from a nonzero offset so the bytes from offset start land
                // after the ones already on disk, matching the Range header; from 0 it is rewritten.
                fileOutputStream = new FileOutputStream(file, start > 0);
                int len;
                // Progress is the absolute offset: resuming from 400, a 4096-byte read reports
                // 4496.
                while ((len = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                    start += len;
                    downloadInfo.setProgress(start);
                    e.onNext(downloadInfo);
                }
                fileOutputStream.flush();
                // Removed only after the whole body is written; a read or write failure goes to
                // onError instead, and doOnError removes the entry.
                downCalls.remove(downloadInfo.url);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            } finally {
                // 关闭资源
                IOUtils.closeAll(is, fileOutputStream);
            }
            // After onError the emitter is already terminated, so this call then has no effect.
            e.onComplete();//完成
        }
    }


}
