/*
 * Lists coin packs with their prices, lets the user pick one, and then buys it from the money
 * balance or opens AddMoney to cover the gap. One request method serves both server calls, chosen
 * by api_type: 0 loads the packs and the money balance, and 1 buys the selected pack. A row tap
 * stores the chosen pack's coin count and price as strings, and checkMoneyBalance compares the
 * price with the balance. After a successful purchase the GO_TO extra decides whether to return to
 * PostOptions for the same post or to open WalletBalance.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.post.mstoo.R;
import app.post.mstoo.adapters.NotifyUsersAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.CoinsPricingModel;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.NotifyChargesModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseCoins extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private Button btn_retry, btn_purchase;
    private LinearLayout layout_internet,ll_main;
    private RelativeLayout rl_parent;
    private RecyclerView rv_coins_listing;

    /**
     * api_type picks the request in getCoinsPricing: 0 loads the pricing and 1 makes the purchase.
     * selected_coins_pricing is the chosen row index and stays -1 until a row is tapped.
     */
    private int api_type = 0, selected_coins_pricing=-1;

    private NotifyUsersAdapter notifyUsersAdapter;
    private ArrayList<NotifyChargesModel> data = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    /**
     * amount and coins come from the selected row's labels. availableBalance is the money balance
     * as a string, set to "0" when the server sends an empty one.
     */
    private String amount="",coins="",post_id="",availableBalance="",amountToAddFromAccount="",go_to="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_coins);
        getData();
        setToolbar();
        initialize();
        implementListeners();
        checkInternet();
    }

    private void getData() {

        if (getIntent() != null) {
            go_to = getIntent().getStringExtra("GO_TO");
            post_id = getIntent().getStringExtra("POST_ID");
        }
    }

    /**
     * Retry reruns this with the current api_type, so after a purchase attempt it retries the
     * purchase and not the listing.
     */
    private void checkInternet() {
        if (checkInternetConnection()) {
            getCoinsPricing();
            layout_internet.setVisibility(View.GONE);
        } else {
            layout_internet.setVisibility(View.VISIBLE);
        }
    }

    private void getCoinsPricing() {
        showLoader();
        if(api_type==0)
            call = api.getCoinsPricing(sp.getUserId());
        else if(api_type==1)
            call = api.purchaseCoinAPI(sp.getUserId(),amount,"",coins);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // A 200 status with a false response code shows the server's own message. Any
                    // other status shows a fixed message, and parse errors show a generic one.
                    if (response.code() == 200) {
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            if(api_type==0){
                            for (int i = 0; i < mainResponse.getCoinpricing().size(); i++) {
                                CoinsPricingModel coinsPricingModel = mainResponse.getCoinpricing().get(i);
                                // Each pack becomes an unchecked row whose labels are its coins
                                // plus " coins" and the rupee sign plus a space before its price,
                                // for example "100 coins" and "₹ 99". onItemClick splits these
                                // labels back into numbers.
                                NotifyChargesModel notifyChargesModel=new NotifyChargesModel(coinsPricingModel.getId(),coinsPricingModel.getCoins()+" coins"
                                        ,false,"\u20b9 "+coinsPricingModel.getPrice());
                                data.add(notifyChargesModel);
                            }
                                // An empty money balance becomes "0" so that Integer.parseInt in
                                // checkMoneyBalance can read it.
                                availableBalance=(mainResponse.getWalletresponse().getMoney_balance().equalsIgnoreCase(""))?"0":mainResponse.getWalletresponse().getMoney_balance();
                            setAdapter();
                        }
                        else if(api_type==1) {
                                showToast(mainResponse.getMessageWhatHappen());
                                // A GO_TO of "post_options", in any case, returns to PostOptions
                                // with the same POST_ID. A null or any other value opens
                                // WalletBalance with SHOW 0.
                                if(go_to!=null && go_to.equalsIgnoreCase("post_options"))
                                startActivity(new Intent(mContext,PostOptions.class).putExtra("POST_ID",post_id));
                                else
                                startActivity(new Intent(mContext,WalletBalance.class).putExtra("SHOW",0));
                        }
                        }
                        else
                            alertDialog(mainResponse.getMessageWhatHappen());
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader();
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideLoader();
                layout_internet.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setAdapter() {
        // ll_main is made visible and the adapter attached only when at least one pack was loaded.
        if(data.size()>0) {
            ll_main.setVisibility(View.VISIBLE);
            notifyUsersAdapter = new NotifyUsersAdapter(mContext, data, 0, "PURCHASE_COINS");
            notifyUsersAdapter.setOnItemClickListener(this);
            rv_coins_listing.setAdapter(notifyUsersAdapter);
        }
    }

    void setToolbar() {
        Common.set_toolbar_with_back("Purchase coins", mContext, findViewById(R.id.toolbar), true);
    }

    void initialize() {
        rl_parent = findViewById(R.id.rl_parent);
        ll_main = findViewById(R.id.ll_main);
        loader = findViewById(R.id.loader);
        layout_internet = findViewById(R.id.no_internet);
        btn_retry = findViewById(R.id.btn_retry);
        rv_coins_listing = findViewById(R.id.rv_coins_listing);
        btn_purchase = findViewById(R.id.btn_purchase);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller (mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_coins_listing.setLayoutManager(linearLayoutManager);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
        btn_purchase.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retry:
                checkInternet();
                break;
            case R.id.btn_purchase:
                validateData();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as back, and the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void validateData() {
        // No balance check or purchase runs until a pack row has been selected.
        if(selected_coins_pricing==-1)
            showSnackbar(rl_parent,"Please select coins to buy.");
        else
            checkMoneyBalance();
    }

    private void checkMoneyBalance() {
        // Example: a balance of "150" and an amount of "99" buy directly with api_type 1. A
        // balance of "40" opens AddMoney with "59" to add, and passes the amount, coins, GO_TO and
        // POST_ID along.
        if(Integer.parseInt(availableBalance)>=Integer.parseInt(amount)){
            // Setting api_type to 1 makes the next request the purchase instead of the pricing
            // list.
            api_type=1;
            checkInternet();
        }
        else {
            amountToAddFromAccount=""+(Integer.parseInt(amount)-Integer.parseInt(availableBalance));
            startActivity(new Intent(mContext, AddMoney.class)
                    .putExtra("AMOUNT",amount)
                    .putExtra("COINS",coins)
                    .putExtra("MONEY_TO_ADD_FROM_ACCOUNT",amountToAddFromAccount)
                    .putExtra("from","PURCHASE_COINS")
                    .putExtra("GO_TO",go_to)
                    .putExtra("POST_ID",post_id));
        }
    }

    @Override
    public void onItemClick(int position) {
        // Only one row stays checked: every row is cleared, then the tapped row is checked and the
        // list is redrawn.
        selected_coins_pricing=position;
        for (int i = 0; i <data.size(); i++) {
            NotifyChargesModel notifyChargesModel = data.get(i);
            notifyChargesModel.setCheck(false);
            data.set(i, notifyChargesModel);
        }
        NotifyChargesModel notifyChargesModel = data.get(position);
        notifyChargesModel.setCheck(true);
        // coins takes the first word of the km value and amount takes the second word of the coins
        // value; labels like "100 coins" and "₹ 99" give "100" and "99".
        coins=notifyChargesModel.getKm_value().split(" ")[0];
        amount=notifyChargesModel.getCoins_value().split(" ")[1];
        data.set(position, notifyChargesModel);
        if(notifyUsersAdapter!=null)
            notifyUsersAdapter.notifyDataSetChanged();
    }
}
