/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a Call against the
 * configured base URL. Most methods return a raw ResponseBody that callers parse themselves.
 * Form-encoded methods send each @Field as a name=value pair in the body, multipart methods send
 * each @Part as its own body part, and GET methods put @Query values in the query string. Wire
 * names come from the annotations, not from the Java parameter names, and because nearly all
 * arguments are Strings, passing them in the wrong order still compiles.
 */
package app.post.mstoo.interfaces;

import app.post.mstoo.models.Checksum;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitInterface {

    /**
     * Each named RequestBody becomes a form-data part under the annotation's name; the unnamed
     * MultipartBody.Part must carry its own name, and Retrofit skips a null part, so the image is
     * optional.
     */
    @Multipart
    @POST("signup")
    Call<ResponseBody> signUpAPI(
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("password") RequestBody password,
            @Part("phone") RequestBody phone,
            @Part("country_code") RequestBody countryCode,
            @Part("type") RequestBody type,
            @Part("referral_code") RequestBody refCode,
            @Part MultipartBody.Part imageFile);

    /**
     * Seven form fields: the Java parameter android_id is sent as device_id, while uniqueDeviceId
     * goes out as unique_device_id.
     */
    @FormUrlEncoded
    @POST("verifyotp")
    Call<ResponseBody> verifyOtpAPI(@Field("id") String userId,
                                    @Field("otp") String otp,
                                    @Field("country_code") String code,
                                    @Field("phone") String phone,
                                    @Field("device_id") String android_id,
                                    @Field("unique_device_id") String uniqueDeviceId,
                                    @Field("token_id") String tokenId
    );

    /**
     * The path is sent exactly as written, including its mixed case.
     */
    @FormUrlEncoded
    @POST("retryOtp")
    Call<ResponseBody> retryOtpAPI(@Field("country_code") String code,
                                   @Field("phone") String phone
    );

    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> loginAPI(@Field("email") String email,
                                @Field("password") String password,
                                @Field("login_type") String loginType,
                                @Field("device_id") String android_id,
                                @Field("unique_device_id") String uniqueDeviceId,
                                @Field("token_id") String tokenId
    );

    /**
     * Takes only a country code and a phone number, like retryOtpAPI.
     */
    @FormUrlEncoded
    @POST("forgotpassword")
    Call<ResponseBody> forgetPasswordAPI(@Field("country_code") String code,
                                         @Field("phone") String phone
    );

    /**
     * Has no parameters, so it is a plain GET on the base URL plus getCategories.
     */
    @GET("getCategories")
    Call<ResponseBody> getCategoriesAPI();

    /**
     * Up to five images are sent as unnamed parts; passing null for unused slots makes Retrofit
     * leave them out, so a post with three photos passes two nulls.
     */
    @Multipart
    @POST("addpost")
    Call<ResponseBody> addPostAPI(@Part("user_id") RequestBody userId,
                                  @Part("security_amount") RequestBody security_amount,
                                  @Part("title") RequestBody title,
                                  @Part("description") RequestBody description,
                                  @Part("cat_id") RequestBody catId,
                                  @Part("subCat_id") RequestBody subCat,
                                  @Part("loc_name") RequestBody location,
                                  @Part("lat") RequestBody lat,
                                  @Part("lng") RequestBody lng,
                                  @Part("fixed_price") RequestBody fixedPrice,
                                  @Part("daily") RequestBody daily,
                                  @Part("weekly") RequestBody weekly,
                                  @Part("monthly") RequestBody monthly,
                                  @Part MultipartBody.Part one,
                                  @Part MultipartBody.Part two,
                                  @Part MultipartBody.Part three,
                                  @Part MultipartBody.Part four,
                                  @Part MultipartBody.Part five
    );

    /**
     * The Java parameter lon is sent under the field name long; all nine values are Strings, so
     * the caller formats any numbers.
     */
    @FormUrlEncoded
    @POST("viewpost")
    Call<ResponseBody> viewPostAPI(@Field("user_id") String userId,
                                   @Field("radius") String radius,
                                   @Field("lat") String lat,
                                   @Field("long") String lon,
                                   @Field("type") String type,
                                   @Field("price") String price,
                                   @Field("cat_id") String catId,
                                   @Field("offset") String offset,
                                   @Field("subcat_id") String subCategory
    );

    /**
     * Same nine fields in the same order as viewPostAPI, sent to a different path.
     */
    @FormUrlEncoded
    @POST("viewfeaturedpost")
    Call<ResponseBody> viewFeaturedPostAPI(@Field("user_id") String userId,
                                           @Field("radius") String radius,
                                           @Field("lat") String lat,
                                           @Field("long") String lon,
                                           @Field("type") String type,
                                           @Field("price") String price,
                                           @Field("cat_id") String catId,
                                           @Field("offset") String offset,
                                           @Field("subcat_id") String subCat
    );

    @DELETE
    Call<ResponseBody> deletePost(@Url String url
    );

    /**
     * A PATCH request whose body is form-encoded and carries user, post and status fields.
     */
    @FormUrlEncoded
    @PATCH("rentstatus")
    Call<ResponseBody> rentedAndFreeAPI(@Field("user_id") String userId,
                                        @Field("post_id") String postId,
                                        @Field("status") String status
    );

    /**
     * Seven fields: locationShared is sent as loc_status, and the two call flags are sent as
     * call_share_owner and call_share_customer.
     */
    @FormUrlEncoded
    @POST("updateShare")
    Call<ResponseBody> updateShareStatusAPI(@Field("post_id") String postId,
                                            @Field("post_creator_id") String postCreatorId,
                                            @Field("user_id") String user_id,
                                            @Field("call_share_owner") String callOwnerShared,
                                            @Field("call_share_customer") String callCustomerShared,
                                            @Field("loc_status") String locationShared,
                                            @Field("type") String type
    );

    /**
     * Uses POST rather than GET, so both ids travel in the request body.
     */
    @FormUrlEncoded
    @POST("postdescriptiondetail")
    Call<ResponseBody> getPostDetails(@Field("user_id") String userId,
                                      @Field("post_id") String postId
    );

    /**
     * The offset is passed through as a String field, with no default.
     */
    @FormUrlEncoded
    @POST("sellingpostMessages")
    Call<ResponseBody> sellingPostMsgAPI(@Field("user_id") String userId,
                                         @Field("post_id") String postId,
                                         @Field("offset") String offset
    );

    /**
     * type and offset are sent exactly as given; Retrofit adds no default for either.
     */
    @FormUrlEncoded
    @POST("listingchat")
    Call<ResponseBody> listingChatAPI(@Field("user_id") String userId,
                                      @Field("type") String type,
                                      @Field("offset") String offset
    );

    /**
     * from_id and to_id keep their snake_case Java names, which match the wire names one for one.
     */
    @FormUrlEncoded
    @POST("particularChatList")
    Call<ResponseBody> particularChatListAPI(@Field("from_id") String from_id,
                                             @Field("to_id") String to_id,
                                             @Field("post_id") String postId
    );

    /**
     * Four fields in from, to, post, message order; the message text is form-encoded, so spaces
     * and symbols are escaped in the body.
     */
    @FormUrlEncoded
    @POST("chat")
    Call<ResponseBody> sendMessageAPI(@Field("from_id") String from_id,
                                      @Field("to_id") String to_id,
                                      @Field("post_id") String postId,
                                      @Field("message") String message
    );

    /**
     * The old and new passwords go in the body as oldpassword and newpassword.
     */
    @FormUrlEncoded
    @POST("changepassword")
    Call<ResponseBody> changePasswordAPI(@Field("user_id") String userId,
                                         @Field("oldpassword") String oldPassword,
                                         @Field("newpassword") String newPassword
    );

    /**
     * Sends the user id together with unique_device_id, a field that loginAPI and verifyOtpAPI
     * also send.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<ResponseBody> logoutAPI(@Field("user_id") String userId,
                                 @Field("unique_device_id") String uniqueDeviceId
    );

    /**
     * Has only two fields, and offset is a String as in the other listing calls.
     */
    @FormUrlEncoded
    @POST("mypost")
    Call<ResponseBody> myPostAPI(@Field("user_id") String userId,
                                 @Field("offset") String offset
    );

    /**
     * Four named parts plus an image part; a null imageFile is left out of the request.
     */
    @Multipart
    @POST("editprofile")
    Call<ResponseBody> updateProfileAPI(
            @Part("user_id") RequestBody userId,
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("call_enabled") RequestBody callEnabled,
            @Part MultipartBody.Part imageFile);

    /**
     * Same fields as addPostAPI with post_id inserted second, so positional arguments shift by one
     * compared with that method.
     */
    @Multipart
    @POST("editPost")
    Call<ResponseBody> editPostAPI(
            @Part("user_id") RequestBody userId,
            @Part("post_id") RequestBody post_id,
            @Part("security_amount") RequestBody security_amount,
            @Part("title") RequestBody title,
            @Part("description") RequestBody description,
            @Part("cat_id") RequestBody catId,
            @Part("subCat_id") RequestBody subCat,
            @Part("loc_name") RequestBody location,
            @Part("lat") RequestBody lat,
            @Part("lng") RequestBody lng,
            @Part("fixed_price") RequestBody fixedPrice,
            @Part("daily") RequestBody daily,
            @Part("weekly") RequestBody weekly,
            @Part("monthly") RequestBody monthly,
            @Part MultipartBody.Part one,
            @Part MultipartBody.Part two,
            @Part MultipartBody.Part three,
            @Part MultipartBody.Part four,
            @Part MultipartBody.Part five);

    /**
     * Fields go on the wire in parameter order: location_name, latitude, longitude, then user_id
     * last.
     */
    @FormUrlEncoded
    @POST("updateLocation")
    Call<ResponseBody> updateLocationAPI(@Field("location_name") String locationName,
                                         @Field("latitude") String latitude,
                                         @Field("longitude") String longitude,
                                         @Field("user_id") String userId
    );

    /**
     * A single-field POST that carries only user_id.
     */
    @FormUrlEncoded
    @POST("getpostorderdata")
    Call<ResponseBody> getPostOptionsAPI(@Field("user_id") String userId
    );

    /**
     * coin1 is sent as notifycoin and coin2 as ordercoin, so swapping the two arguments silently
     * swaps the fields.
     */
    @FormUrlEncoded
    @POST("updatepostoption")
    Call<ResponseBody> updatePostOptionsAPI(@Field("user_id") String userId,
                                            @Field("post_id") String postId,
                                            @Field("notifycoin") String coin1,
                                            @Field("ordercoin") String coin2,
                                            @Field("distance") String distance
    );

    /**
     * The path starts with a capital R and is sent that way.
     */
    @FormUrlEncoded
    @POST("ReferralCode")
    Call<ResponseBody> getReferralCodeAPI(@Field("user_id") String userId
    );

    /**
     * The parameter fundTransferBy is sent under the field name txn_id.
     */
    @FormUrlEncoded
    @POST("fundtransfer")
    Call<ResponseBody> fundtransferAPI(@Field("user_id") String userId,
                                       @Field("amount") String amount,
                                       @Field("txn_id") String fundTransferBy,
                                       @Field("user_to_id") String userToId
    );

    /**
     * Despite the method name, the path is txn_listing, sent with a txn_type filter and an offset.
     */
    @FormUrlEncoded
    @POST("txn_listing")
    Call<ResponseBody> getWalletBalance(@Field("user_id") String userId,
                                        @Field("txn_type") String txnType,
                                        @Field("offset") String offset
    );

    /**
     * A GET with no parameters.
     */
    @GET("getAdminCharges")
    Call<ResponseBody> getAdminCharges(
    );

    @FormUrlEncoded
    @POST("watchvideoad")
    Call<ResponseBody> rewardVideoAPI(@Field("user_id") String userId
    );

    /**
     * user_id goes in the query string, so for user id 7 the request is GET coinpricing?user_id=7
     * relative to the base URL.
     */
    @GET("coinpricing")
    Call<ResponseBody> getCoinsPricing(@Query("user_id") String userId
    );

    /**
     * Builds its query string the same way as getCoinsPricing, against walletdata.
     */
    @GET("walletdata")
    Call<ResponseBody> getWalletDataAPI(@Query("user_id") String userId
    );

    /**
     * Sends a single type field, and the path GetAppVersion keeps its capitals.
     */
    @FormUrlEncoded
    @POST("GetAppVersion")
    Call<ResponseBody> getLiveVersion(@Field("type") String type
    );

    /**
     * Sends only user_id and amount, and amount is a String the caller formats.
     */
    @FormUrlEncoded
    @POST("paytmTransfer")
    Call<ResponseBody> paytmTransfer(
            @Field("user_id") String userId,
            @Field("amount") String amount
    );

    /**
     * Adds txn_id as a third field after user_id and amount.
     */
    @FormUrlEncoded
    @POST("addmoney")
    Call<ResponseBody> addMoneyAPI(
            @Field("user_id") String userId,
            @Field("amount") String amount,
            @Field("txn_id") String txnId
    );

    /**
     * Sends the same three fields as addMoneyAPI plus a fourth field, coin.
     */
    @FormUrlEncoded
    @POST("purchasecoin")
    Call<ResponseBody> purchaseCoinAPI(
            @Field("user_id") String userId,
            @Field("amount") String amount,
            @Field("txn_id") String txnId,
            @Field("coin") String coin
    );

    /**
     * block_users_id names the other user, and status is passed through unchanged as a String.
     */
    @FormUrlEncoded
    @POST("blockuser")
    Call<ResponseBody> blockUserAPI(
            @Field("user_id") String userId,
            @Field("block_users_id") String blockUserId,
            @Field("status") String status
    );

    /**
     * Sends only the requesting user's id.
     */
    @FormUrlEncoded
    @POST("blockUserslisting")
    Call<ResponseBody> blockedUserListAPI(
            @Field("user_id") String userId
    );

    @FormUrlEncoded
    @POST("postspam")
    Call<ResponseBody> reportPostAPI(
            @Field("user_id") String userId,
            @Field("post_id") String postId
    );

    /**
     * reportUserId is sent under the field name report_user_id.
     */
    @FormUrlEncoded
    @POST("reportUser")
    Call<ResponseBody> reportUserAPI(
            @Field("user_id") String userId,
            @Field("report_user_id") String reportUserId
    );

    /**
     * The search text is form-encoded in the body, so the caller does not escape it.
     */
    @FormUrlEncoded
    @POST("SearchPosts")
    Call<ResponseBody> getSearchData(
            @Field("search") String search,
            @Field("user_id") String  userId,
            @Field("offset") String offset
    );

    /**
     * Unlike every other method, this one converts the body into a Checksum object, so the
     * Retrofit instance that creates this service needs a converter for that type; the relative
     * path includes the .php file name.
     */
    @FormUrlEncoded
    @POST("generateChecksum.php")
    Call<Checksum> getChecksum(
            @Field("MID") String mid,
            @Field("ORDER_ID") String orderId ,
            @Field("CUST_ID") String custId ,
            @Field("CHANNEL_ID") String channelId ,
            @Field("TXN_AMOUNT") String txnAmount ,
            @Field("WEBSITE") String website  ,
            @Field("CALLBACK_URL") String callBackUrl ,
            @Field("INDUSTRY_TYPE_ID") String industryTypeId
    );

    /**
     * Sends just phone and password, with no user id or OTP field.
     */
    @FormUrlEncoded
    @POST("resetPassword")
    Call<ResponseBody> resetPasswordAPI(
            @Field("phone") String phone,
            @Field("password") String password
    );
}
