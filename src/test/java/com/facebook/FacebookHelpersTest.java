/*
 * Checks, under Robolectric, the GraphRequest that a.a builds for file, content and web image Uris
 * and the string b.a returns for the app's package, against values the test computes itself.
 * Signatures are planted in the shadow package manager so the expected hash string can be rebuilt
 * with MessageDigest and Base64.
 */
package com.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.facebook.internal.W.b;
import com.facebook.share.a.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFileImageIsPostedAsAStagingResource() throws Exception {
        // Three known bytes in the cache dir give a file Uri, and reading them back through the
        // descriptor proves the request carries the real file.
        File image = new File(context.getCacheDir(), "i.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        GraphRequest request = a.a(null, Uri.fromFile(image), null);
        assertEquals(HttpMethod.POST, request.getHttpMethod());
        assertEquals("me/staging_resources", request.getGraphPath());
        GraphRequest.ParcelableResourceWithMimeType<?> file = request.getParameters().getParcelable("file");
        ParcelFileDescriptor fd = (ParcelFileDescriptor) file.getResource();
        assertEquals(3, new FileInputStream(fd.getFileDescriptor()).readAllBytes().length);
    }

    @Test
    public void aContentImageCarriesItsUriAndOtherSchemesThrow() throws Exception {
        // A content Uri is expected to pass through as the very same object, while an https Uri is
        // refused with FacebookException.
        Uri uri = Uri.parse("content://media/images/1");
        GraphRequest.ParcelableResourceWithMimeType<?> file =
                a.a(null, uri, null).getParameters().getParcelable("file");
        assertSame(uri, file.getResource());
        assertThrows(FacebookException.class, () -> a.a(null, Uri.parse("https://x/i.png"), null));
    }

    @Test
    public void theKeyHashJoinsEachSignaturesHash() throws Exception {
        // Two one-byte signatures, so the expected value is their two hashes joined by a colon.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1}), new Signature(new byte[]{2})};
        assertEquals(hash(1) + ":" + hash(2), b.a(context));
        // A package name the package manager does not know is expected to give the empty string
        // instead of an exception.
        assertEquals("", b.a(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        }));
    }

    /**
     * Base64 of the SHA-1 digest of the single byte, with a newline appended to match the expected
     * format.
     */
    private static String hash(int b) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[]{(byte) b})) + "\n";
    }
}
