package com.zenrorio.bank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenrorio.bank.utils.download.DownloadInfo;
import com.zenrorio.bank.utils.download.DownloadManager;
import com.zenrorio.bank.utils.download.DownloadObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Job 3: resumable downloads with DownloadManager, and its naming rules. */
public class DownloadManagerTest extends AppTestBase {

    private File dir;

    /** Records what the observer saw: the file name, and the end. */
    private static class Recorder extends DownloadObserver {
        String name;
        volatile boolean done, failed;

        @Override
        public void onNext(DownloadInfo info) {
            name = info.fileName;
        }

        @Override
        public void onError(Throwable e) {
            failed = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }
    }

    /** A new process: the manager saves into the files dir of this test's application. */
    @Before
    public void newManager() throws Exception {
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((AtomicReference<?>) instance.get(null)).set(null);
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void mainThread() {
        RxAndroidPlugins.reset();
    }

    @Test
    public void cancelledDownloadResumesAndACompleteFileGetsANumberedCopy() throws Exception {
        byte[] whole = bytes(16 << 20);
        // with a query the URL's last segment is no file name: Content-Disposition gives it
        String url = server.addFile("dm-job.apk", whole) + "?v=2";
        DownloadManager manager = DownloadManager.getInstance();
        Recorder first = new Recorder();
        manager.download(url, first);
        File file = new File(dir, "dm-job.apk");
        long deadline = System.currentTimeMillis() + 6000;
        while (file.length() == 0) {
            assertTrue("no bytes arrived", System.currentTimeMillis() < deadline);
            Thread.yield();
        }
        assertTrue(manager.hasDownloading(url));
        manager.cancel(url);
        assertFalse(manager.hasDownloading(url));
        waitUntil(() -> first.failed);
        assertTrue(file.length() < whole.length);

        download(url); // resumes: appending all of it again would make the file too long
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        assertFalse(manager.hasDownloading(url));

        Recorder third = download(url);
        assertEquals("dm-job(1).apk", third.name);
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "dm-job(1).apk").toPath()));
    }

    @Test
    public void partialNumberedFileGetsOnlyTheRestAndUrlNamesWithoutContentDisposition() throws Exception {
        byte[] whole = bytes(300_000);
        String url = server.addFile("dm-rule.apk", whole);
        Files.write(new File(dir, "dm-rule.apk").toPath(), whole);
        byte[] local = new byte[100_000];
        Arrays.fill(local, (byte) 'x'); // bytes of our own: they stay if only the rest is fetched
        Files.write(new File(dir, "dm-rule(1).apk").toPath(), local);

        Recorder rec = download(url);
        assertEquals("dm-rule(1).apk", rec.name);
        byte[] expected = whole.clone();
        System.arraycopy(local, 0, expected, 0, local.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "dm-rule(1).apk").toPath()));

        // a missing file has no Content-Disposition: the URL's decoded last segment names it; its
        // 404 is an error and writes nothing (delivered in order, as observeOn lets an error cut ahead)
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Recorder none = finish("https://cdn.example/download/dm%20none.apk");
        assertTrue(none.failed);
        assertEquals("dm none.apk", none.name);
        assertFalse(new File(dir, "dm none.apk").exists());
    }

    @Test
    public void wholeFileAnswerRewritesAPartialFileNamedWithoutQuotesOrDot() throws Exception {
        byte[] whole = bytes(200_000);
        // answers the size probe (bytes=0-0) with 206, any other range with the whole file and 200
        HttpServer host = serve(ex -> {
            boolean probe = "bytes=0-0".equals(ex.getRequestHeaders().getFirst("Range"));
            if (probe) ex.getResponseHeaders().set("Content-Range", "bytes 0-0/" + whole.length);
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=dm-plain");
            ex.sendResponseHeaders(probe ? 206 : 200, probe ? 1 : whole.length);
            ex.getResponseBody().write(whole, 0, probe ? 1 : whole.length);
            ex.close();
        });
        try {
            File file = new File(dir, "dm-plain");
            Files.write(file.toPath(), Arrays.copyOf(whole, 50_000));
            assertEquals("dm-plain", download("https://cdn.example/get?id=1").name);
            assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
            assertEquals("dm-plain(1)", download("https://cdn.example/get?id=1").name);
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void secondDownloadOfAUrlWhileTheFirstStartsIsDropped() throws Exception {
        byte[] whole = bytes(1 << 20);
        CountDownLatch probes = new CountDownLatch(2);
        // serves the range asked with 206; holds a size probe until a second one comes, at most 1 s
        HttpServer host = serve(ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            int to = range.endsWith("-0") ? 0 : whole.length - 1;
            probes.countDown();
            try {
                if (to == 0) probes.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + whole.length);
            ex.sendResponseHeaders(206, to + 1 - from);
            ex.getResponseBody().write(whole, from, to + 1 - from);
            ex.close();
        });
        try {
            File file = new File(dir, "dm-twice.apk");
            Files.write(file.toPath(), Arrays.copyOf(whole, 100_000)); // both would append the rest
            Recorder first = new Recorder(), second = new Recorder();
            DownloadManager.getInstance().download("https://cdn.example/dm-twice.apk", first);
            DownloadManager.getInstance().download("https://cdn.example/dm-twice.apk", second);
            waitUntil(() -> first.done && second.done);
            assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        } finally {
            host.stop(0);
        }
    }

    /** Points the app at a server of the test's own, a thread for each request; the test stops it. */
    private static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", handler);
        host.setExecutor(r -> new Thread(r).start());
        host.start();
        System.setProperty("bank.server", "http://127.0.0.1:" + host.getAddress().getPort() + "/");
        return host;
    }

    private static Recorder download(String url) {
        Recorder rec = finish(url);
        assertTrue(rec.done);
        return rec;
    }

    private static Recorder finish(String url) {
        Recorder rec = new Recorder();
        DownloadManager.getInstance().download(url, rec);
        waitUntil(() -> rec.done || rec.failed);
        return rec;
    }

    private static byte[] bytes(int size) {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        return b;
    }
}
