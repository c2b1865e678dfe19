package com.facebook.share.a

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import java.io.File
import java.io.FileNotFoundException

object a {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun a(
        accessToken: AccessToken?,
        imageUri: Uri,
        callback: GraphRequest.Callback?,
    ): GraphRequest {
        val method: HttpMethod = HttpMethod.POST
        val path = imageUri.path
        val request: GraphRequest
        // A file Uri with a null path fails this test and the content test too, so it ends in the
        // FacebookException.
        if ("file".equals(imageUri.getScheme(), ignoreCase = true) && path != null) {
            // Throws FileNotFoundException when the path can't be opened, which is why the method
            // declares it.
            val fd: ParcelFileDescriptor =
                ParcelFileDescriptor.open(
                    File(path),
                    ParcelFileDescriptor.MODE_READ_ONLY,
                )
            val attachment: GraphRequest.ParcelableResourceWithMimeType<ParcelFileDescriptor> =
                GraphRequest.ParcelableResourceWithMimeType(fd, "image/png")
            val parameters: Bundle = Bundle(1)
            parameters.putParcelable("file", attachment)
            request = GraphRequest(accessToken, "me/staging_resources", parameters, method, callback)
        } else if ("content".equals(imageUri.getScheme(), ignoreCase = true)) {
            val attachment: GraphRequest.ParcelableResourceWithMimeType<Uri> =
                GraphRequest.ParcelableResourceWithMimeType(imageUri, "image/png")
            val parameters: Bundle = Bundle(1)
            parameters.putParcelable("file", attachment)
            request = GraphRequest(accessToken, "me/staging_resources", parameters, method, callback)
        } else {
            throw FacebookException("The image Uri must be either a file:// or content:// Uri")
        }
        return request
    }
}
