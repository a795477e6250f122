/*
 * Lets the user add money to the wallet, send money to another user, or top up before buying
 * coins, with the mode chosen by the "from" extra read in getData. Every server request goes
 * through APIAccordingToSituation, which picks it from the shared api_type field. The response
 * handler may change api_type and call again, so one tap can chain a top-up (type 1) into a coin
 * purchase (type 2) or a fund transfer (type 3). A Paytm payment starts through generateCheckSum,
 * and onTransactionSuccess resumes the chain with the returned transaction ID. In transfer mode
 * the wallet balance (type 4) is fetched on open, and the checkbox and text watcher keep the
 * button label in step with the wallet-or-Paytm choice made in validateData.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnTransactionSuccessPaytm;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMoney extends PaymentGateways implements View.OnClickListener, OnTransactionSuccessPaytm, CompoundButton.OnCheckedChangeListener, TextWatcher {


    /**
     * Values for from, one per mode named by the "from" extra; from becomes -1 once a coin
     * purchase has been requested, so that chain runs only once.
     */
    private static final int ADD_MONEY = 8;
    private static final int TRANSFER_MONEY = 9;
    private static final int PURCHASE_COINS = 10;
    private RelativeLayout rl_parent;
    private EditText et_amount;
    private ConstraintLayout cl_addMoney;
    private TextView tv_addMoney;
    private String acceptorName = "", acceptorPic = "", acceptorID = "", transactionID = "", toolbarTitle = "";
    private SimpleDraweeView iv_person_pic;
    private LinearLayout ll_person_details, ll_money_difference, ll_use_wallet_balance;
    private TextView tv_total_cost, tv_person_name, tv_total_money_available,
            tv_enter_amount, tv_available_balance;
    private ImageView paytm_logo;
    private String coinsToPurchase = "", moneyToPurchaseCoins = "", moneyAddedFromAccount = "", go_to = "", post_id="";
    /**
     * api_type picks the request in APIAccordingToSituation: 1 addMoneyAPI, 2 purchaseCoinAPI, 3
     * fundtransferAPI, 4 getWalletDataAPI.
     */
    private int from = 0, api_type;
    /**
     * amount is the sum charged through Paytm and sent to addMoneyAPI, while transferable_amount
     * is the full sum sent by fundtransferAPI; they differ only when wallet money covers part of a
     * transfer.
     */
    private int available_balance_money = 0, transferable_amount = 0, amount = 0;
    private boolean use_wallet_balance = false;
    private CheckBox cb_use_wallet_money;
    /**
     * Set only in transfer mode; after a successful top-up it makes the response handler go on to
     * the transfer.
     */
    private boolean isTransferringMoney = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        // getData must run before initialize, which reads from and the acceptor details that
        // getData sets.
        getData();
        initialize();
        implementListeners();
        setToolbar();
        // In transfer mode api_type is 4 at this point, so this fetches the balance that decides
        // whether the wallet option appears.
        if (from == TRANSFER_MONEY)
            checkInternet();
    }

    private void getData() {
        if (getIntent() != null) {
            // Each mode sets api_type for its first request: 4 to read the balance before a
            // transfer, 1 for a top-up; coin mode also keeps the coin count, total price, amount
            // to pay and where to go afterwards.
            if (getIntent().getStringExtra("from").equalsIgnoreCase("TRANSFER_MONEY")) {
                from = TRANSFER_MONEY;
                toolbarTitle = "Transfer money";
                acceptorName = getIntent().getStringExtra("name");
                acceptorPic = getIntent().getStringExtra("image");
                acceptorID = getIntent().getStringExtra("id");
                api_type = 4;
                isTransferringMoney = true;
            } else if (getIntent().getStringExtra("from").equalsIgnoreCase("ADD_MONEY")) {
                api_type = 1;
                from = ADD_MONEY;
                toolbarTitle = "Add Money";
            } else if (getIntent().getStringExtra("from").equalsIgnoreCase("PURCHASE_COINS")) {
                from = PURCHASE_COINS;
                toolbarTitle = "Add Money";
                api_type = 1;
                coinsToPurchase = getIntent().getStringExtra("COINS");
                moneyToPurchaseCoins = getIntent().getStringExtra("AMOUNT");
                moneyAddedFromAccount = getIntent().getStringExtra("MONEY_TO_ADD_FROM_ACCOUNT");
                go_to = getIntent().getStringExtra("GO_TO");
                post_id = getIntent().getStringExtra("POST_ID");
            }
        }
    }

    void setToolbar() {
        Common.set_toolbar_with_back(toolbarTitle, this, findViewById(R.id.toolbar), true);
    }

    private void implementListeners() {
        loader.setOnClickListener(this);
        cl_addMoney.setOnClickListener(this);
        cb_use_wallet_money.setOnCheckedChangeListener(this);
        et_amount.addTextChangedListener(this);
        // Registers this activity to receive onTransactionSuccess from the PaymentGateways parent.
        super.OnTransactionSuccessPaytm(this);
    }

    private void initialize() {
        loader = findViewById(R.id.loader);
        rl_parent = findViewById(R.id.rl_parent);
        et_amount = findViewById(R.id.et_amount);
        tv_addMoney = findViewById(R.id.tv_addMoney);
        cl_addMoney = findViewById(R.id.cl_addMoney);
        iv_person_pic = findViewById(R.id.iv_person_pic);
        tv_total_cost = findViewById(R.id.tv_total_cost);
        tv_person_name = findViewById(R.id.tv_person_name);
        tv_enter_amount = findViewById(R.id.tv_enter_amount);
        paytm_logo = findViewById(R.id.paytm_logo);
        ll_person_details = findViewById(R.id.ll_person_details);
        cb_use_wallet_money = findViewById(R.id.cb_use_wallet_money);
        ll_money_difference = findViewById(R.id.ll_money_difference);
        tv_available_balance = findViewById(R.id.tv_available_balance);
        ll_use_wallet_balance = findViewById(R.id.ll_use_wallet_balance);
        tv_total_money_available = findViewById(R.id.tv_total_money_available);
        if (from == TRANSFER_MONEY) {
            ll_person_details.setVisibility(View.VISIBLE);
            Common.setCircularImageView(iv_person_pic, acceptorPic);
            tv_person_name.setText(acceptorName);
        } else if (from == PURCHASE_COINS) {
            // In coin mode the amount to pay is fixed: it is prefilled and cannot take focus.
            et_amount.setText(moneyAddedFromAccount);
            et_amount.setFocusable(false);
            ll_money_difference.setVisibility(View.VISIBLE);
            tv_total_cost.setText("\u20b9 " + moneyToPurchaseCoins);
            // Shows the part of the cost not paid from the account; for example, AMOUNT "100" and
            // MONEY_TO_ADD_FROM_ACCOUNT "60" show ₹ 40. Both extras must be integer strings, or
            // parseInt throws.
            tv_total_money_available.setText("\u20b9 " + (Integer.parseInt(moneyToPurchaseCoins) - Integer.parseInt(moneyAddedFromAccount)));
            tv_enter_amount.setText("Amount to be paid");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while a view has focus closes the soft keyboard, and the event is still passed
        // on unchanged.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_addMoney:
                validateData();
                break;
            default:
                break;
        }
    }


    private void validateData() {
        // An empty field counts as 0; transferable_amount keeps the full entered sum before amount
        // may be reduced below.
        amount = et_amount.getText().toString().equals("") ? 0 : Integer.parseInt(et_amount.getText().toString());
        transferable_amount = amount;
        if (!Common.ValidateEditText(et_amount.getText().toString()))
            showSnackbar(rl_parent, "Please enter an amount to continue.");
        else if(amount == 0) {
            showSnackbar(rl_parent, "Amount can't be zero.");
        }
        else {
            if (use_wallet_balance) {
                // The wallet covers the whole sum, so the transfer goes ahead directly with no
                // Paytm step.
                if (available_balance_money >= amount) {
                    api_type = 3;
                    checkInternet();
                } else {
                    // The wallet covers only part of the sum, so Paytm charges the shortfall. For
                    // example, a balance of 30 and an entry of 100 give amount 70, while
                    // transferable_amount stays 100 for the transfer that follows the top-up.
                    amount = amount - available_balance_money;
                    api_type = 1;
                    selectPaymentMethod();
                }
            } else {
                // Without the wallet, the whole amount goes through Paytm first, even in transfer
                // mode; the transfer follows once addMoneyAPI succeeds.
                api_type = 1;
                selectPaymentMethod();
            }
        }
    }


    private void selectPaymentMethod() {
        // The loader is hidden here only when there is no connection.
        showLoader();
        if (checkInternetConnection())
            generateCheckSum(amount);
        else {
            hideLoader();
            showSnackbar(rl_parent, "No internet connection");
        }
    }


    private void checkInternet() {
        if (checkInternetConnection())
            APIAccordingToSituation();
        else networkNotAvailable();
    }


    /**
     * Builds the request for the current api_type into the shared call field and enqueues it; the
     * handler reads api_type again when the answer arrives, so the value in force then decides the
     * branch.
     */
    private void APIAccordingToSituation() {
        showLoader();
        if (api_type == 1)
            call = api.addMoneyAPI(sp.getUserId(), amount + "", transactionID);
        else if (api_type == 2)
            call = api.purchaseCoinAPI(sp.getUserId(), moneyToPurchaseCoins, "", coinsToPurchase);
        else if (api_type == 3)
            call = api.fundtransferAPI(sp.getUserId(), transferable_amount + "", "", acceptorID);
        else if (api_type == 4)
            call = api.getWalletDataAPI(sp.getUserId());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Hidden first on every path, so that a request chained below keeps the loader it
                // shows until its own answer.
                hideLoader();
                try {
                    Log.e("PaytmResponse ", response.toString());
                    if (response.code() == 200) {
                        MainResponse jsonResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (jsonResponse.isResponseCode()) {
                            // After a top-up or coin purchase, coin mode chains the purchase and
                            // transfer mode chains the transfer; otherwise the user is sent to
                            // PostOptions or WalletBalance.
                            if (api_type == 1 || api_type == 2) {
                                showToast(jsonResponse.getMessageWhatHappen());
                                if (from == PURCHASE_COINS) {
                                    api_type = 2;
                                    checkInternet();
                                    // Cleared so that when the purchase (type 2) succeeds, this
                                    // branch is skipped and the go_to navigation runs instead;
                                    // Retrofit delivers that answer later, after this line has
                                    // run.
                                    from = -1;
                                } else if (isTransferringMoney) {
                                    api_type = 3;
                                    checkInternet();
                                } else if (go_to!=null && go_to.equalsIgnoreCase("post_options"))
                                    startActivity(new Intent(mContext, PostOptions.class).putExtra("POST_ID", post_id));
                                else
                                    startActivity(new Intent(mContext,WalletBalance.class).putExtra("SHOW", 1));
                            } else if (api_type == 4) {
                                // The balance arrives as a string and is parsed as a whole number;
                                // a parse failure lands in the catch below.
                                available_balance_money = Integer.parseInt(jsonResponse.getWalletresponse().getMoney_balance());
                                setDataInView();
                            } else if (api_type == 3) {
                                showToast(jsonResponse.getMessageWhatHappen());
                                startActivity(new Intent(mContext, Home.class));
                            }
                        } else
                            alertDialog(jsonResponse.getMessageWhatHappen());
                    } else
                        alertDialog("Server isn't responding. Please try after some time.");
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideLoader();
                alertDialog("Something went wrong. Please try after some time.");
            }
        });
    }

    private void setDataInView() {
        // The wallet option stays hidden when the balance is zero or negative.
        if (available_balance_money > 0) {
            tv_available_balance.setText("\u20b9 " + available_balance_money);
            ll_use_wallet_balance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTransactionSuccess(Bundle inResponse) {
        // Saves the Paytm transaction ID for addMoneyAPI; api_type is still 1 from validateData,
        // so checkInternet sends the top-up.
        transactionID = inResponse.getString("TXNID");
        checkInternet();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_use_wallet_money:
                use_wallet_balance = isChecked;
                // Follows the same rule as validateData: an entered amount above the balance needs
                // Paytm, otherwise the wallet pays; an empty field shows the wallet label.
                if (use_wallet_balance) {
                    if (et_amount != null && !et_amount.getText().toString().equals("")) {
                        if (Integer.parseInt(et_amount.getText().toString()) > available_balance_money) {
                            tv_addMoney.setText("Proceed with Paytm");
                            paytm_logo.setVisibility(View.VISIBLE);

                        } else {
                            tv_addMoney.setText("Proceed with wallet money");
                            paytm_logo.setVisibility(View.GONE);
                        }
                    } else {
                        tv_addMoney.setText("Proceed with wallet money");
                        paytm_logo.setVisibility(View.GONE);
                    }
                } else {
                    tv_addMoney.setText("Proceed with Paytm");
                    paytm_logo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing relabels the button only in transfer mode with the wallet box checked; an empty
        // field leaves the label as it was.
        if (from == TRANSFER_MONEY) {
            if (s != null && !s.toString().equals("") && use_wallet_balance) {
                if (s.hashCode() == et_amount.getText().hashCode()) {
                    if (Integer.parseInt(s.toString()) > available_balance_money) {
                        tv_addMoney.setText("Proceed with Paytm");
                        paytm_logo.setVisibility(View.VISIBLE);

                    } else {
                        tv_addMoney.setText("Proceed with wallet money");
                        paytm_logo.setVisibility(View.GONE);
                    }
                }

            }
        }
    }
}
