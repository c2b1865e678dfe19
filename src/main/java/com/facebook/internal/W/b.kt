/*
 * Computes a Base64 SHA-1 hash of each signing certificate of the calling app's own package and
 * joins them with colons. It returns an empty string when the package or the SHA1 algorithm can't
 * be found.
 */
package com.facebook.internal.W

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object b {
  @JvmStatic
  fun a(ctx: Context): String {
    try {
      val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
      val signatures = info.signatures
      val keyHash = StringBuilder()
      val digest = MessageDigest.getInstance("SHA1")
      for (signature in signatures!!) {
        digest.update(signature.toByteArray())
        val keyString = digest.digest()
        // add a separator here to separate the hash of different signatures.
        keyHash.append(android.util.Base64.encodeToString(keyString, android.util.Base64.DEFAULT))
            .append(":")
      }
      // Removes the colon after the last hash. The length check keeps an app with no signatures
      // from calling setLength with -1.
      if (keyHash.length > 0) {
        keyHash.setLength(keyHash.length - 1)
      }
      return keyHash.toString()
    } catch (e: PackageManager.NameNotFoundException) {
      return ""
    } catch (e: NoSuchAlgorithmException) {
      return ""
    }
  }
}
