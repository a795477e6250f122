package app.post.mstoo.models;

/**
 * MainResponse's ReferralData. ReferAndEarn reads the same key through org.json.
 */
public class ReferralModel {
    String referral_code;
}
