/*
 * Keeps ImageEncoder instances in a SparseArray keyed by their getId value; getHandler returns
 * null for ids never registered.
 */
package app.handlers

import android.util.SparseArray
import app.codec.ImageEncoder

object HandlerRegistry {
    private val handlers = SparseArray<ImageEncoder>()
    @JvmStatic
    fun getHandler(id: Int): ImageEncoder? {
        return handlers[id]
    }
    @JvmStatic
    fun register(handler: ImageEncoder) {
        handlers.append(handler.getId(), handler)
    }
}
