package app.post.mstoo.models;

/**
 * The user, from MainResponse's signUpResponse, userdata, loginResponse and editProfileResponse.
 * Field names are the JSON keys; note profilePic in camel case.
 */
public class UserModel {
    String id;
    String name;
    String email;
    String profilePic;
    String country_code;
    String phone;
    /**
     * "1" when others may call the user.
     */
    String call_enabled;
    String location_name;
    String lat;
    String lng;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getPhone() {
        return phone;
    }

    public String getCall_enabled() {
        return call_enabled;
    }

    public String getLocation_name() {
        return location_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
