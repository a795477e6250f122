/*
 * Gson maps one server JSON reply onto this class: each field is filled from the key named in its
 * SerializedName annotation. Keys the reply lacks leave the field at its Java default, which is
 * null for objects and lists, false for the boolean and 0 for the ints. One class serves many
 * requests, so a caller reads only the getters that match the call it made and should expect the
 * rest to be empty. The Expose annotations only matter when the Gson instance is built to skip
 * fields without them.
 */
package app.post.mstoo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MainResponse {

    /**
     * Success flag, read through isResponseCode; it stays false when the key is absent, so a
     * missing flag reads the same as a failure.
     */
    @Expose
    @SerializedName("ResponseCode")
    private boolean ResponseCode;

    /**
     * Server text describing the outcome; null when the reply carries none.
     */
    @Expose
    @SerializedName("MessageWhatHappen")
    private String MessageWhatHappen;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("otp")
    private String otp;

    @Expose
    @SerializedName("dateTime")
    private String dateTime;

    @Expose
    @SerializedName("AdminCharges")
    private int AdminCharges;

    @Expose
    @SerializedName("signUpResponse")
    private UserModel signUpResponse;

    @Expose
    @SerializedName("userdata")
    private UserModel userdata;

    /**
     * Read through getReferralModel rather than a getter named after the field.
     */
    @Expose
    @SerializedName("ReferralData")
    private ReferralModel ReferralData;

    @Expose
    @SerializedName("loginResponse")
    private UserModel loginResponse;

    /**
     * Four post lists share PostsModel but come from different keys, so only the ones the
     * answering request sends are non-null.
     */
    @Expose
    @SerializedName("myPostList")
    private ArrayList<PostsModel> myPostList;

    @Expose
    @SerializedName("postList")
    private ArrayList<PostsModel> postList;

    @Expose
    @SerializedName("featuredPostsList")
    private ArrayList<PostsModel> featuredPostsList;

    @Expose
    @SerializedName("SearchData")
    private ArrayList<PostsModel> SearchData;

    @Expose
    @SerializedName("editProfileResponse")
    private UserModel editProfileResponse;

    @Expose
    @SerializedName("particularChatResponse")
    private ArrayList<ChatModel> particularChatResponse;

    @Expose
    @SerializedName("chatResponse")
    private ChatModel chatResponse;

    /**
     * These three statuses arrive here as ints, while FCMService receives the same keys from
     * pushes as strings and forwards them untouched.
     */
    @Expose
    @SerializedName("call_share_owner")
    private int call_share_owner;

    @Expose
    @SerializedName("call_share_customer")
    private int call_share_customer;

    @Expose
    @SerializedName("loc_status")
    private int loc_status;

    /**
     * The field itself carries the get prefix, so its getter is named _getCategoriesResponse.
     */
    @Expose
    @SerializedName("getCategoriesResponse")
    private ArrayList<CategoryModel> getCategoriesResponse;

    @Expose
    @SerializedName("coinpricing")
    private ArrayList<CoinsPricingModel> coinpricing;

    @Expose
    @SerializedName("blockUserslisting")
    private ArrayList<BlockModel> blockUserslisting;

    @Expose
    @SerializedName("walletresponse")
    private WalletResponseModel walletresponse;

    @Expose
    @SerializedName("txnresponse")
    private ArrayList<TransactionResponseModel> txnresponse;

    @Expose
    @SerializedName("walletdata")
    private WalletDataModel walletdata;

    /**
     * Gson matches this key character for character, so the annotation must keep the exact
     * spelling the server sends or the list stays null.
     */
    @Expose
    @SerializedName("postnotiifcationdata")
    private ArrayList<PostNotificationModel> postnotiifcationdata;

    @Expose
    @SerializedName("postordercoin")
    private String postordercoin;

    @Expose
    @SerializedName("post_id")
    private String post_id;

    @Expose
    @SerializedName("postdetailresponse")
    private PostsModel postdetailresponse;

    @Expose
    @SerializedName("chatList")
    private ArrayList<InboxModel> chatList;


    public boolean isResponseCode() {
        return ResponseCode;
    }

    public String getMessageWhatHappen() {
        return MessageWhatHappen;
    }

    public ReferralModel getReferralModel() {
        return ReferralData;
    }

    public int getCount() {
        return count;
    }

    public String getOtp() {
        return otp;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getAdminCharges() {
        return AdminCharges;
    }

    public UserModel getSignUpResponse() {
        return signUpResponse;
    }

    public UserModel getUserdata() {
        return userdata;
    }

    public UserModel getLoginResponse() {
        return loginResponse;
    }

    public ArrayList<PostsModel> getMyPostList() {
        return myPostList;
    }

    public ArrayList<PostsModel> getPostList() {
        return postList;
    }

    public ArrayList<PostsModel> getFeaturedPostsList() {
        return featuredPostsList;
    }

    public ArrayList<PostsModel> getSearchData() {
        return SearchData;
    }

    public UserModel getEditProfileResponse() {
        return editProfileResponse;
    }

    public ArrayList<ChatModel> getParticularChatResponse() {
        return particularChatResponse;
    }

    public ChatModel getChatResponse() {
        return chatResponse;
    }

    public int getCall_share_owner() {
        return call_share_owner;
    }

    public int getCall_share_customer() {
        return call_share_customer;
    }

    public int getLoc_status() {
        return loc_status;
    }

    public ArrayList<BlockModel> getBlockUserslisting() {
        return blockUserslisting;
    }

    public ArrayList<CategoryModel> _getCategoriesResponse() {
        return getCategoriesResponse;
    }

    public ArrayList<CoinsPricingModel> getCoinpricing() {
        return coinpricing;
    }

    public WalletResponseModel getWalletresponse() {
        return walletresponse;
    }

    public ArrayList<TransactionResponseModel> getTxnresponse() {
        return txnresponse;
    }

    public WalletDataModel getWalletdata() {
        return walletdata;
    }

    public ArrayList<PostNotificationModel> getPostnotiifcationdata() {
        return postnotiifcationdata;
    }

    public String getPostordercoin() {
        return postordercoin;
    }

    public String getPost_id() {
        return post_id;
    }

    public PostsModel getPostdetailresponse() {
        return postdetailresponse;
    }

    public ArrayList<InboxModel> getChatList() {
        return chatList;
    }
}
