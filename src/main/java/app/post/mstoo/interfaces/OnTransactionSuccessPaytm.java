/*
 * Callback that receives a successful transaction's response as a Bundle.
 */
package app.post.mstoo.interfaces;

import android.os.Bundle;

public interface OnTransactionSuccessPaytm {
    void onTransactionSuccess(Bundle inResponse);
}
