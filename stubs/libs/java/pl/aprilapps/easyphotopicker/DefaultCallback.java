/*
 * Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves. What
 * handleActivityResult reports: the picked files, or the error that stopped the pick.
 */
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }
}
