package app.post.mstoo.models;

/**
 * Coin balance of MainResponse's walletdata, an integer as text.
 */
public class WalletDataModel {
    String coin_balance;

    public String getCoin_balance() {
        return coin_balance;
    }
}
