package com.zenrorio.bank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrorio.bank.utils.download.DownloadInfo;
import com.zenrorio.bank.utils.download.DownloadManager;
import com.zenrorio.bank.utils.download.DownloadObserver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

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

        // a missing file has no Content-Disposition: the URL's decoded last segment names it
        assertEquals("dm none.apk", download("https://cdn.example/download/dm%20none.apk").name);
    }

    private static Recorder download(String url) {
        Recorder rec = new Recorder();
        DownloadManager.getInstance().download(url, rec);
        waitUntil(() -> rec.done || rec.failed);
        assertTrue(rec.done);
        return rec;
    }

    private static byte[] bytes(int size) {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        return b;
    }
}
