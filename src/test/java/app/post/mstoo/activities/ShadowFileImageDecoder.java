package app.post.mstoo.activities;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric 4.18 shadows ImageDecoder's file-descriptor source only in its pre-Android 14 form,
 * so an ImageView given a file Uri (AddPost's picked photos) fails to measure on SDK 35. This reads
 * the file and decodes its bytes as Robolectric does for byte arrays.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source src) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        byte[] data = out.toByteArray();
        return ShadowImageDecoder.nCreate(data, 0, data.length, preferAnimation, src);
    }
}
