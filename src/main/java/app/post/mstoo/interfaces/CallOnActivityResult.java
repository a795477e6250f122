/*
 * Callback that passes on an activity result together with a string label.
 */
package app.post.mstoo.interfaces;

import android.content.Intent;

public interface CallOnActivityResult {
    void onImageResult(int requestCode,int resultCode,Intent data,String fromWhere);
}
