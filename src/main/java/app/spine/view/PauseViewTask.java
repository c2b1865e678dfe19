/*
 * Queues pauseView on the view's GL thread, so the pause follows earlier queued GL events. Nothing
 * happens when the view has no texture view.
 */
package app.spine.view;

public final class PauseViewTask implements Runnable {

    public final SpineView spineView;

    public PauseViewTask(SpineView spineView) {
        this.spineView = spineView;
    }

    @Override
    public final void run() {
        this.spineView.runOnGLThread(new Runnable() {
            @Override
            public final void run() {
                PauseViewTask.this.spineView.pauseView();
            }
        });
    }
}
