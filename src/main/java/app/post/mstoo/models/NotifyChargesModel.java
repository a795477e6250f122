/*
 * Describes one notification-charge option: an id, a kilometre value and a coin value, all
 * strings, plus a boolean check flag, each with a getter and setter.
 */
package app.post.mstoo.models;

public class NotifyChargesModel {
    String id;
    String km_value;
    /**
     * Only field that is not a string, so it defaults to false rather than null.
     */
    boolean check;
    String coins_value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKm_value() {
        return km_value;
    }

    public void setKm_value(String km_value) {
        this.km_value = km_value;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getCoins_value() {
        return coins_value;
    }

    public void setCoins_value(String coins_value) {
        this.coins_value = coins_value;
    }

    public NotifyChargesModel(String id, String km_value, boolean check, String coins_value) {
        this.id = id;
        this.km_value = km_value;
        this.check = check;
        this.coins_value = coins_value;
    }

    /**
     * Leaves every field null or false, for filling afterwards through the setters or by
     * reflection.
     */
    public NotifyChargesModel() {
    }
}
