/*
 * Runs Spine animation requests one at a time on a single SpineView that draws into a Flutter
 * texture. runAnim enqueues a request, and outQueue starts the next one only when nothing is
 * playing. The view's completion callback, onPlayComplete, clears the playing flag, notifies the
 * external callback and pulls the next request. When the queue runs dry, stopAll has nothing to
 * clear, as the view paused itself at the completion; release makes later requests and completions
 * no-ops.
 */
package app.spine.loader;

import android.content.Context;
import android.util.Log;

import app.spine.view.PauseViewTask;
import app.spine.view.PostEventTask;
import app.spine.view.SpineView;

import io.flutter.view.TextureRegistry;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import rx.functions.Action1;

import org.cocos2dx.iklib.SpineHeadEntity;

public class SpinePlayer {

    /**
     * True from the start of a request until onPlayComplete or stopAll; it keeps two animations
     * from running at once.
     */
    private boolean playing;
    /**
     * Set only by release and never reset; every entry point checks it.
     */
    private boolean released;

    /**
     * Pending requests in arrival order, taken one at a time by outQueue.
     */
    private final Queue<PlayRequest> queue = new ArrayDeque<>();
    private TextureRegistry.SurfaceTextureEntry textureEntry;

    private Action1<String> callback;
    private SpineView cocosView;

    public SpinePlayer(Context context, TextureRegistry.SurfaceTextureEntry entry) {
        this.textureEntry = entry;
        cocosView = new SpineView(context, textureEntry);
        // Completions from the view come back through onPlayComplete, which drives the queue.
        cocosView.setAnimCallback(this::onPlayComplete);
        if (cocosView != null) {
            Log.i("SpineView", "Cocos2dxView prepare ");
            // The view is resumed on its GL thread before any animation is run.
            cocosView.runOnGLThread(cocosView::resumeView);
        }

        // start draining the queue after a delay
        cocosView.handler.postDelayed(() -> {
            // After two seconds the queue is drained once; the null check skips this when release
            // has already cleared the view.
            if (cocosView != null) {
                outQueue();
            }
        }, 2 * 1000);
    }

    private void outQueue() {
        Log.i("Spine", "outQueue called. ");
        // After release the view is null, so this early return is what keeps the dequeue from
        // touching it.
        if (released) return;
        if (playing) {
            Log.i("Spine", "outQueue isPlaying. return ");
            return;
        }
        Log.i("Spine", "outQueue size :" + queue.size());
        PlayRequest request = queue.poll();
        if (request == null) {
            // An empty queue means the last animation has finished; the view paused itself then,
            // so stopAll only empties the queue.
            stopAll();
        } else {
            Log.i("Spine", "outQueue startPlay path=" + request.path);
            playing = true;
            SpineView view = cocosView;
            Log.i("SpineView", "Cocos2dxView runAnim ");
            // The animation runs on the GL thread, and the lambda captures request, so the path
            // and heads are the ones dequeued here.
            view.runOnGLThread(() -> view.resumeWithEvent(request.path, request.headEntities));
        }
    }

    public void onPlayComplete(String path) {
        Log.i("Spine", "onPlayComplete. isReleased:" + released);
        // The flag is cleared even after release, but no callback or dequeue follows.
        playing = false;
        if (released) {
            return;
        }
        // Error completions from SpineManager.notifyError arrive here too, with a path such as
        // "err1".
        if (callback != null) {
            callback.call(path);
        }
        outQueue();
    }

    public void release() {
        Log.i("Spine", "JAVA Spine release called.");
        released = true;
        if (cocosView != null) {
            // The callback is detached before the view exits, so a late completion cannot re-enter
            // this player.
            cocosView.setAnimCallback(null);
            cocosView.exitView();
            cocosView = null;
        }
    }

    public void runAnim(String path, List<SpineHeadEntity> headEntities) {
        Log.i("Spine", "runAnim called. path:" + path);
        if (released) {
            Log.i("Spine", "runAnim isReleased, return ");
            return;
        }
        queue.add(new PlayRequest(path, headEntities));
        outQueue();
    }

    public void setCallback(Action1<String> callback) {
        this.callback = callback;
    }

    public void stopAll() {
        Log.i("Spine", "stopAim size :" + queue.size());
        queue.clear();
        // Clearing and pausing are needed only while an animation runs. The pause is posted on the
        // view's handler 200 ms after the clear.
        if (playing && cocosView != null) {
            SpineView view = cocosView;
            Log.i("SpineView", "Cocos2dxView clearCurAnim ");
            view.runOnGLThread(PostEventTask.INSTANCE);
            view.handler.postDelayed(new PauseViewTask(view), 200L);
        }
        // Cleared last so the next runAnim can start at once.
        playing = false;
    }

    private static class PlayRequest {
        public String path;
        public List<SpineHeadEntity> headEntities;

        public PlayRequest(String path, List<SpineHeadEntity> headEntities) {
            this.path = path;
            this.headEntities = headEntities;
        }
    }
}
