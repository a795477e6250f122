/*
 * Checks the wallet screen's two tabs, coins and money, against the fixture backend. It covers the
 * balances, the coin history paged ten at a time, the single money entry, and the withdrawal with
 * its confirmation dialogs. The SHOW extra picks the tab the screen opens on: 0 is coins and 1 is
 * money, as these tests use them. A refusal shows up in one of two ways. It is a snackbar when the
 * screen itself finds no money to withdraw, and an alert when the server refuses a withdrawal the
 * screen allowed.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

public class WalletBalanceTest extends AppTestCase {

    /** Home → menu → WalletBalance: balances, paged coin history, money history, withdraw. */
    @Test
    public void showsBalancesAndHistoryAndWithdrawsToPaytm() throws Exception {
        loginAsAsha();
        for (int i = 0; i < 11; i++)
            backend("watchvideoad", "user_id", "1"); // 12 coin entries: two pages
        final WalletBalance wallet = fromMenu(startHome(), R.id.tv_wallet_balance, WalletBalance.class);
        waitUntil(() -> count(wallet, R.id.rv_history) > 0);
        assertEquals("310", text(wallet, R.id.tv_coinValue));
        assertEquals("1000", text(wallet, R.id.tv_moneyValue));
        assertEquals(10, count(wallet, R.id.rv_history));
        row(wallet.findViewById(R.id.rv_history), 9); // scrolled to the end: the next page
        waitUntil(() -> count(wallet, R.id.rv_history) == 12);
        // The second page brings only two rows, fewer than ten, so the footer stays hidden and no
        // further page is loaded.
        assertEquals(View.GONE, wallet.findViewById(R.id.layout_loadMore).getVisibility());

        // Switching to the money tab replaces the coin list with the money history, which has one
        // entry.
        wallet.findViewById(R.id.rb_money).performClick();
        waitUntil(() -> count(wallet, R.id.rv_history) == 1);
        row(wallet, R.id.rv_history, 0, R.id.tv_purpose).performClick();
        assertEquals("Money added through Paytm", text(wallet, R.id.tv_purpose));

        // Tapping the money value opens a notice about the admin share; yes closes it before the
        // withdrawal is started.
        wallet.findViewById(R.id.tv_moneyValue).performClick();
        waitUntil(() -> "Approx 10% of this amount belongs to the admin.".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        // The confirmation ends with the fee notice. Confirming withdraws the whole 1000, after
        // which the balance reads 0 and the withdrawal is the first of two money rows.
        wallet.findViewById(R.id.tv_withdrawMoney).performClick();
        waitUntil(() -> dialogText() != null && dialogText().endsWith(
                "Approx 10% of the total money will be deducted as the admin fee."));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitUntil(() -> text(wallet, R.id.tv_moneyValue).equals("0"));
        assertEquals(2, count(wallet, R.id.rv_history));
        row(wallet, R.id.rv_history, 0, R.id.tv_purpose).performClick();
        assertEquals("Withdrawn to Paytm", text(wallet, R.id.tv_purpose));
        assertTrue(text(wallet, R.id.tv_coins_spent).startsWith("₹ 1000 deducted from"));

        // With the balance now 0, the screen refuses a second withdrawal itself through a snackbar
        // rather than sending it.
        wallet.findViewById(R.id.tv_withdrawMoney).performClick();
        waitUntil(() -> "You don't have enough money to withdraw.".equals(snackbar(wallet)));
    }

    /** A new user's empty history shows the empty panel; a withdrawal the server refuses is shown. */
    @Test
    public void emptyHistoryAndRefusedWithdrawal() throws Exception {
        // Registers a new user on the backend and saves it locally as user id 3, so neither tab
        // has any history.
        backend("signup", "name", "Meera", "phone", "9000000001", "password", "pw", "country_code", "91");
        new SharedPref(RuntimeEnvironment.getApplication()).saveUserData("3", "Meera", "", "", "9000000001", "91", true, false);
        final WalletBalance fresh = start(WalletBalance.class, new Intent().putExtra("SHOW", 0));
        waitUntil(() -> fresh.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("You don't have coins in your wallet.", text(fresh, R.id.tv_data));
        assertEquals("0", text(fresh, R.id.tv_coinValue));
        fresh.findViewById(R.id.rb_money).performClick();
        waitUntil(() -> "You don't have money in your wallet.".equals(text(fresh, R.id.tv_data)));

        loginAsAsha();
        final WalletBalance wallet = start(WalletBalance.class, new Intent().putExtra("SHOW", 1));
        waitUntil(() -> text(wallet, R.id.tv_moneyValue).equals("1000"));
        // The money is spent on the server after the screen showed 1000, so the local check still
        // passes. The server's refusal then comes as an alert, and the shown balance is left
        // unchanged.
        backend("purchasecoin", "user_id", "1", "amount", "80", "coin", "1000"); // spent elsewhere meanwhile
        wallet.findViewById(R.id.tv_withdrawMoney).performClick();
        waitUntil(() -> dialogText() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitUntil(() -> "You don't have enough money to withdraw.".equals(alert(wallet)));
        assertEquals("1000", text(wallet, R.id.tv_moneyValue));
    }

    /** Offline on the money tab: the retry panel shows, and retry reloads the money history. */
    @Test
    public void retryReloadsTheOpenTab() throws Exception {
        loginAsAsha();
        // Going offline before the start makes the money tab open on the retry panel at once.
        online(false);
        final WalletBalance wallet = start(WalletBalance.class, new Intent().putExtra("SHOW", 1));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.no_internet).getVisibility());

        online(true);
        // Retry reloads the tab that is open, money here, so the list shows the single money entry
        // and not coins.
        wallet.findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> count(wallet, R.id.rv_history) == 1);
        assertEquals(View.GONE, wallet.findViewById(R.id.no_internet).getVisibility());
        row(wallet, R.id.rv_history, 0, R.id.tv_purpose).performClick();
        assertEquals("Money added through Paytm", text(wallet, R.id.tv_purpose));
    }

    /** Offline, the balance never loads: withdraw says there is nothing to withdraw. */
    @Test
    public void withdrawBeforeTheBalanceLoads() throws Exception {
        loginAsAsha();
        online(false);
        // No balance is ever fetched, so the local check refuses the withdrawal through the
        // snackbar.
        final WalletBalance wallet = start(WalletBalance.class, new Intent().putExtra("SHOW", 1));
        wallet.findViewById(R.id.tv_withdrawMoney).performClick();
        waitUntil(() -> "You don't have enough money to withdraw.".equals(snackbar(wallet)));
    }
}
