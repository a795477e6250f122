package app.post.mstoo.models;

/**
 * One notify-users tier of MainResponse's postnotiifcationdata: a distance in km and its price
 * in coins, integers as text.
 */
public class PostNotificationModel {
    String id;
    String distance;
    String coins;

    public String getId() {
        return id;
    }

    public String getDistance() {
        return distance;
    }

    public String getCoins() {
        return coins;
    }
}
