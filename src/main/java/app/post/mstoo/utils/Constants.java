package app.post.mstoo.utils;

import android.graphics.Bitmap;

import app.post.mstoo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values shared between screens, and the wallet history texts.
 */
public class Constants {

    /**
     * The cropped photo that CropImage leaves for the screen that started it.
     */
    public static Bitmap Photo;

    /**
     * The open post's postOrderId, set by PostDetails and read by PostOptions.
     */
    public static int POST_OPTION_CHANGED_FOR_MY_PARTICULAR_POST_OR_NOT = 0;

    public static ArrayList<File> itemFileList = new ArrayList<>();
    public static ArrayList<Bitmap> itemBitmapList = new ArrayList<>();

    /**
     * 0 for a credit, 1 for a debit; the row reads amount + this + " your wallet".
     */
    public static final List<String> TRANSACTION_TYPE = Arrays.asList("added to", "deducted from");

    /**
     * Indexed by txn_task_type.
     */
    public static final List<Integer> TRANSACTION_ICON = Arrays.asList(
            R.drawable.ic_txn_0, R.drawable.ic_txn_1, R.drawable.ic_txn_2, R.drawable.ic_txn_3,
            R.drawable.ic_txn_4, R.drawable.ic_txn_5, R.drawable.ic_txn_6, R.drawable.ic_txn_7,
            R.drawable.ic_txn_8, R.drawable.ic_txn_9, R.drawable.ic_txn_10, R.drawable.ic_txn_11);

    /**
     * Indexed by txn_task_type. Credits are 0, 1, 4, 5, 6, 7 and 11; debits 2, 3, 8, 9 and 10.
     * Types 1, 3, 7 and 11 are followed by the other user's name.
     */
    public static final List<String> TRANSACTION_TASK = Arrays.asList(
            "Money added through Paytm",            // 0  money credit (addmoney)
            "Money received from",                  // 1  money credit (fundtransfer) + sender
            "Withdrawn to Paytm",                   // 2  money debit (paytmTransfer)
            "Money transferred to",                 // 3  money debit (fundtransfer) + receiver
            "Coins purchased",                      // 4  coins credit (purchasecoin)
            "Coins earned by watching a video",     // 5  coins credit (watchvideoad)
            "Coins granted",                        // 6  coins credit
            "Referral bonus for inviting",          // 7  coins credit + the user who joined
            "Coins spent on a featured post",       // 8  coins debit (updatepostoption, post order)
            "Coins spent on notifying nearby users", // 9  coins debit (updatepostoption, notify users)
            "Paid for coins",                       // 10 money debit (purchasecoin)
            "Referral bonus for joining through");  // 11 coins credit + the user who invited
}
