/*
 * Reads and writes the app's saved state through one private SharedPreferences file, each value
 * under a fixed key. Getters read that key with a fixed default, so an unset value never throws.
 * Setters open an editor and call apply(), which updates the in-memory values at once and writes
 * to disk in the background. Logging in goes through saveUserData, whose longer overload also
 * stores the location via UpdateLocation. ClearData resets every key in one step.
 */
package app.post.mstoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved state, in one preferences file. Strings default to "" (the access token to
 * null), flags to false.
 */
public class SharedPref {

    /**
     * Every SharedPref built with this name shares the same file, so writes made through one
     * screen's instance are read by another's. Changing the name would leave earlier saved data
     * behind.
     */
    private static final String PREF_NAME = "mstoo_pref";

    private SharedPreferences pref;

    public SharedPref(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Login with a saved location.
     */
    public void saveUserData(String id, String name, String email, String profilePic, String phone, String countryCode,
                             boolean login, String locationName, String lat, String lng, boolean callEnabled) {
        // Uses two separate edits, profile first and location second, so the two writes are not
        // applied as one unit.
        saveUserData(id, name, email, profilePic, phone, countryCode, login, callEnabled);
        UpdateLocation(lat, lng, locationName);
    }

    /**
     * Leaves the saved location as it is.
     */
    public void saveUserData(String id, String name, String email, String profilePic, String phone, String countryCode,
                             boolean login, boolean callEnabled) {
        // All profile fields go into one editor and one apply(). callEnabled is stored as the text
        // "1" or "0", which is the form getCallEnabled returns.
        pref.edit()
                .putString("user_id", id)
                .putString("name", name)
                .putString("email", email)
                .putString("profile_pic", profilePic)
                .putString("phone", phone)
                .putString("country_code", countryCode)
                .putBoolean("login", login)
                .putString("call_enabled", callEnabled ? "1" : "0")
                .apply();
    }

    /**
     * Wipes everything, the intro flag and the access token included.
     */
    public void ClearData() {
        // Once cleared, each getter falls back to its default, for example getLogin returns false
        // and getAccessToken returns null.
        pref.edit().clear().apply();
    }

    public String getUserId() {
        return pref.getString("user_id", "");
    }

    public String getFullName() {
        return pref.getString("name", "");
    }

    public String getEmail() {
        return pref.getString("email", "");
    }

    public String getProfilePic() {
        return pref.getString("profile_pic", "");
    }

    public String getPhone() {
        return pref.getString("phone", "");
    }

    public String getCountryCode() {
        return pref.getString("country_code", "");
    }

    public boolean getLogin() {
        return pref.getBoolean("login", false);
    }

    /**
     * "1" when other users may call, else "0".
     */
    public String getCallEnabled() {
        // The default "0" makes an unset value read as calling not allowed.
        return pref.getString("call_enabled", "0");
    }

    public String getAccessToken() {
        // The null default lets callers tell a token that was never saved from one that was saved.
        return pref.getString("access_token", null);
    }

    public void setAccessToken(String accessToken) {
        pref.edit().putString("access_token", accessToken).apply();
    }

    public void UpdateLocation(String lat, String lng, String locationName) {
        pref.edit()
                .putString("lat", lat)
                .putString("lng", lng)
                .putString("location_name", locationName)
                .apply();
    }

    public String getLat() {
        return pref.getString("lat", "");
    }

    /**
     * Reads the key "lng", the same key UpdateLocation writes.
     */
    public String getLong() {
        return pref.getString("lng", "");
    }

    public String getLocationName() {
        return pref.getString("location_name", "");
    }

    public void setLocationName(String locationName) {
        // Changes only the name, so the saved lat and lng stay as they were.
        pref.edit().putString("location_name", locationName).apply();
    }

    public boolean getShowRateNow() {
        return pref.getBoolean("show_rate_now", false);
    }

    public void setShowRateNow(boolean showRateNow) {
        pref.edit().putBoolean("show_rate_now", showRateNow).apply();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC, or "". Nothing writes it yet.
     */
    public String getLastPostTime() {
        return pref.getString("last_post_time", "");
    }

    /**
     * true once the intro has been shown.
     */
    public boolean getIntro() {
        return pref.getBoolean("intro", false);
    }

    public void setIntro(boolean intro) {
        pref.edit().putBoolean("intro", intro).apply();
    }

    public boolean getIsUnreadMessage() {
        return pref.getBoolean("unread_message", false);
    }

    public void setIsUnreadMessage(boolean unreadMessage) {
        pref.edit().putBoolean("unread_message", unreadMessage).apply();
    }

    public void setMessageCount(int count) {
        pref.edit().putInt("message_count", count).apply();
    }

    /**
     * true while a chat is open.
     */
    public boolean getChatScreen() {
        // The flag is stored in the file, so it stays true until setChatScreen(false) is called.
        return pref.getBoolean("chat_screen", false);
    }

    public void setChatScreen(boolean chatScreen) {
        pref.edit().putBoolean("chat_screen", chatScreen).apply();
    }

    /**
     * Name of the user in the open chat, or "".
     */
    public String getChatName() {
        return pref.getString("chat_name", "");
    }

    public void setChatName(String chatName) {
        pref.edit().putString("chat_name", chatName).apply();
    }
}
