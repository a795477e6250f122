/*
 * Carries two balances as text, money and coins, each returned unchanged by its getter.
 */
package app.post.mstoo.models;

/**
 * Balances of MainResponse's walletresponse.
 */
public class WalletResponseModel {
    String money_balance;
    String coin_balance;

    public String getMoney_balance() {
        return money_balance;
    }

    public String getCoin_balance() {
        return coin_balance;
    }
}
