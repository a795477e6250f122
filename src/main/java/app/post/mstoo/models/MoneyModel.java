/*
 * Mutable pair of strings for a coin amount and its value, filled by the constructor and
 * changeable through setters.
 */
package app.post.mstoo.models;

public class MoneyModel {
    private String coins;
    private String value;

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MoneyModel(String coins, String value, String price) {
        this.coins = coins;
        this.value = value;
    }
}
