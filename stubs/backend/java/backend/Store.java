/*
 * The backend stand-in's data, held in memory, and one handler per endpoint. Every answer is a
 * map that Gson writes as the JSON the app reads: ResponseCode (boolean) and MessageWhatHappen on
 * every answer, plus the keys of MainResponse and the models. Refused input
 * gets ResponseCode false and a message. An empty list also answers ResponseCode false ("No ...
 * found."), as Home expects, except txn_listing, which always carries the balances.
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

final class Store {

    static final int PAGE = 10;
    static final int ORDER_COINS = 50, VIDEO_COINS = 10, REFERRAL_SENDER = 50, REFERRAL_ACCEPTOR = 25;
    static final int ADMIN_CHARGE = 10;
    /** Notify tiers: {id, km, coins}. */
    static final int[][] NOTIFY = {{1, 5, 10}, {2, 10, 20}, {3, 25, 40}, {4, 50, 60}};
    /** Coin packs: {id, coins, rupees}. */
    static final int[][] PRICING = {{1, 100, 10}, {2, 500, 45}, {3, 1000, 80}};
    /**
     * txn_task_type values. Credits: 0 money added, 1 money received from name, 4 coins bought,
     * 5 coins for a video ad, 6 coins granted, 7 referral coins (name joined with your code),
     * 11 coins for joining with name's code. Debits: 2 money withdrawn to Paytm, 3 money sent to
     * name, 8 coins for a featured post, 9 coins for notifying nearby users, 10 money spent on
     * coins.
     */
    static final int ADDED = 0, RECEIVED = 1, WITHDRAWN = 2, SENT = 3, BOUGHT = 4, VIDEO = 5,
            GRANTED = 6, REFERRER = 7, FEATURED = 8, NOTIFIED = 9, COIN_SPEND = 10, REFERRED = 11;
    private static final String[] GET = {"getCategories", "getAdminCharges", "coinpricing", "walletdata"};

    static class User {
        int id, coins, money;
        String name, email = "", password, phone, countryCode = "91", pic = "", callEnabled = "1";
        String locName = "", lat = "", lng = "", otp = "", referralCode;
        int referredBy;
        boolean verified, resetAsked, resetAllowed;
    }

    static class Post {
        int id, userId, catId, subCatId, order;
        String title, desc, created, security, fixed, daily, weekly, monthly, locName, lat, lng, rent = "2";
        List<String> images = new ArrayList<>();
    }

    static class Msg {
        int seq, postId, from, to, customer;
        String text, date;
        boolean read;
    }

    static class Txn {
        int userId, kind, task, amount;
        String name, date;
    }

    private final String imageBase;
    private final List<byte[]> images = new ArrayList<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Map<String, Object>> categories = new ArrayList<>();
    /** sub-category id -> {cat id, name}; category id -> {name, icon} */
    private final Map<Integer, String[]> subs = new HashMap<>();
    private final Map<Integer, String[]> cats = new HashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    /** "post:customer" -> {call_share_owner, call_share_customer, loc_status}; 1 shared, 2 not */
    private final Map<String, int[]> shares = new HashMap<>();
    /** "blocker>blocked" -> date */
    private final Map<String, String> blocks = new LinkedHashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final Set<String> reports = new HashSet<>(), payments = new HashSet<>();
    private final Random random = new Random();
    private int nextUser = 1, nextPost = 1, nextMsg = 1;

    Store(String imageBase) {
        this.imageBase = imageBase;
        seed();
    }

    /** The HTTP method of an endpoint, as RetrofitInterface declares it. */
    static String method(String name) {
        return Arrays.asList(GET).contains(name) ? "GET" : name.equals("rentstatus") ? "PATCH"
                : name.equals("postdelete") ? "DELETE" : "POST";
    }

    byte[] image(int n) {
        return n >= 1 && n <= images.size() ? images.get(n - 1) : null;
    }

    /** The answer of an endpoint, or null for an unknown one. */
    Map<String, Object> call(String name, Map<String, String> p, List<String> fileNames, List<byte[]> files) {
        switch (name) {
            case "signup": return signup(p, fileNames, files);
            case "verifyotp": return verifyOtp(p);
            case "retryOtp": return sendOtp(p, false);
            case "forgotpassword": return sendOtp(p, true);
            case "resetPassword": return resetPassword(p);
            case "login": return login(p);
            case "changepassword": return changePassword(p);
            case "editprofile": return editProfile(p, files);
            case "logout": return logout(p);
            case "updateLocation": return updateLocation(p);
            case "blockuser": return block(p);
            case "blockUserslisting": return blockList(p);
            case "reportUser": return report(p, "user", "report_user_id");
            case "postspam": return report(p, "post", "post_id");
            case "getCategories": return ok("Categories").with("getCategoriesResponse", categories);
            case "addpost": return savePost(p, files, null);
            case "editPost": return savePost(p, files, p.get("post_id"));
            case "postdelete": return deletePost(p);
            case "postdescriptiondetail": return postDetail(p);
            case "mypost": return myPosts(p);
            case "SearchPosts": return search(p);
            case "viewpost": return feed(p, false);
            case "viewfeaturedpost": return feed(p, true);
            case "rentstatus": return rentStatus(p);
            case "chat": return sendMessage(p);
            case "particularChatList": return chatList(p);
            case "listingchat": return inbox(p);
            case "sellingpostMessages": return sellingMessages(p);
            case "updateShare": return updateShare(p);
            case "txn_listing": return txnListing(p);
            case "walletdata": return withWallet(ok("Wallet"), user(p, "user_id"));
            case "coinpricing": return coinPricing(p);
            case "purchasecoin": return purchaseCoins(p);
            case "addmoney": return addMoney(p);
            case "fundtransfer": return fundTransfer(p);
            case "paytmTransfer": return paytmTransfer(p);
            case "getAdminCharges": return ok("Admin charges").with("AdminCharges", ADMIN_CHARGE);
            case "watchvideoad": return videoAd(p);
            case "ReferralCode": return referralCode(p);
            case "getpostorderdata": return postOrderData(p);
            case "updatepostoption": return updatePostOption(p);
            case "GetAppVersion": return ok("App version").with("version", "1.0");
            case "generateChecksum.php": return checksum(p);
            default: return null;
        }
    }

    /* ------------------------------------------------------------------ answers */

    static class Answer extends LinkedHashMap<String, Object> {
        Answer with(String k, Object v) {
            put(k, v);
            return this;
        }
    }

    static Answer ok(String msg) {
        return new Answer().with("ResponseCode", true).with("MessageWhatHappen", msg);
    }

    static Answer fail(String msg) {
        return new Answer().with("ResponseCode", false).with("MessageWhatHappen", msg);
    }

    static String now(long minusMinutes) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() - minusMinutes * 60000L));
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    /** A whole number, or -1 when the text is empty or not one. */
    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private User user(Map<String, String> p, String k) {
        return users.get(num(s(p, k)));
    }

    private User byPhone(String phone) {
        for (User u : users.values())
            if (u.phone.equals(phone))
                return u;
        return null;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int off = Math.max(0, num(s(p, "offset")));
        return new ArrayList<>(all.subList(Math.min(off, all.size()), Math.min(off + PAGE, all.size())));
    }

    private String storeImage(byte[] data) {
        images.add(data);
        return imageBase + images.size() + ".jpg";
    }

    /* ------------------------------------------------------------------ users */

    private Map<String, Object> userJson(User u) {
        return new Answer().with("id", "" + u.id).with("name", u.name).with("email", u.email)
                .with("profilePic", u.pic).with("country_code", u.countryCode).with("phone", u.phone)
                .with("call_enabled", u.callEnabled).with("location_name", u.locName).with("lat", u.lat)
                .with("lng", u.lng);
    }

    private String newOtp(User u) {
        u.otp = String.format("%04d", random.nextInt(10000));
        return u.otp;
    }

    /** Why email can't be self's (optional, well formed, nobody else's), or null. */
    private String emailProblem(User self, String email) {
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return "Please enter a valid email.";
        for (User o : users.values())
            if (o != self && !email.isEmpty() && o.email.equalsIgnoreCase(email))
                return "This email is already registered.";
        return null;
    }

    private Map<String, Object> signup(Map<String, String> p, List<String> fileNames, List<byte[]> files) {
        String name = s(p, "name"), email = s(p, "email"), phone = s(p, "phone"), ref = s(p, "referral_code");
        if (name.isEmpty())
            return fail("Please enter name.");
        if (!phone.matches("[0-9]{10}"))
            return fail("Please enter a valid 10 digit phone number.");
        if (s(p, "password").isEmpty())
            return fail("Please enter password.");
        User u = byPhone(phone);
        if (u != null && u.verified)
            return fail("This phone number is already registered.");
        if (emailProblem(u, email) != null)
            return fail(emailProblem(u, email));
        User referrer = null;
        if (!ref.isEmpty()) {
            for (User o : users.values())
                if (o.verified && ref.equalsIgnoreCase(o.referralCode))
                    referrer = o;
            if (referrer == null)
                return fail("Invalid referral code.");
        }
        if (u == null) {
            u = new User();
            u.id = nextUser++;
            u.referralCode = "REF" + (10000 + u.id);
            users.put(u.id, u);
        }
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.password = s(p, "password");
        u.countryCode = s(p, "country_code");
        u.referredBy = referrer == null ? 0 : referrer.id;
        int i = fileNames.indexOf("profile_pic");
        if (i >= 0)
            u.pic = storeImage(files.get(i));
        return ok("An OTP has been sent to your phone number.").with("otp", newOtp(u)).with("signUpResponse", userJson(u));
    }

    private Map<String, Object> verifyOtp(Map<String, String> p) {
        User u = s(p, "id").isEmpty() ? byPhone(s(p, "phone")) : user(p, "id");
        if (u == null)
            return fail("User not found.");
        if (u.otp.isEmpty() || !u.otp.equals(s(p, "otp")))
            return fail("Invalid OTP.");
        u.verified = true;
        u.otp = "";
        u.resetAllowed = u.resetAsked;
        User referrer = users.get(u.referredBy);
        if (referrer != null) {
            credit(referrer, 2, REFERRER, REFERRAL_SENDER, u.name);
            credit(u, 2, REFERRED, REFERRAL_ACCEPTOR, referrer.name);
            u.referredBy = 0;
        }
        return ok("Your phone number is verified.").with("userdata", userJson(u));
    }

    /**
     * retryOtp, or forgotpassword (verified users only), whose code, once verifyotp has checked it,
     * allows resetPassword. The code goes by SMS alone.
     */
    private Map<String, Object> sendOtp(Map<String, String> p, boolean forgot) {
        User u = byPhone(s(p, "phone"));
        if (u == null || (forgot && !u.verified))
            return fail("This phone number is not registered.");
        u.resetAsked |= forgot;
        newOtp(u);
        return ok("An OTP has been sent to your phone number.");
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        User u = byPhone(s(p, "phone"));
        if (u == null || !u.resetAllowed)
            return fail("Please verify the OTP first.");
        if (s(p, "password").isEmpty())
            return fail("Please enter password.");
        u.password = s(p, "password");
        u.resetAsked = u.resetAllowed = false;
        u.otp = "";
        return ok("Your password has been changed.");
    }

    private Map<String, Object> login(Map<String, String> p) {
        String id = s(p, "email");
        User u = null;
        for (User o : users.values())
            if (id.matches("[0-9]{10}") ? o.phone.equals(id) : o.email.equalsIgnoreCase(id))
                u = o;
        if (u == null || !u.password.equals(s(p, "password")))
            return fail("Invalid email/phone or password.");
        if (!u.verified)
            return fail("Your phone number is not verified yet. Please sign up again to get a new OTP.");
        return ok("Logged in successfully.").with("loginResponse", userJson(u));
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null)
            return fail("User not found.");
        if (!u.password.equals(s(p, "oldpassword")))
            return fail("Old password is incorrect.");
        if (s(p, "newpassword").isEmpty())
            return fail("Please enter new password.");
        u.password = s(p, "newpassword");
        return ok("Your password has been changed.");
    }

    private Map<String, Object> editProfile(Map<String, String> p, List<byte[]> files) {
        User u = user(p, "user_id");
        String email = s(p, "email");
        if (u == null)
            return fail("User not found.");
        if (s(p, "name").isEmpty())
            return fail("Please enter name.");
        if (emailProblem(u, email) != null)
            return fail(emailProblem(u, email));
        u.name = s(p, "name");
        u.email = email;
        if (!s(p, "call_enabled").isEmpty())
            u.callEnabled = s(p, "call_enabled");
        if (!files.isEmpty())
            u.pic = storeImage(files.get(0));
        return ok("Profile updated successfully.").with("editProfileResponse", userJson(u));
    }

    private Map<String, Object> logout(Map<String, String> p) {
        User u = user(p, "user_id");
        return u == null ? fail("User not found.") : ok("Logged out successfully.");
    }

    private Map<String, Object> updateLocation(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null)
            return fail("User not found.");
        if (Double.isNaN(dbl(s(p, "latitude"))) || Double.isNaN(dbl(s(p, "longitude"))))
            return fail("Invalid location.");
        u.locName = s(p, "location_name");
        u.lat = s(p, "latitude");
        u.lng = s(p, "longitude");
        return ok("Location updated.");
    }

    private boolean blocked(int a, int b) {
        return blocks.containsKey(a + ">" + b);
    }

    private Map<String, Object> block(Map<String, String> p) {
        User u = user(p, "user_id"), o = user(p, "block_users_id");
        if (u == null || o == null || u == o)
            return fail("User not found.");
        if (s(p, "status").equals("1")) {
            blocks.put(u.id + ">" + o.id, now(0));
            return ok(o.name + " is blocked.");
        }
        if (blocks.remove(u.id + ">" + o.id) == null)
            return fail(o.name + " is not blocked.");
        return ok(o.name + " is unblocked.");
    }

    private Map<String, Object> blockList(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null)
            return fail("User not found.");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : blocks.entrySet()) {
            String[] ab = e.getKey().split(">");
            User o = users.get(num(ab[1]));
            if (num(ab[0]) == u.id)
                list.add(new Answer().with("id", "" + (list.size() + 1)).with("user_id", "" + u.id).with("block_users_id", "" + o.id)
                        .with("block_users_name", o.name).with("block_users_pic", o.pic).with("status", "1")
                        .with("date_created", e.getValue()));
        }
        return list.isEmpty() ? fail("No blocked users found.") : ok("Blocked users").with("blockUserslisting", list);
    }

    private Map<String, Object> report(Map<String, String> p, String what, String key) {
        User u = user(p, "user_id");
        int target = num(s(p, key));
        if (u == null || (what.equals("user") ? !users.containsKey(target) : !posts.containsKey(target)))
            return fail(u == null ? "User not found." : "Not found.");
        if (what.equals("user") ? target == u.id : posts.get(target).userId == u.id)
            return fail("You can't report your own " + what + ".");
        if (!reports.add(what + target + ">" + u.id))
            return fail("You have already reported this " + what + ".");
        return ok("Thanks, the " + what + " has been reported.");
    }

    /* ------------------------------------------------------------------ posts */

    private int[] share(int postId, int customer) {
        return shares.computeIfAbsent(postId + ":" + customer, k -> new int[]{2, 2, 2});
    }

    /** Customers who have messaged about the post. */
    private Set<Integer> customers(Post post) {
        Set<Integer> set = new HashSet<>();
        for (Msg m : msgs)
            if (m.postId == post.id)
                set.add(m.customer);
        return set;
    }

    private Map<String, Object> postJson(Post post, int viewer) {
        User o = users.get(post.userId);
        String[] cat = cats.get(post.catId), sub = subs.get(post.subCatId);
        Answer a = new Answer().with("id", "" + post.id).with("user_id", "" + o.id).with("name", o.name)
                .with("profile_pic", o.pic).with("title", post.title).with("description", post.desc)
                .with("date_created", post.created).with("security_amount", post.security)
                .with("fixed_price", post.fixed).with("daily", post.daily).with("weekly", post.weekly)
                .with("monthly", post.monthly).with("itemimages", post.images).with("loc_name", post.locName)
                .with("lat", post.lat).with("lng", post.lng).with("cat_id", "" + post.catId)
                .with("sub_cat_id", sub == null ? "" : "" + post.subCatId)
                .with("category_name", cat == null ? "" : cat[0]).with("sub_category_name", sub == null ? "" : sub[1])
                .with("category_icon", cat == null ? "" : cat[1]);
        a.with("call_status", "1".equals(o.callEnabled) ? 1 : 2)
                .with("loc_status", viewer == o.id ? 1 : shares.getOrDefault(post.id + ":" + viewer, new int[]{2, 2, 2})[2])
                .with("call_enabled", o.callEnabled).with("phone", o.phone).with("postOrderId", post.order)
                .with("replies", "" + customers(post).size()).with("blocked", blocked(viewer, o.id) ? "1" : "2")
                .with("post_creator_id", "" + o.id).with("rent_status", post.rent);
        return a;
    }

    private Map<String, Object> savePost(Map<String, String> p, List<byte[]> files, String postId) {
        User u = user(p, "user_id");
        Post post = postId == null ? new Post() : posts.get(num(postId));
        if (u == null)
            return fail("User not found.");
        if (post == null || (postId != null && post.userId != u.id))
            return fail("Post not found.");
        if (!cats.containsKey(num(s(p, "cat_id"))))
            return fail("Please select category.");
        String[] sub = subs.get(num(s(p, "subCat_id")));
        if (sub != null && num(sub[0]) != num(s(p, "cat_id")))
            return fail("Please select sub category.");
        if (s(p, "title").isEmpty() || s(p, "description").isEmpty())
            return fail("Please enter title and description.");
        if (Double.isNaN(dbl(s(p, "lat"))) || Double.isNaN(dbl(s(p, "lng"))))
            return fail("Please enter location.");
        for (String k : new String[]{"security_amount", "fixed_price", "daily", "weekly", "monthly"})
            if (!s(p, k).isEmpty() && num(s(p, k)) < 0)
                return fail("Please enter whole amounts.");
        if (files.size() > 5)
            return fail("You can add up to five images.");
        if (postId == null && files.isEmpty())
            return fail("Please add at least one image.");
        post.userId = u.id;
        post.catId = num(s(p, "cat_id"));
        post.subCatId = sub == null ? 0 : num(s(p, "subCat_id"));
        post.title = s(p, "title");
        post.desc = s(p, "description");
        post.security = s(p, "security_amount");
        post.fixed = s(p, "fixed_price");
        post.daily = s(p, "daily");
        post.weekly = s(p, "weekly");
        post.monthly = s(p, "monthly");
        post.locName = s(p, "loc_name");
        post.lat = s(p, "lat");
        post.lng = s(p, "lng");
        if (!files.isEmpty()) {
            post.images = new ArrayList<>();
            for (byte[] f : files)
                post.images.add(storeImage(f));
        }
        if (postId == null) {
            post.id = nextPost++;
            post.created = now(0);
            posts.put(post.id, post);
            return ok("Your post has been added.").with("post_id", "" + post.id);
        }
        return ok("Your post has been updated.").with("post_id", "" + post.id);
    }

    private Map<String, Object> deletePost(Map<String, String> p) {
        Post post = posts.remove(num(s(p, "postid")));
        if (post == null)
            return fail("Post not found.");
        msgs.removeIf(m -> m.postId == post.id);
        return ok("Your post has been deleted.");
    }

    private Map<String, Object> postDetail(Map<String, String> p) {
        Post post = posts.get(num(s(p, "post_id")));
        if (post == null)
            return fail("Post not found.");
        return ok("Post details").with("postdetailresponse", postJson(post, num(s(p, "user_id"))));
    }

    private Map<String, Object> rentStatus(Map<String, String> p) {
        User u = user(p, "user_id");
        Post post = posts.get(num(s(p, "post_id")));
        if (u == null || post == null || post.userId != u.id)
            return fail("Post not found.");
        post.rent = s(p, "status").equals("1") ? "1" : "2";
        return ok(post.rent.equals("1") ? "Marked as rented." : "Marked as free.");
    }

    /** Newest first, then (stable) in the order given, if any; the viewer's view of each post. */
    private Answer postList(Predicate<Post> keep, Comparator<Post> order, Map<String, String> p, String key, int viewer) {
        List<Post> all = new ArrayList<>();
        for (Post post : posts.values())
            if (keep.test(post))
                all.add(post);
        Collections.reverse(all);
        if (order != null)
            all.sort(order);
        List<Object> list = new ArrayList<>();
        for (Post post : page(all, p))
            list.add(postJson(post, viewer));
        return (list.isEmpty() ? fail("No posts found.") : ok("Posts")).with(key, list).with("count", all.size());
    }

    /** Not rented, and no block between the viewer and the owner. */
    private boolean visible(Post post, int viewer) {
        return !post.rent.equals("1") && !blocked(viewer, post.userId) && !blocked(post.userId, viewer);
    }

    private Map<String, Object> myPosts(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null)
            return fail("User not found.");
        return postList(post -> post.userId == u.id, null, p, "myPostList", u.id);
    }

    private Map<String, Object> search(Map<String, String> p) {
        String q = s(p, "search").toLowerCase();
        int viewer = num(s(p, "user_id"));
        if (q.isEmpty())
            return fail("Please enter something to search.");
        return postList(post -> visible(post, viewer)
                && (post.title.toLowerCase().contains(q) || post.desc.toLowerCase().contains(q)), null, p, "SearchData", viewer);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /**
     * radius in km around lat/long (no bound when any is missing); cat_id; subcat_id, a comma
     * list; type, a comma list of 1 daily, 2 weekly, 3 monthly, 4 fixed, with price as the highest
     * accepted amount in one of them (no bound when empty or 0). Nearest first when lat/long are
     * given, so that a wider radius from the offset of the posts shown lists just the posts beyond.
     */
    private Map<String, Object> feed(Map<String, String> p, boolean featured) {
        int viewer = num(s(p, "user_id")), price = num(s(p, "price"));
        double radius = dbl(s(p, "radius")), lat = dbl(s(p, "lat")), lng = dbl(s(p, "long"));
        String cat = s(p, "cat_id");
        List<String> subIds = Arrays.asList(s(p, "subcat_id").replace(" ", "").split(","));
        List<String> types = Arrays.asList(s(p, "type").replace(" ", "").split(","));
        return postList(post -> {
            if (!visible(post, viewer) || (featured && post.order != 1))
                return false;
            if (!Double.isNaN(radius + lat + lng) && !(km(lat, lng, dbl(post.lat), dbl(post.lng)) <= radius))
                return false;
            if (!cat.isEmpty() && num(cat) != post.catId)
                return false;
            if (!s(p, "subcat_id").isEmpty() && !subIds.contains("" + post.subCatId))
                return false;
            if (s(p, "type").isEmpty() && price <= 0)
                return true;
            String[] prices = {post.daily, post.weekly, post.monthly, post.fixed};
            for (int i = 0; i < 4; i++)
                if ((s(p, "type").isEmpty() || types.contains("" + (i + 1))) && num(prices[i]) >= 0
                        && (price <= 0 || num(prices[i]) <= price))
                    return true;
            return false;
        }, Double.isNaN(lat + lng) ? null : Comparator.comparingDouble(post -> km(lat, lng, dbl(post.lat), dbl(post.lng))),
                p, featured ? "featuredPostsList" : "postList", viewer);
    }

    /* ------------------------------------------------------------------ chat */

    private Map<String, Object> msgJson(Msg m) {
        return new Answer().with("id", "" + m.seq).with("from_id", "" + m.from).with("to_id", "" + m.to)
                .with("post_id", "" + m.postId).with("message", m.text).with("date_created", m.date);
    }

    /** The customer of the chat about post between a and b: whichever is not the owner. */
    private int customer(Post post, int a, int b) {
        return post.userId == a ? b : a;
    }

    private Map<String, Object> sendMessage(Map<String, String> p) {
        User from = user(p, "from_id"), to = user(p, "to_id");
        Post post = posts.get(num(s(p, "post_id")));
        if (from == null || to == null || from == to)
            return fail("User not found.");
        if (post == null)
            return fail("Post not found.");
        if (post.userId != from.id && post.userId != to.id)
            return fail("This chat is not about your post.");
        if (s(p, "message").isEmpty())
            return fail("Please type message.");
        if (blocked(from.id, to.id) || blocked(to.id, from.id))
            return fail("You can't send messages to this user.");
        Msg m = new Msg();
        m.seq = nextMsg++;
        m.postId = post.id;
        m.from = from.id;
        m.to = to.id;
        m.customer = customer(post, from.id, to.id);
        m.text = s(p, "message");
        m.date = now(0);
        msgs.add(m);
        return ok("Message sent.").with("chatResponse", msgJson(m)).with("dateTime", m.date);
    }

    private Map<String, Object> chatList(Map<String, String> p) {
        User me = user(p, "from_id");
        Post post = posts.get(num(s(p, "post_id")));
        if (me == null || post == null)
            return fail(me == null ? "User not found." : "Post not found.");
        int customer = customer(post, me.id, num(s(p, "to_id")));
        List<Object> list = new ArrayList<>();
        for (Msg m : msgs)
            if (m.postId == post.id && m.customer == customer) {
                if (m.to == me.id)
                    m.read = true;
                list.add(msgJson(m));
            }
        int[] sh = share(post.id, customer);
        return ok(list.isEmpty() ? "No messages yet." : "Messages").with("particularChatResponse", list)
                .with("dateTime", now(0)).with("call_share_owner", sh[0]).with("call_share_customer", sh[1])
                .with("loc_status", sh[2]).with("count", list.size());
    }

    /**
     * One inbox row per chat (post + customer) that keep accepts, newest first; with byPost, one row
     * per post, people being the number of its chats.
     */
    private Answer inboxRows(User me, Predicate<Msg> keep, boolean byPost, Map<String, String> p) {
        Map<String, List<Msg>> chats = new LinkedHashMap<>();
        for (Msg m : msgs)
            if (keep.test(m))
                chats.computeIfAbsent(m.postId + (byPost ? "" : ":" + m.customer), k -> new ArrayList<>()).add(m);
        List<List<Msg>> all = new ArrayList<>(chats.values());
        all.sort((a, b) -> b.get(b.size() - 1).seq - a.get(a.size() - 1).seq);
        List<Object> rows = new ArrayList<>();
        for (List<Msg> chat : page(all, p)) {
            Msg last = chat.get(chat.size() - 1);
            Post post = posts.get(last.postId);
            User other = users.get(post.userId == me.id ? last.customer : post.userId);
            Set<Integer> people = new HashSet<>();
            int unread = 0;
            for (Msg m : chat) {
                people.add(m.customer);
                unread += m.to == me.id && !m.read ? 1 : 0;
            }
            rows.add(new Answer().with("post_id", "" + post.id).with("title", post.title)
                    .with("post_image", post.images.isEmpty() ? "" : post.images.get(0))
                    .with("to_id", byPost ? "" : "" + other.id).with("to_name", byPost ? "" : other.name)
                    .with("to_pic", byPost ? "" : other.pic).with("people", "" + people.size())
                    .with("message", last.text).with("date_created", last.date).with("count", unread)
                    .with("post_creator_id", "" + post.userId)
                    .with("blocked", !byPost && blocked(me.id, other.id) ? "1" : "2")
                    .with("call_enabled", byPost ? "" : other.callEnabled).with("phone", byPost ? "" : other.phone)
                    .with("loc_name", post.locName).with("lat", post.lat).with("lng", post.lng));
        }
        return (rows.isEmpty() ? fail("No messages found.") : ok("Messages")).with("chatList", rows).with("count", all.size());
    }

    /** type 1: chats on my posts, one row per post; type 2: chats I started. */
    private Map<String, Object> inbox(Map<String, String> p) {
        User me = user(p, "user_id");
        if (me == null)
            return fail("User not found.");
        boolean mine = s(p, "type").equals("1");
        return inboxRows(me, m -> mine ? posts.get(m.postId).userId == me.id : m.customer == me.id, mine, p);
    }

    private Map<String, Object> sellingMessages(Map<String, String> p) {
        User me = user(p, "user_id");
        Post post = posts.get(num(s(p, "post_id")));
        if (me == null || post == null || post.userId != me.id)
            return fail("Post not found.");
        return inboxRows(me, m -> m.postId == post.id, false, p);
    }

    /** user_id is the customer of the chat; empty values keep the stored ones. */
    private Map<String, Object> updateShare(Map<String, String> p) {
        Post post = posts.get(num(s(p, "post_id")));
        if (post == null || post.userId != num(s(p, "post_creator_id")) || !users.containsKey(num(s(p, "user_id"))))
            return fail("Chat not found.");
        int[] sh = share(post.id, num(s(p, "user_id")));
        String[] keys = {"call_share_owner", "call_share_customer", "loc_status"};
        for (int i = 0; i < 3; i++)
            if (!s(p, keys[i]).isEmpty()) {
                if (num(s(p, keys[i])) != 1 && num(s(p, keys[i])) != 2)
                    return fail("Invalid status.");
                sh[i] = num(s(p, keys[i]));
            }
        return ok(s(p, "loc_status").isEmpty() ? "Sharing updated."
                : sh[2] == 1 ? "Location shared with this user." : "Location hidden from this user.")
                .with("call_share_owner", sh[0]).with("call_share_customer", sh[1]).with("loc_status", sh[2]);
    }

    /* ------------------------------------------------------------------ wallet */

    /** kind 1 money, 2 coins; a debit passes a negative amount, listed without its sign. */
    private void credit(User u, int kind, int task, int amount, String name) {
        if (kind == 1)
            u.money += amount;
        else
            u.coins += amount;
        Txn t = new Txn();
        t.userId = u.id;
        t.kind = kind;
        t.task = task;
        t.amount = Math.abs(amount);
        t.name = name;
        t.date = now(0);
        txns.add(t);
    }

    private Answer withWallet(Answer a, User u) {
        if (u == null)
            return fail("User not found.");
        a.with("walletresponse", new Answer().with("coin_balance", "" + u.coins).with("money_balance", "" + u.money));
        return a.with("walletdata", new Answer().with("coin_balance", "" + u.coins).with("money_balance", "" + u.money));
    }

    private Map<String, Object> txnListing(Map<String, String> p) {
        User u = user(p, "user_id");
        int kind = num(s(p, "txn_type"));
        if (u == null || (kind != 1 && kind != 2))
            return fail(u == null ? "User not found." : "Invalid transaction type.");
        List<Txn> all = new ArrayList<>();
        for (Txn t : txns)
            if (t.userId == u.id && t.kind == kind)
                all.add(t);
        Collections.reverse(all);
        List<Object> list = new ArrayList<>();
        for (Txn t : page(all, p))
            list.add(new Answer().with("txn_task_type", "" + t.task).with("amount", "" + t.amount)
                    .with("name", t.name).with("date_created", t.date));
        return withWallet(ok("Transactions").with("txnresponse", list).with("count", all.size()), u);
    }

    private Map<String, Object> coinPricing(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (int[] c : PRICING)
            list.add(new Answer().with("id", "" + c[0]).with("coins", "" + c[1]).with("price", "" + c[2]));
        return withWallet(ok("Coin pricing").with("coinpricing", list), user(p, "user_id"));
    }

    private Map<String, Object> purchaseCoins(Map<String, String> p) {
        User u = user(p, "user_id");
        int price = num(s(p, "amount")), coins = num(s(p, "coin"));
        if (u == null)
            return fail("User not found.");
        boolean known = false;
        for (int[] c : PRICING)
            known |= c[1] == coins && c[2] == price;
        if (!known)
            return fail("Please select a coin pack.");
        if (u.money < price)
            return fail("You don't have enough money in your wallet.");
        credit(u, 1, COIN_SPEND, -price, null);
        credit(u, 2, BOUGHT, coins, null);
        return withWallet(ok(coins + " coins added to your wallet."), u);
    }

    private Map<String, Object> addMoney(Map<String, String> p) {
        User u = user(p, "user_id");
        int amount = num(s(p, "amount"));
        String txnId = s(p, "txn_id");
        if (u == null)
            return fail("User not found.");
        if (amount <= 0)
            return fail("Please enter a valid amount.");
        if (txnId.isEmpty() || !payments.add(txnId))
            return fail("The payment could not be confirmed.");
        credit(u, 1, ADDED, amount, null);
        return withWallet(ok("\u20b9 " + amount + " added to your wallet."), u);
    }

    private Map<String, Object> fundTransfer(Map<String, String> p) {
        User u = user(p, "user_id"), to = user(p, "user_to_id");
        int amount = num(s(p, "amount"));
        if (u == null || to == null || u == to)
            return fail("User not found.");
        if (amount <= 0)
            return fail("Please enter a valid amount.");
        if (u.money < amount)
            return fail("You don't have enough money in your wallet.");
        credit(u, 1, SENT, -amount, to.name);
        credit(to, 1, RECEIVED, amount, u.name);
        return withWallet(ok("\u20b9 " + amount + " transferred to " + to.name + "."), u);
    }

    private Map<String, Object> paytmTransfer(Map<String, String> p) {
        User u = user(p, "user_id");
        int amount = num(s(p, "amount"));
        if (u == null)
            return fail("User not found.");
        if (amount <= 0 || amount > u.money)
            return fail("You don't have enough money to withdraw.");
        int charge = amount * ADMIN_CHARGE / 100;
        credit(u, 1, WITHDRAWN, -amount, null);
        return withWallet(ok("\u20b9 " + (amount - charge) + " sent to your Paytm account (admin charge \u20b9 "
                + charge + ")."), u);
    }

    private Map<String, Object> videoAd(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null)
            return fail("User not found.");
        credit(u, 2, VIDEO, VIDEO_COINS, null);
        return withWallet(ok(VIDEO_COINS + " coins added to your wallet."), u);
    }

    private Map<String, Object> referralCode(Map<String, String> p) {
        User u = user(p, "user_id");
        if (u == null)
            return fail("User not found.").with("referred_amount", "").with("referral_amount", "")
                    .with("ReferralData", new Answer().with("referral_code", ""));
        return ok("Referral code").with("referred_amount", "" + REFERRAL_ACCEPTOR)
                .with("referral_amount", "" + REFERRAL_SENDER)
                .with("ReferralData", new Answer().with("referral_code", u.referralCode));
    }

    private Map<String, Object> postOrderData(Map<String, String> p) {
        List<Object> tiers = new ArrayList<>();
        for (int[] t : NOTIFY)
            tiers.add(new Answer().with("id", "" + t[0]).with("distance", "" + t[1]).with("coins", "" + t[2]));
        return withWallet(ok("Post options").with("postordercoin", "" + ORDER_COINS)
                .with("postnotiifcationdata", tiers), user(p, "user_id"));
    }

    /** notifycoin must be 0 or the tier price for distance; ordercoin 0 or the featured price. */
    private Map<String, Object> updatePostOption(Map<String, String> p) {
        User u = user(p, "user_id");
        Post post = posts.get(num(s(p, "post_id")));
        int notify = Math.max(0, num(s(p, "notifycoin"))), order = Math.max(0, num(s(p, "ordercoin")));
        int km = num(s(p, "distance"));
        if (u == null || post == null || post.userId != u.id)
            return fail("Post not found.");
        if (order > 0 && (order != ORDER_COINS || post.order == 1))
            return fail(post.order == 1 ? "This post is already featured." : "Invalid featured post price.");
        boolean tier = notify == 0;
        for (int[] t : NOTIFY)
            tier |= t[1] == km && t[2] == notify;
        if (!tier)
            return fail("Invalid notification distance.");
        if (order + notify == 0)
            return fail("Please select at least one option to proceed.");
        if (u.coins < order + notify)
            return fail("You don't have enough coins.");
        String msg = "";
        if (order > 0) {
            credit(u, 2, FEATURED, -order, null);
            post.order = 1;
            msg = "Your post is now featured. ";
        }
        if (notify > 0) {
            credit(u, 2, NOTIFIED, -notify, null);
            int n = 0;
            for (User o : users.values())
                n += o != u && !Double.isNaN(dbl(o.lat) + dbl(o.lng))
                        && km(dbl(o.lat), dbl(o.lng), dbl(post.lat), dbl(post.lng)) <= km ? 1 : 0;
            msg += n + " nearby users notified.";
        }
        return withWallet(ok(msg.trim()), u);
    }

    private Map<String, Object> checksum(Map<String, String> p) {
        if (s(p, "ORDER_ID").isEmpty() || s(p, "TXN_AMOUNT").isEmpty())
            return fail("ORDER_ID and TXN_AMOUNT are required.");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(new TreeMap<>(p).toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return ok("Checksum").with("CHECKSUMHASH", hex.toString()).with("ORDER_ID", s(p, "ORDER_ID"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ------------------------------------------------------------------ seed data */

    private String icon(int rgb) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++)
                img.setRGB(x, y, (x - 24) * (x - 24) + (y - 24) * (y - 24) < 400 ? rgb : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return storeImage(out.toByteArray());
    }

    private User seedUser(String name, String email, String phone, String password, String lat, String lng,
                          int coins, int money) {
        User u = new User();
        u.id = nextUser++;
        u.referralCode = "REF" + (10000 + u.id);
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.password = password;
        u.verified = true;
        u.locName = "New Delhi, Delhi, India";
        u.lat = lat;
        u.lng = lng;
        users.put(u.id, u);
        credit(u, 2, GRANTED, coins, null);
        credit(u, 1, ADDED, money, null);
        return u;
    }

    private void seed() {
        String[][] names = {
                {"Electronics", "Mobiles", "Laptops", "Cameras"},
                {"Vehicles", "Cars", "Bikes", "Bicycles"},
                {"Furniture", "Sofas", "Beds", "Tables"},
                {"Tools", "Power tools", "Garden tools"},
                {"Sports", "Fitness", "Camping"}};
        int[] colors = {0x1E88E5, 0xE53935, 0x8D6E63, 0xFB8C00, 0x43A047};
        int subId = 1;
        for (int c = 0; c < names.length; c++) {
            String catIcon = icon(colors[c]);
            cats.put(c + 1, new String[]{names[c][0], catIcon});
            List<Object> subList = new ArrayList<>();
            for (int s = 1; s < names[c].length; s++, subId++) {
                subs.put(subId, new String[]{"" + (c + 1), names[c][s]});
                subList.add(new Answer().with("id", "" + subId).with("icon", catIcon).with("sub_category_name", names[c][s]));
            }
            categories.add(new Answer().with("id", "" + (c + 1)).with("icon", catIcon)
                    .with("Category_Name", names[c][0]).with("subCat_data", subList));
        }
        User asha = seedUser("Asha Verma", "asha@example.com", "9876543210", "secret1", "28.6139", "77.2090", 200, 1000);
        User ravi = seedUser("Ravi Kumar", "ravi@example.com", "9123456780", "secret2", "28.5355", "77.3910", 100, 500);
        ravi.callEnabled = "0";
        String[] titles = {"iPhone 11 for rent", "Dell laptop", "Canon DSLR camera", "Swift hatchback", "Royal Enfield bike",
                "Mountain bicycle", "Three seater sofa", "Queen size bed", "Study table", "Bosch drill machine",
                "Treadmill", "Camping tent"};
        for (int i = 0; i < titles.length; i++) {
            Post post = new Post();
            post.id = nextPost++;
            post.userId = i % 3 == 2 ? ravi.id : asha.id;
            post.subCatId = i < 10 ? i + 1 : i + 2;
            post.catId = num(subs.get(post.subCatId)[0]);
            post.title = titles[i];
            post.desc = titles[i] + " in good condition, available in Delhi.";
            post.created = now((titles.length - i) * 60L);
            post.security = i % 2 == 0 ? "" + (500 * (i + 1)) : "0";
            post.daily = "" + (100 + 50 * i);
            post.weekly = i % 2 == 0 ? "" + (500 + 200 * i) : "";
            post.monthly = i % 3 == 0 ? "" + (1500 + 500 * i) : "";
            post.fixed = i % 4 == 1 ? "" + (2000 + 100 * i) : "";
            post.locName = i == titles.length - 1 ? "Mumbai, Maharashtra, India" : "New Delhi, Delhi, India";
            post.lat = i == titles.length - 1 ? "19.0760" : String.format(Locale.ROOT, "%.4f", 28.6139 + 0.01 * i);
            post.lng = i == titles.length - 1 ? "72.8777" : String.format(Locale.ROOT, "%.4f", 77.2090 + 0.01 * i);
            post.images.add(icon(Color.HSBtoRGB(i / 12f, 0.5f, 0.8f) & 0xFFFFFF));
            post.order = i < 2 ? 1 : 0;
            posts.put(post.id, post);
        }
        Map<String, String> m = new HashMap<>();
        m.put("from_id", "" + ravi.id);
        m.put("to_id", "" + asha.id);
        m.put("post_id", "1");
        m.put("message", "Hi, is it available this weekend?");
        sendMessage(m);
    }
}
