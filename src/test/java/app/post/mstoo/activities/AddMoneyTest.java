/*
 * Drives AddMoney through Robolectric in two modes: topping up the wallet, and transferring to a
 * post owner. It also covers a coin purchase that runs after a gateway payment. Each test logs in
 * user 1, starts the screen, types an amount and clicks the add button. In every test that first
 * click ends in the "Payment failed" alert, so a paid answer is then fed in by calling
 * onTransactionResponse directly. Outcomes are read from toasts, alerts, the next started intent
 * and a WalletBalance screen opened afterwards.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class AddMoneyTest extends AppTestCase {

    /** Home → menu → WalletBalance → Add Money → AddMoney; Paytm's stand-in answers unpaid. */
    @Test
    public void addMoneyThroughPaytmEndsUnpaid() throws Exception {
        loginAsAsha();
        WalletBalance wallet = fromMenu(startHome(), R.id.tv_wallet_balance, WalletBalance.class);
        wallet.findViewById(R.id.tv_addMoney).performClick();
        final AddMoney add = start(AddMoney.class, nextStarted(wallet));
        assertEquals("Add Money", text(add, R.id.tv_toolbar_title));
        // A plain top-up has no one to pay, so the use-wallet-balance row stays hidden; the
        // transfer tests instead wait for it to become visible.
        assertEquals(View.GONE, add.findViewById(R.id.ll_use_wallet_balance).getVisibility());

        add.findViewById(R.id.cl_addMoney).performClick();
        // Validation runs in order: an empty field is refused first, then zero, and only a
        // positive amount reaches the gateway.
        waitUntil(() -> "Please enter an amount to continue.".equals(snackbar(add)));
        ((EditText) add.findViewById(R.id.et_amount)).setText("0");
        add.findViewById(R.id.cl_addMoney).performClick();
        waitUntil(() -> "Amount can't be zero.".equals(snackbar(add)));

        ((EditText) add.findViewById(R.id.et_amount)).setText("250");
        add.findViewById(R.id.cl_addMoney).performClick();
        // The gateway answers unpaid here, so the failure alert is expected and the loader must
        // already be hidden again.
        waitUntil(() -> "Payment failed. Please try again.".equals(alert(add)));
        assertEquals(View.GONE, add.findViewById(R.id.loader).getVisibility());
        add.onTransactionResponse(paid("TXN-0")); // what a paid Paytm order would answer
        waitUntil(() -> "₹ 250 added to your wallet.".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = nextStarted(add);
        assertEquals(1, next.getIntExtra("SHOW", 0));
        final WalletBalance again = start(WalletBalance.class, next);
        waitUntil(() -> count(again, R.id.rv_history) == 2);
        // The wallet held ₹ 1000, the balance the transfer tests read, so adding 250 gives 1250,
        // and the history grows to two rows.
        assertEquals("1250", text(again, R.id.tv_moneyValue));
    }

    /** Home's feed → Ravi's post → "Transfer money to Ravi Kumar" → AddMoney, from the wallet. */
    @Test
    public void transfersMoneyToThePostOwnerFromTheWallet() throws Exception {
        loginAsAsha();
        Home home = home();
        PostDetails details = open(home, "Canon DSLR camera");
        assertEquals("Transfer money to Ravi Kumar", text(details, R.id.tv_trf_money));
        details.findViewById(R.id.tv_trf_money).performClick();
        final AddMoney add = start(AddMoney.class, nextStarted(details));
        assertEquals("Transfer money", text(add, R.id.tv_toolbar_title));
        assertEquals("Ravi Kumar", text(add, R.id.tv_person_name));
        // The wallet row appears only after the balance request answers, so the test waits before
        // reading ₹ 1000 from it.
        waitUntil(() -> add.findViewById(R.id.ll_use_wallet_balance).getVisibility() == View.VISIBLE);
        assertEquals("₹ 1000", text(add, R.id.tv_available_balance));

        ((CheckBox) add.findViewById(R.id.cb_use_wallet_money)).setChecked(true);
        ((EditText) add.findViewById(R.id.et_amount)).setText("300");
        // With the box ticked and 300 no more than 1000, the whole amount can come from the
        // wallet, so the label offers wallet money and no gateway step follows.
        assertEquals("Proceed with wallet money", text(add, R.id.tv_addMoney));
        add.findViewById(R.id.cl_addMoney).performClick();
        waitUntil(() -> "₹ 300 transferred to Ravi Kumar.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Home.class.getName(), nextStarted(add).getComponent().getClassName());

        final WalletBalance wallet = start(WalletBalance.class, new Intent().putExtra("SHOW", 1));
        waitUntil(() -> count(wallet, R.id.rv_history) == 2);
        // 1000 − 300 = 700, and the newest history entry is listed first at index 0.
        assertEquals("700", text(wallet, R.id.tv_moneyValue));
        row(wallet, R.id.rv_history, 0, R.id.tv_purpose).performClick();
        assertEquals("Money transferred to Ravi Kumar", text(wallet, R.id.tv_purpose));
    }

    /** More than the wallet holds: the label turns to Paytm, and only the shortfall goes to Paytm. */
    @Test
    public void transferBeyondTheWalletGoesToPaytm() throws Exception {
        loginAsAsha();
        final AddMoney add = transferToRavi();
        ((EditText) add.findViewById(R.id.et_amount)).setText("1500");
        ((CheckBox) add.findViewById(R.id.cb_use_wallet_money)).setChecked(true);
        // The label is recomputed on each change of amount or box: 1500 > 1000 needs the gateway,
        // 900 ≤ 1000 stays in the wallet, then 1500 again for the click.
        assertEquals("Proceed with Paytm", text(add, R.id.tv_addMoney));
        ((EditText) add.findViewById(R.id.et_amount)).setText("900");
        assertEquals("Proceed with wallet money", text(add, R.id.tv_addMoney));
        ((EditText) add.findViewById(R.id.et_amount)).setText("1500");
        add.findViewById(R.id.cl_addMoney).performClick();
        waitUntil(() -> "Payment failed. Please try again.".equals(alert(add)));
        // While the payment has failed, no screen is started.
        assertNull(nextStarted(add));

        add.onTransactionResponse(paid("TXN-2")); // paid: the ₹ 500 shortfall is added, then ₹ 1500 sent
        waitUntil(() -> "₹ 1500 transferred to Ravi Kumar.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Home.class.getName(), nextStarted(add).getComponent().getClassName());
        final WalletBalance wallet = start(WalletBalance.class, new Intent().putExtra("SHOW", 1));
        waitUntil(() -> count(wallet, R.id.rv_history) == 3);
        // 1000 + 500 − 1500 = 0, and the history gains two rows, one for the top-up and one for
        // the transfer, giving three.
        assertEquals("0", text(wallet, R.id.tv_moneyValue));
    }

    /** A transfer that fails is told: the server's refusal, and an add-money request lost after a paid order. */
    @Test
    public void refusedOrLostTransferIsShown() throws Exception {
        loginAsAsha();
        final AddMoney add = transferToRavi();
        // Through the backend, the wallet drops from 1000 to 30 while the screen still shows the
        // old balance, so the server refuses the 300 below.
        backend("paytmTransfer", "user_id", "1", "amount", "970"); // spent elsewhere meanwhile
        ((CheckBox) add.findViewById(R.id.cb_use_wallet_money)).setChecked(true);
        ((EditText) add.findViewById(R.id.et_amount)).setText("300");
        add.findViewById(R.id.cl_addMoney).performClick();
        waitUntil(() -> "You don't have enough money in your wallet.".equals(alert(add)));

        ((EditText) add.findViewById(R.id.et_amount)).setText("1500");
        add.findViewById(R.id.cl_addMoney).performClick();
        waitUntil(() -> "Payment failed. Please try again.".equals(alert(add)));
        // Stopping the server after the failed first try makes the add-money call after the paid
        // answer fail; that must show the generic alert and clear the loader.
        server.stop();
        add.onTransactionResponse(paid("TXN-3")); // paid, but the server can't be reached
        waitUntil(() -> "Something went wrong. Please try after some time.".equals(alert(add)));
        assertEquals(View.GONE, visibility(add, R.id.loader));
        assertNull(nextStarted(add));
    }

    /** After a paid order for coins, the loader stays while the purchase that follows runs. */
    @Test
    public void loaderStaysUntilTheChainedPurchaseAnswers() throws Exception {
        loginAsAsha();
        // A purchase of 500 coins for ₹ 45, of which ₹ 15 must come from the gateway: the paid
        // answer first adds ₹ 15, then buys the coins.
        final AddMoney add = start(AddMoney.class, new Intent().putExtra("from", "PURCHASE_COINS")
                .putExtra("COINS", "500").putExtra("AMOUNT", "45").putExtra("MONEY_TO_ADD_FROM_ACCOUNT", "15"));
        add.findViewById(R.id.cl_addMoney).performClick();
        waitUntil(() -> "Payment failed. Please try again.".equals(alert(add)));
        // Pauses the server once TXN-5 is stored, so the check below sees the state between the
        // top-up and the purchase.
        CountDownLatch release = holdAfterPayment("TXN-5");
        try {
            add.onTransactionResponse(paid("TXN-5"));
            waitUntil(() -> "₹ 15 added to your wallet.".equals(toast()));
            assertEquals(View.VISIBLE, visibility(add, R.id.loader)); // the purchase is under way
        } finally {
            // Released in finally, so a failed assertion never leaves the holder thread blocking
            // the server for its full ten seconds.
            release.countDown();
        }
        waitUntil(() -> "500 coins added to your wallet.".equals(toast()));
        assertEquals(View.GONE, visibility(add, R.id.loader));
    }

    /** Once the stand-in has taken the payment, it answers nothing more until released. */
    private CountDownLatch holdAfterPayment(String txnId) throws Exception {
        // Reflection reads the server's private store and its set of payment ids; the store object
        // itself serves as the lock.
        Object store = field(server, "store");
        Set<?> payments = (Set<?>) field(store, "payments");
        CountDownLatch release = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            try {
                // Polls every 5 ms; once the id is present it waits on the latch while holding the
                // store's monitor, so server code synchronizing on store stalls until countDown or
                // the ten-second timeout.
                while (true) {
                    synchronized (store) {
                        if (payments.contains(txnId)) {
                            release.await(10, TimeUnit.SECONDS);
                            return;
                        }
                    }
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                // the test has ended
            }
        });
        // As a daemon, a thread still waiting cannot keep the test JVM alive.
        holder.setDaemon(true);
        holder.start();
        return release;
    }

    /** AddMoney for a transfer to Ravi, once the wallet balance has loaded. */
    private static AddMoney transferToRavi() throws Exception {
        final AddMoney add = start(AddMoney.class, new Intent().putExtra("from", "TRANSFER_MONEY")
                .putExtra("id", "2").putExtra("name", "Ravi Kumar").putExtra("image", ""));
        // The wallet option and its label depend on the loaded balance, so callers get the screen
        // only after it shows.
        waitUntil(() -> add.findViewById(R.id.ll_use_wallet_balance).getVisibility() == View.VISIBLE);
        return add;
    }
}
