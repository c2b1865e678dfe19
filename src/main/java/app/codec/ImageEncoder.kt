/*
 * Contract for encoders that take a string or a byte buffer with size, color, offset, flag and
 * pair-size arguments, write to a nullable OutputStream, and supply through getId the key
 * HandlerRegistry files them under.
 */
package app.codec

import android.content.Context
import java.io.IOException
import java.io.OutputStream

interface ImageEncoder {
    @Throws(IOException::class)
    fun encodeString(context: Context, text: String, output: OutputStream?, width: Int, height: Int, color: Int, offsetX: Int, flag: Boolean, offsetY: Int, pairSize: Int)
    @Throws(IOException::class)
    fun encodeBytes(context: Context, buffer: ByteArray, output: OutputStream?, width: Int, height: Int, color: Int, offsetY: Int, flag: Boolean, pairSize: Int)
    fun getId(): Int
}
