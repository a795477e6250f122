/*
 * Abstract base activity that runs a Paytm payment in two network steps. First a Retrofit request
 * sends the order fields to the server for signing. Then the Paytm production SDK starts with
 * those same fields plus the returned CHECKSUMHASH. One HashMap built in generateCheckSum carries
 * the order through both steps, so the fields that were signed are the fields Paytm receives.
 * Because the activity is its own Paytm callback, each SDK ending except a successful response or
 * a missing network goes through paymentFailed.
 */
package app.post.mstoo.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import app.post.mstoo.interfaces.OnTransactionSuccessPaytm;
import app.post.mstoo.interfaces.RetrofitInterface;
import app.post.mstoo.models.Checksum;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Pays through Paytm for the screens that extend it (AddMoney). The caller shows the loader and
 * calls generateCheckSum; the server signs the order, Paytm takes the payment, and a TXN_SUCCESS
 * answer goes to the listener registered with OnTransactionSuccessPaytm. Any other ending hides
 * the loader and tells the user.
 */
public abstract class PaymentGateways extends BaseActivity implements PaytmPaymentTransactionCallback {

    // Merchant settings from the Paytm dashboard.
    private static final String MID = "PAYTM_MERCHANT_ID";
    private static final String CHANNEL_ID = "WAP";
    private static final String WEBSITE = "DEFAULT";
    private static final String INDUSTRY_TYPE_ID = "Retail";
    private static final String CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";

    /**
     * onTransactionResponse calls this without a null check, so a listener must be registered
     * before a payment can succeed.
     */
    private OnTransactionSuccessPaytm onTransactionSuccessPaytm;

    public void OnTransactionSuccessPaytm(OnTransactionSuccessPaytm listener) {
        this.onTransactionSuccessPaytm = listener;
    }

    /**
     * Sends amount as plain decimal text, so 500 becomes "500" in TXN_AMOUNT; the caller is
     * expected to have shown the loader.
     */
    public void generateCheckSum(int amount) {
        // The checksum call is the only one answered as a model, so it needs a converter.
        apiPaymentGateways = retrofitCall().newBuilder()
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RetrofitInterface.class);

        final HashMap<String, String> params = new HashMap<>();
        params.put("MID", MID);
        // The order id joins the user id and the current milliseconds, so user "42" at
        // 1234567890123 gives "ORDER421234567890123", unique per user per millisecond.
        params.put("ORDER_ID", "ORDER" + sp.getUserId() + System.currentTimeMillis());
        params.put("CUST_ID", sp.getUserId());
        params.put("CHANNEL_ID", CHANNEL_ID);
        params.put("TXN_AMOUNT", "" + amount);
        params.put("WEBSITE", WEBSITE);
        // Appends the order id to the callback address, so ORDER_ID has to be put before this
        // line.
        params.put("CALLBACK_URL", CALLBACK_URL + params.get("ORDER_ID"));
        params.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);

        // Each field is read back from the map, so the signed request and the PaytmOrder built
        // later from the same map carry identical values.
        apiPaymentGateways.getChecksum(params.get("MID"), params.get("ORDER_ID"), params.get("CUST_ID"),
                params.get("CHANNEL_ID"), params.get("TXN_AMOUNT"), params.get("WEBSITE"),
                params.get("CALLBACK_URL"), params.get("INDUSTRY_TYPE_ID")).enqueue(new Callback<Checksum>() {
            @Override
            public void onResponse(@NonNull Call<Checksum> call, @NonNull Response<Checksum> response) {
                // Needs both status 200 and a body; on this path the loader stays up while the
                // Paytm screen runs.
                if (response.code() == 200 && response.body() != null) {
                    // The checksum is added only after signing, so the server never receives it as
                    // one of the fields to sign.
                    params.put("CHECKSUMHASH", response.body().getCHECKSUMHASH());
                    startPayment(params);
                } else {
                    hideLoader();
                    alertDialog("Server isn't responding. Please try after some time.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Checksum> call, @NonNull Throwable t) {
                Log.e("apiError checksum", "" + t.getMessage());
                hideLoader();
                alertDialog("Something went wrong. Please try after some time.");
            }
        });
    }

    private void startPayment(HashMap<String, String> params) {
        PaytmPGService service = PaytmPGService.getProductionService();
        // The order is built from the whole map, checksum included.
        service.initialize(new PaytmOrder(params), null);
        service.startPaymentTransaction(mContext, true, true, this);
    }

    /**
     * Shared ending for the five SDK error and cancel callbacks below: hide the loader, then tell
     * the user.
     */
    private void paymentFailed() {
        hideLoader();
        alertDialog("Payment failed. Please try again.");
    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.e("PaytmResponse", "" + inResponse);
        // Comparing with the constant first means a missing STATUS counts as a failure instead of
        // throwing.
        if ("TXN_SUCCESS".equals(inResponse.getString("STATUS")))
            onTransactionSuccessPaytm.onTransactionSuccess(inResponse);
        else
            paymentFailed();
    }

    /**
     * Paytm found no network; AddMoney also calls it when it has none.
     */
    @Override
    public void networkNotAvailable() {
        hideLoader();
        showToast("No internet connection");
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        paymentFailed();
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        paymentFailed();
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        paymentFailed();
    }

    @Override
    public void onBackPressedCancelTransaction() {
        paymentFailed();
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        paymentFailed();
    }
}
