/*
 * Drives the spine.texture channel end to end through FlutterHost. Each test creates a player in
 * createPlayer, asks it to play a bundle from a directory, a served zip or an app asset, then
 * pumps the host until Dart receives animationDidComplete with the expected path and id. The tests
 * share the id field and the optional HTTP server, which releasePlayer tears down after a release
 * call and a pump. Bundles are built on the fly as directories or zips of numbered entries; here a
 * three-entry bundle completes with its path, while a two-entry zip or a failed download completes
 * with err1.
 */
package app.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import app.host.FlutterHost;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SpinePluginTest {
    /**
     * Gives each test a fresh root for bundle(); JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FlutterHost host;
    /**
     * Kept as Object so args() can put it into each channel map unchanged; it holds the Integer
     * read from the create reply.
     */
    private Object id;
    private HttpServer server;
    /**
     * Counts every request the loopback server answers, 404s included, so the download-once test
     * can tell a second fetch from a reuse.
     */
    private final AtomicInteger downloads = new AtomicInteger();

    @Before
    public void createPlayer() {
        host = new FlutterHost();
        // value is the reply payload, a map that carries the new player's id.
        Object reply = host.call("spine.texture", "create", new HashMap<>()).value;
        // Dart hands the texture id back as a small int, which reaches Java as an Integer.
        id = ((Number) ((Map<?, ?>) reply).get("id")).intValue();
    }

    @After
    public void releasePlayer() throws Exception {
        // Release comes before the server stops, and the 150 ms pump lets queued main-looper work
        // finish before the next test.
        host.call("spine.texture", "release", args("id", id));
        host.pump(150);
        // Only tests that called serve() have a server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void playsADirAndTellsDartWhenDone() throws Exception {
        File bundle = bundle(tmp.getRoot(), 3);
        // kind is the reply type; success only means play was accepted, and completion arrives
        // later as a Dart call.
        assertEquals("success", host.call("spine.texture", "play", args("path", bundle.getPath())).kind);
        awaitDone(bundle.getPath());
    }

    @Test
    public void playsAUrlZipDownloadedOnceIntoItsMd5Dir() throws Exception {
        String url = serve("/gift.zip", zip("x.bundle/", 3));
        // The zip is expected to unpack under files/spine/ in a directory named by the md5 hex of
        // the full url, so the second play of the same url finds x.bundle there.
        File dir = new File(host.activity().getFilesDir(), "spine/" + DigestUtils.md5Hex(url));
        host.call("spine.texture", "play", args("url", url));
        awaitDone(new File(dir, "x.bundle").getPath());
        // awaitDone checks get(0), so the first completion must be cleared for the second one to
        // be seen.
        host.dartCalls.clear();
        host.call("spine.texture", "play", args("url", url));
        awaitDone(new File(dir, "x.bundle").getPath());
        // Two plays but one request counted, so the second play reused the unpacked directory
        // instead of downloading again.
        assertEquals(1, downloads.get());
    }

    @Test
    public void playsAnAssetCopiedIntoFiles() throws Exception {
        // src/test/assets/flutter_assets/anim/x.bundle is packed with the app's assets.
        host.call("spine.texture", "play", args("asset", "anim/x.bundle"));
        File copy = new File(host.activity().getFilesDir(), "flutter_assets/anim/x.bundle");
        awaitDone(copy.getPath());
        // The copy must hold all three entries packed with the asset.
        assertEquals(3, copy.list().length);
    }

    @Test
    public void aSourceWithNoPlayableBundleEndsAsErr1() throws Exception {
        String url = serve("/two.zip", zip("x.bundle/", 2));
        host.call("spine.texture", "play", args("url", url));
        // The zip holds only two entries, which ends the play as err1 rather than with a path.
        awaitDone("err1");
        host.dartCalls.clear();
        // Renaming the path makes the server answer 404, and that failed download also ends as
        // err1.
        host.call("spine.texture", "play", args("url", url.replace("two", "gone")));
        awaitDone("err1");
    }

    @Test
    public void stopEndsThePlayAndReleaseForgetsTheId() throws Exception {
        host.call("spine.texture", "play", args("path", bundle(tmp.getRoot(), 3).getPath()));
        // Gives the play 250 ms to start, so stop has something running to end.
        host.pump(250);
        assertEquals("success", host.call("spine.texture", "stop", args("id", id)).kind);
        host.pump(1500);
        // Even after 1.5 s no completion reaches Dart, so a stopped play stays silent.
        assertTrue(host.dartCalls.isEmpty());
        assertEquals("success", host.call("spine.texture", "release", args("id", id)).kind);
        // With the id released, each handler answers an error built from the capitalised method
        // name; for play the text is "error handlePlay: not found".
        for (String method : new String[] {"play", "stop", "release"}) {
            assertEquals("error handle" + Character.toUpperCase(method.charAt(0)) + method.substring(1)
                    + ": not found", host.call("spine.texture", method, args("path", "/")).toString());
        }
        // pause is not handled at all, unlike the three released methods.
        assertEquals("notImplemented", host.call("spine.texture", "pause", args("id", id)).kind);
    }

    /**
     * Every call carries the current id plus one more key; when key is "id" itself the second put
     * just replaces the value.
     */
    private Map<String, Object> args(String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put(key, value);
        return args;
    }

    private void awaitDone(String path) throws InterruptedException {
        String done = "spine.texture animationDidComplete {path=" + path + ", id=" + id + "}";
        // Pumps at most 100 times 100 ms, about 10 s, and stops early once the expected line
        // appears.
        for (int i = 0; i < 100 && !host.dartCalls.contains(done); i++) {
            host.pump(100);
        }
        // Insists the completion is the first Dart call, so any earlier or different call fails
        // the test even if the expected line came later.
        assertEquals(done, host.dartCalls.isEmpty() ? null : host.dartCalls.get(0));
    }

    /**
     * Creates parent/x.bundle holding entries empty files named f0, f1 and so on.
     */
    private static File bundle(File parent, int entries) throws IOException {
        File bundle = new File(parent, "x.bundle");
        bundle.mkdirs();
        for (int i = 0; i < entries; i++) {
            new File(bundle, "f" + i).createNewFile();
        }
        return bundle;
    }

    private static byte[] zip(String dir, int entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each entry dir + "f" + i holds one byte, its index; closing the stream in the try writes
        // the central directory before toByteArray reads it.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries; i++) {
                out.putNextEntry(new ZipEntry(dir + "f" + i));
                out.write(i);
            }
        }
        return bytes.toByteArray();
    }

    /** Serves body at path on this machine's loopback; other paths answer 404. */
    private String serve(String path, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which the returned url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(path);
            // Counted before the path check, so a 404 counts as a download attempt too.
            downloads.incrementAndGet();
            // A length of -1 sends no body, which the 404 case needs.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
