/*
 * Holds one entry of a blocked-users listing as strings: its own id, the owning user's id, the
 * blocked user's id, name and picture, a status and a creation date. With no setters or
 * constructor arguments, values arrive by field reflection, as Gson does for MainResponse.
 */
package app.post.mstoo.models;

public class BlockModel {
    String id;
    String user_id;
    String block_users_id;
    String block_users_name;
    String block_users_pic;
    String status;
    String date_created;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getBlock_users_id() {
        return block_users_id;
    }

    public String getBlock_users_name() {
        return block_users_name;
    }

    public String getBlock_users_pic() {
        return block_users_pic;
    }

    public String getStatus() {
        return status;
    }

    public String getDate_created() {
        return date_created;
    }
}
