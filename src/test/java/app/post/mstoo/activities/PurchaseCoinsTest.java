/*
 * Robolectric tests of PurchaseCoins: buying a coin pack with wallet money, topping up through
 * AddMoney when money is short, going back to PostOptions for a post, and showing the server's
 * refusal. Each test waits for the three packs to load, picks one by clicking its row's ll_parent,
 * presses btn_purchase and follows the started intent. Balances are read afterwards on a freshly
 * started WalletBalance.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class PurchaseCoinsTest extends AppTestCase {

    /** Home → menu → WalletBalance → Add Coins → PurchaseCoins, paid from the wallet. */
    @Test
    public void buysCoinsFromTheWallet() throws Exception {
        loginAsAsha();
        final WalletBalance wallet = fromMenu(startHome(), R.id.tv_wallet_balance, WalletBalance.class);
        // The seeded wallet holds 200 coins and, as the later figures show, 1000 in money.
        waitUntil(() -> text(wallet, R.id.tv_coinValue).equals("200"));
        wallet.findViewById(R.id.tv_addCoins).performClick();
        final PurchaseCoins coins = start(PurchaseCoins.class, nextStarted(wallet));
        waitUntil(() -> count(coins, R.id.rv_coins_listing) == 3);

        coins.findViewById(R.id.btn_purchase).performClick();
        // Pressing purchase with no pack chosen only shows a snackbar.
        waitUntil(() -> "Please select coins to buy.".equals(snackbar(coins)));

        row(coins, R.id.rv_coins_listing, 1, R.id.ll_parent).performClick(); // 500 coins for ₹ 45
        coins.findViewById(R.id.btn_purchase).performClick();
        waitUntil(() -> "500 coins added to your wallet.".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = nextStarted(coins);
        assertEquals(WalletBalance.class.getName(), next.getComponent().getClassName());
        final WalletBalance after = start(WalletBalance.class, next);
        waitUntil(() -> text(after, R.id.tv_coinValue).equals("700"));
        // Buying 500 coins for 45 takes coins from 200 to 700 and money from 1000 to 955, leaving
        // two history entries.
        assertEquals("955", text(after, R.id.tv_moneyValue));
        assertEquals(2, count(after, R.id.rv_history));
    }

    /** Too little money: AddMoney opens for the difference, and Paytm's unpaid answer is shown. */
    @Test
    public void shortOfMoneyPaysTheDifferenceThroughAddMoney() throws Exception {
        loginAsAsha();
        backend("paytmTransfer", "user_id", "1", "amount", "970"); // ₹ 30 left
        final PurchaseCoins coins = start(PurchaseCoins.class, new Intent());
        waitUntil(() -> count(coins, R.id.rv_coins_listing) == 3);
        row(coins, R.id.rv_coins_listing, 1, R.id.ll_parent).performClick();
        coins.findViewById(R.id.btn_purchase).performClick();
        Intent next = nextStarted(coins);
        // With 30 in the wallet the 45 pack cannot be paid, so AddMoney opens instead of a
        // purchase.
        assertEquals(AddMoney.class.getName(), next.getComponent().getClassName());

        final AddMoney add = start(AddMoney.class, next);
        assertEquals("Add Money", text(add, R.id.tv_toolbar_title));
        assertEquals("₹ 45", text(add, R.id.tv_total_cost));
        assertEquals("₹ 30", text(add, R.id.tv_total_money_available));
        // The amount is prefilled with the shortfall: a cost of 45 minus 30 available gives 15.
        assertEquals("15", text(add, R.id.et_amount));
        add.findViewById(R.id.cl_addMoney).performClick();
        // This first payment attempt comes back unpaid, so an alert shows, the loader is hidden
        // and no screen starts.
        waitUntil(() -> "Payment failed. Please try again.".equals(alert(add)));
        assertEquals(android.view.View.GONE, add.findViewById(R.id.loader).getVisibility());
        assertNull(nextStarted(add));

        add.onTransactionResponse(paid("TXN-1")); // what a paid Paytm order would answer
        waitUntil(() -> "500 coins added to your wallet.".equals(ShadowToast.getTextOfLatestToast()));
        // After a paid answer the 15 is added and the purchase completes: coins reach 700, and 30
        // plus 15 minus 45 leaves 0 money.
        final WalletBalance wallet = start(WalletBalance.class, nextStarted(add));
        waitUntil(() -> text(wallet, R.id.tv_coinValue).equals("700"));
        assertEquals("0", text(wallet, R.id.tv_moneyValue));
    }

    /** Opened from PricePopup for a post: after buying, PostOptions opens again for that post. */
    @Test
    public void purchaseForAPostReturnsToPostOptions() throws Exception {
        loginAsAsha();
        final PurchaseCoins coins = start(PurchaseCoins.class, new Intent()
                .putExtra("GO_TO", "post_options").putExtra("POST_ID", "1"));
        waitUntil(() -> count(coins, R.id.rv_coins_listing) == 3);
        row(coins, R.id.rv_coins_listing, 0, R.id.ll_parent).performClick(); // 100 coins for ₹ 10
        coins.findViewById(R.id.btn_purchase).performClick();
        waitUntil(() -> "100 coins added to your wallet.".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = nextStarted(coins);
        assertEquals(PostOptions.class.getName(), next.getComponent().getClassName());
        // With GO_TO set to post_options, a finished purchase reopens PostOptions with the same
        // POST_ID.
        assertEquals("1", next.getStringExtra("POST_ID"));
    }

    /** The server refuses the purchase (the money was spent meanwhile): its reason is shown. */
    @Test
    public void refusedPurchaseIsShown() throws Exception {
        loginAsAsha();
        final PurchaseCoins coins = start(PurchaseCoins.class, new Intent());
        waitUntil(() -> count(coins, R.id.rv_coins_listing) == 3);
        // The money is taken only after the screen has loaded, so the purchase is sent and the
        // server refuses it.
        backend("paytmTransfer", "user_id", "1", "amount", "970"); // ₹ 30 left
        row(coins, R.id.rv_coins_listing, 1, R.id.ll_parent).performClick();
        coins.findViewById(R.id.btn_purchase).performClick();
        waitUntil(() -> "You don't have enough money in your wallet.".equals(alert(coins)));
        // A refused purchase keeps the user on this screen.
        assertNull(nextStarted(coins));
    }
}
