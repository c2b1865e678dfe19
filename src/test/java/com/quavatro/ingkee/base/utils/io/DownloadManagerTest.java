/*
 * Checks DownloadManager.download against a local HttpServer. A served file lands at the target
 * path with the exact bytes, and the success callback runs off the test thread. A 404, a stopped
 * server and a malformed url each reach onFailure and leave no file behind.
 */
package com.quavatro.ingkee.base.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Set by onSuccess so the test can compare the callback thread with its own.
     */
    private static Thread calledBackOn;

    /** Answers "ok:" + path or "fail:" + error. */
    private static String download(String url, File file) throws Exception {
        // Turns the callbacks into a blocking result; get waits at most 20 s, so a callback that
        // never comes fails the test instead of hanging it.
        CompletableFuture<String> outcome = new CompletableFuture<>();
        DownloadManager.download(url, file, new DownloadManager.DownloadFileCallBack() {
            @Override
            public void onSuccess(String path) {
                calledBackOn = Thread.currentThread();
                outcome.complete("ok:" + path);
            }

            @Override
            public void onFailure(String error) {
                outcome.complete("fail:" + error);
            }
        });
        return outcome.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void aServedFileLandsAndAMissingOrUnreachableOneFails() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        byte[] zip = "PK spine bundle".getBytes("UTF-8");
        // Port 0 picks a free port, which base reads back for the urls.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File file = new File(dir, "a.zip");
            assertEquals("ok:" + file.getAbsolutePath(), download(base + "/a.zip", file));
            // The callback ran on a thread other than the test's, so the download did not block
            // the caller.
            assertNotSame(Thread.currentThread(), calledBackOn);
            assertArrayEquals(zip, Files.readAllBytes(file.toPath()));

            File missing = new File(dir, "missing.zip");
            // The server has no context for /missing.zip and answers 404; the failure text must be
            // exactly "HTTP 404" and no partial file may remain.
            assertEquals("fail:HTTP 404", download(base + "/missing.zip", missing));
            assertFalse(missing.exists());
        } finally {
            server.stop(0);
        }
        // With the server stopped, the same url has nothing listening, so the connection itself
        // fails.
        File unreachable = new File(dir, "b.zip");
        assertTrue(download(base + "/a.zip", unreachable).startsWith("fail:"));
        assertFalse(unreachable.exists());
        // A malformed url must also fail through the callback, not throw out of download.
        assertTrue(download("not a url", unreachable).startsWith("fail:"));
    }
}
