package app.post.mstoo.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post, from MainResponse's postList, featuredPostsList, myPostList, SearchData and
 * postdetailresponse; passed between screens as the "postDetails" extra. Field names are the JSON
 * keys. The prices daily, weekly and monthly are read without a null check, so the server sends
 * "" for a missing one, and itemimages as [] when there are none.
 */
public class PostsModel implements Serializable {
    String id;
    /**
     * The post's owner; in a chat built from an inbox row, the other user.
     */
    String user_id;
    String name;
    String profile_pic;
    String title;
    String description;
    String date_created;
    String security_amount;
    String fixed_price;
    String daily;
    String weekly;
    String monthly;
    ArrayList<String> itemimages;
    String loc_name;
    String lat;
    String lng;
    String cat_id;
    String sub_cat_id;
    String category_name;
    String sub_category_name;
    String category_icon;
    int call_status;
    /**
     * 1 shows the map and address.
     */
    int loc_status;
    /**
     * "1" when the owner may be called.
     */
    String call_enabled;
    String phone;
    /**
     * 0 while the post is not on the featured list.
     */
    int postOrderId;
    String replies;
    /**
     * "1" blocked, "2" not.
     */
    String blocked;
    String post_creator_id;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getSecurity_amount() {
        return security_amount;
    }

    public String getFixed_price() {
        return fixed_price;
    }

    public String getDaily() {
        return daily;
    }

    public String getWeekly() {
        return weekly;
    }

    public String getMonthly() {
        return monthly;
    }

    public ArrayList<String> getItemimages() {
        return itemimages;
    }

    public String getLoc_name() {
        return loc_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getSub_cat_id() {
        return sub_cat_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getSub_category_name() {
        return sub_category_name;
    }

    public String getCategory_icon() {
        return category_icon;
    }

    public int getCall_status() {
        return call_status;
    }

    public int getLoc_status() {
        return loc_status;
    }

    public String getCall_enabled() {
        return call_enabled;
    }

    public String getPhone() {
        return phone;
    }

    public int getPostOrderId() {
        return postOrderId;
    }

    public String getReplies() {
        return replies;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getPost_creator_id() {
        return post_creator_id;
    }

    public void setPost_creator_id(String post_creator_id) {
        this.post_creator_id = post_creator_id;
    }
}
