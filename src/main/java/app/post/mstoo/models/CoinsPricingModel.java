package app.post.mstoo.models;

/**
 * One coin pack of MainResponse's coinpricing; coins and price are integers as text.
 */
public class CoinsPricingModel {
    String id;
    String coins;
    String price;

    public String getId() {
        return id;
    }

    public String getCoins() {
        return coins;
    }

    public String getPrice() {
        return price;
    }
}
