/*
 * Stand-in for the Zego Express engine's ZegoExpressEngine (not served): it switches custom video
 * processing on or off, holds the process handler and plays the engine's part of a publish. With
 * processing on and a handler set, starting a publish calls, on the engine's own thread, the
 * handler's onStart, asks it for its input SurfaceTexture at the capture size and queues one
 * camera frame into it; stopping calls onStop there. Both wait for the engine's thread.
 */
package im.zego.zegoexpress;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import im.zego.zegoexpress.callback.IZegoCustomVideoProcessHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.entity.ZegoCustomVideoProcessConfig;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZegoExpressEngine {
    private static final ZegoExpressEngine engine = new ZegoExpressEngine();
    private static final int CAPTURE_WIDTH = 360;
    private static final int CAPTURE_HEIGHT = 640;

    private final ExecutorService engineThread = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "zego-engine");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean customVideoProcessing;
    private volatile IZegoCustomVideoProcessHandler processHandler;
    private IZegoCustomVideoProcessHandler publishingHandler;

    public static ZegoExpressEngine getEngine() {
        return engine;
    }

    public void enableCustomVideoProcessing(boolean enable, ZegoCustomVideoProcessConfig config) {
        customVideoProcessing = enable;
    }

    public void setCustomVideoProcessHandler(IZegoCustomVideoProcessHandler handler) {
        processHandler = handler;
    }

    /** The texture the handler draws processed frames onto. */
    public SurfaceTexture getCustomVideoProcessOutputSurfaceTexture(int width, int height) {
        SurfaceTexture output = new SurfaceTexture(false);
        output.setDefaultBufferSize(width, height);
        return output;
    }

    public void startPublishingStream(String streamID) {
        onEngineThread(() -> {
            IZegoCustomVideoProcessHandler handler = processHandler;
            if (!customVideoProcessing || handler == null || publishingHandler != null) {
                return;
            }
            publishingHandler = handler;
            handler.onStart(ZegoPublishChannel.MAIN);
            SurfaceTexture input = handler.getCustomVideoProcessInputSurfaceTexture(CAPTURE_WIDTH, CAPTURE_HEIGHT, ZegoPublishChannel.MAIN);
            Surface camera = new Surface(input);
            camera.unlockCanvasAndPost(camera.lockCanvas(null));
            camera.release();
        });
    }

    public void stopPublishingStream() {
        onEngineThread(() -> {
            if (publishingHandler != null) {
                publishingHandler.onStop(ZegoPublishChannel.MAIN);
                publishingHandler = null;
            }
        });
    }

    private void onEngineThread(Runnable work) {
        try {
            engineThread.submit(work).get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
