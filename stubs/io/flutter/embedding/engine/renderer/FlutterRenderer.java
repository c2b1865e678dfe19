/*
 * Stand-in for Flutter's FlutterRenderer (the Flutter embedding is not served): it makes real
 * SurfaceTextures, each under the next id.
 */
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

import java.util.concurrent.atomic.AtomicLong;

public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextTextureId = new AtomicLong(0L);

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        SurfaceTexture surfaceTexture = new SurfaceTexture(false);
        long id = nextTextureId.getAndIncrement();
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return surfaceTexture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                surfaceTexture.release();
            }
        };
    }
}
