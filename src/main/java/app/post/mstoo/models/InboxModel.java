package app.post.mstoo.models;

/**
 * One conversation of MainResponse's chatList (listingchat, sellingpostMessages). to_id, to_name
 * and to_pic are the other user.
 */
public class InboxModel {
    String post_id;
    String to_id;
    String to_name;
    String to_pic;
    String post_image;
    String title;
    /**
     * Number of users who replied, as text.
     */
    String people;
    String message;
    String date_created;
    /**
     * Unread messages.
     */
    int count;
    /**
     * Read by no getter: SellingMessages.chatPost copies these row keys, through Gson, into the
     * PostsModel it hands to ChatWindow. blocked is "1" blocked, "2" not; the post's place is
     * what the chat's location item opens.
     */
    String blocked;
    String call_enabled;
    String phone;
    String loc_name;
    String lat;
    String lng;

    public String getPost_id() {
        return post_id;
    }

    public String getTo_id() {
        return to_id;
    }

    public String getTo_name() {
        return to_name;
    }

    public String getTo_pic() {
        return to_pic;
    }

    public String getPost_image() {
        return post_image;
    }

    public String getTitle() {
        return title;
    }

    public String getPeople() {
        return people;
    }

    public String getMessage() {
        return message;
    }

    public String getDate_created() {
        return date_created;
    }

    public int getCount() {
        return count;
    }
}
