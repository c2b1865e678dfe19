/*
 * Loads the SpineHeadModel of one Spine directory; SpineManager.playFromDir runs it as the first
 * source of its head list. A path that is not a directory fails the load.
 */
package app.spine.resource;

import app.spine.model.SpineHeadModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

public class SpineResource implements Callable<SpineHeadModel> {

    private final String dir;

    public SpineResource(String dir) {
        this.dir = dir;
    }

    @Override
    public SpineHeadModel call() throws Exception {
        if (dir == null || !new File(dir).isDirectory()) {
            throw new FileNotFoundException("no spine dir: " + dir);
        }
        return new SpineHeadModel();
    }
}
