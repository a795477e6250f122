/*
 * Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves. Opens the
 * camera or the gallery, and turns their result into a File in the app's cache dir.
 *
 * The camera writes through a FileProvider with the authority <package name>.easyimage, which the
 * manifest declares with a paths resource that holds <cache-path name="easyimage" path="EasyImage/"/>.
 * The camera file and the caller's type are kept in a private SharedPreferences file, so they
 * outlive the app's process while the camera is open.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

public class EasyImage {

    public static final int REQ_TAKE_PICTURE = 7451;
    public static final int REQ_PICK_PICTURE = 7452;

    public enum ImageSource {
        GALLERY, CAMERA, DOCUMENTS
    }

    public static void openCamera(Activity activity, int type) {
        File file = newCacheFile(activity, "jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".easyimage", file);
        prefs(activity).edit().putString("camera_file", file.getPath()).putInt("type", type).commit();
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQ_TAKE_PICTURE);
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt("type", type).commit();
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE), REQ_PICK_PICTURE);
    }

    /**
     * Only its own request codes are handled. A cancelled camera leaves no file behind.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if (requestCode != REQ_TAKE_PICTURE && requestCode != REQ_PICK_PICTURE)
            return;
        ImageSource source = requestCode == REQ_TAKE_PICTURE ? ImageSource.CAMERA : ImageSource.GALLERY;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt("type", 0);
        File cameraFile = new File(prefs.getString("camera_file", ""));
        if (resultCode != Activity.RESULT_OK) {
            if (source == ImageSource.CAMERA)
                cameraFile.delete();
            return;
        }
        try {
            File file;
            if (source == ImageSource.CAMERA) {
                file = cameraFile;
                if (file.length() == 0)
                    throw new IOException("The camera returned no picture");
            } else {
                if (data == null || data.getData() == null)
                    throw new IOException("The gallery returned no picture");
                file = copyToCache(activity, data.getData());
            }
            callback.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (IOException e) {
            callback.onImagePickerError(e, source, type);
        }
    }

    private static File copyToCache(Activity activity, Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = newCacheFile(activity, extension == null ? "jpg" : extension);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                throw new IOException("Cannot read " + uri);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
        return file;
    }

    private static File newCacheFile(Context context, String extension) {
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        return new File(dir, UUID.randomUUID() + "." + extension);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }
}
