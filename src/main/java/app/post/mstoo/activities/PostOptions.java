/*
 * Lets the owner of one post, named by the POST_ID extra, spend coins to change the post's order,
 * to notify users within a chosen distance, or both. On start it loads the wallet balance, the
 * post-order price and the distance price list, and turns each distance entry into a row for the
 * NotifyUsersAdapter list. The two switches and the row taps set changePostOrder,
 * notifyUsersNearBy and selected_notify_type, and btn_proceed checks these before it adds up the
 * costs. If the total is more than the balance it opens PricePopup with the figures. Otherwise it
 * sends the update request and goes back to Home on success.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.NotifyUsersAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.NotifyChargesModel;
import app.post.mstoo.models.PostNotificationModel;
import app.post.mstoo.utils.Constants;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostOptions extends BaseActivity implements View.OnClickListener, OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request kinds for checkInternet: listing loads the prices and proceed submits the chosen
     * options.
     */
    private static final int listing=1;
    private static final int proceed=2;

    private ImageView iv_cross;
    private RelativeLayout rl_parent;

    private Button btn_proceed;
    private RecyclerView rv_list_container;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout ll_main,linearNotifyUSers,no_internet;

    private Switch switch_post_order,switch_notify_users;

    private CardView cv_post_order;

    /**
     * coinsToPostOrder keeps the server's post-order price as a string; checkUserCoinBalance
     * parses it with Integer.parseInt, so it must be numeric by then.
     */
    private String coinsToPostOrder="",post_id;

    private NotifyUsersAdapter notifyUsersAdapter;
    private TextView tv_required_coins_for_post_order;

    boolean changePostOrder=false;
    boolean notifyUsersNearBy=false;
    /**
     * data and postNotificationData are filled from the same server list in the same order, so one
     * index, selected_notify_type, picks the matching entry in both: data gives the distance label
     * and postNotificationData gives the coin price.
     */
    private ArrayList<NotifyChargesModel > data=new ArrayList<>();
    private ArrayList<PostNotificationModel > postNotificationData=new ArrayList<>();

    /**
     * Wallet coins from the pricing response; checkUserCoinBalance compares the summed cost
     * against this value.
     */
    private int coinsBalance=0;

    private int apiType=listing;
    /**
     * Index of the chosen distance row, or -1 when no row is chosen; validateData refuses to
     * proceed with -1 while notifying is on.
     */
    private int selected_notify_type = -1;

    /**
     * Costs set in checkUserCoinBalance and sent as strings by changePostOrderNotifyOthers; each
     * is 0 when its option is off.
     */
    private int myPostOrderCost=0;
    private int myNotifyUserCost=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_options);
        getData();
        initialize();
        implementListeners();
        // apiType is listing here, so the first request fetches the prices.
        checkInternet(apiType);
    }

    private void getData() {
        if (getIntent() != null) {
            post_id=getIntent().getStringExtra("POST_ID");
        }
    }

    private void implementListeners(){
        loader.setOnClickListener(this);
        btn_proceed.setOnClickListener(this);
        iv_cross.setOnClickListener(this);
        switch_post_order.setOnCheckedChangeListener(this);
        switch_notify_users.setOnCheckedChangeListener(this);
    }

    private void initialize(){
        loader = findViewById(R.id.loader);
        ll_main = findViewById(R.id.ll_main);
        iv_cross = findViewById(R.id.iv_cross);
        rl_parent = findViewById(R.id.rl_parent);
        no_internet = findViewById(R.id.no_internet);
        btn_proceed = findViewById(R.id.btn_proceed);
        cv_post_order = findViewById(R.id.cv_post_order);
        linearNotifyUSers = findViewById(R.id.linearNotifyUSers);

        rv_list_container = findViewById(R.id.rv_list_container);

        switch_post_order = findViewById(R.id.switch_post_order);
        switch_notify_users = findViewById(R.id.switch_notify_users);

        tv_required_coins_for_post_order = findViewById(R.id.tv_required_coins_for_post_order);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list_container.setLayoutManager(linearLayoutManager);

        // When this shared flag equals 1 the post-order card is hidden, which leaves only the
        // notify option.
        if(Constants.POST_OPTION_CHANGED_FOR_MY_PARTICULAR_POST_OR_NOT==1)
            cv_post_order.setVisibility(View.GONE);
        else
            cv_post_order.setVisibility(View.VISIBLE);
    }

    /**
     * Without a connection only the no-internet view is shown and no request is made; the caller
     * has to call again to retry.
     */
    private void checkInternet(int type) {
        if (checkInternetConnection()) {
            no_internet.setVisibility(View.GONE);
            if (type==listing)
            getNotificationPricing();
            else if (type==proceed)
            changePostOrderNotifyOthers();
        } else {
            no_internet.setVisibility(View.VISIBLE);
        }
    }


    private void changePostOrderNotifyOthers() {
        showLoader();
        // The distance sent is the first space-separated word of the selected row's km value, so a
        // value like "5 Kms" sends "5". With notifying off it sends "0" and data is not indexed,
        // so a -1 selection is never used here.
        call = api.updatePostOptionsAPI(sp.getUserId(),post_id,""+myNotifyUserCost,""+myPostOrderCost
                ,(notifyUsersNearBy)?data.get(selected_notify_type).getKm_value().split(" ")[0]:"0");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // Only HTTP 200 is parsed. A null body or bad JSON lands in the catch and
                    // shows the generic dialog. onFailure shows the no-internet view.
                    if (response.code() == 200) {
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            showToast(mainResponse.getMessageWhatHappen());
                            // Success opens Home. A false response code shows nothing and only
                            // hides the loader.
                            startActivity(new Intent(mContext,Home.class));
                        }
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
                no_internet.setVisibility(View.VISIBLE);
                hideLoader();
            }
        });
    }

    private void getNotificationPricing() {
        showLoader();
        call = api.getPostOptionsAPI(sp.getUserId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            // The balance and the rows are set only when the response code is
                            // true. A non-numeric balance string throws into the catch and shows
                            // the generic dialog.
                            coinsBalance= Integer.parseInt(mainResponse.getWalletdata().getCoin_balance());
                            coinsToPostOrder=mainResponse.getPostordercoin();
                            postNotificationData.addAll(mainResponse.getPostnotiifcationdata());
                            // Each pricing entry becomes an unchecked row labelled with its
                            // distance plus " Kms" and its coins plus " Coins"; for example,
                            // distance 5 and coins 20 give "5 Kms" and "20 Coins".
                            for (int i = 0; i < mainResponse.getPostnotiifcationdata().size(); i++) {
                                PostNotificationModel postNotificationModel = mainResponse.getPostnotiifcationdata().get(i);
                                NotifyChargesModel notifyChargesModel=new NotifyChargesModel(postNotificationModel.getId(),postNotificationModel.getDistance()+" Kms"
                                        ,false,postNotificationModel.getCoins()+" Coins");
                                data.add(notifyChargesModel);
                            }
                            setAdapter();
                        }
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
                no_internet.setVisibility(View.VISIBLE);
                hideLoader();
            }
        });
    }

    private void setAdapter() {
        ll_main.setVisibility(View.VISIBLE);
        // The bold black span covers the coin count and " coins", which start at character 16,
        // right after "It will require ". Changing it_will_require shifts what gets highlighted.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format(getResources().getString(R.string.it_will_require), coinsToPostOrder + " coins"));
        // Example: coinsToPostOrder "50" gives "50 coins", which is 8 characters long, so the span
        // runs from 16 to 24.
        int end = 16 + (coinsToPostOrder + " coins").length();
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),16,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),16,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_required_coins_for_post_order.setText(spannableStringBuilder);

        // With no distance prices the list and its section are hidden, so the post-order option is
        // the only one left to pick.
        if(data.size()>0) {
            notifyUsersAdapter = new NotifyUsersAdapter(mContext, data, 0, "NOTIFY_OTHERS");
            notifyUsersAdapter.setOnItemClickListener(this);
            rv_list_container.setAdapter(notifyUsersAdapter);
        }
        else
        {
            rv_list_container.setVisibility(View.GONE);
            linearNotifyUSers.setVisibility(View.GONE);
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cross:
                onBackPressed();
                break;
            case R.id.btn_proceed:
                validateData();
                break;
        }
    }

    private void validateData() {
        // Proceeding needs at least one switch turned on, and also a chosen distance row when
        // notifying is on.
        if(changePostOrder || notifyUsersNearBy){
            if(notifyUsersNearBy && selected_notify_type==-1)
                showSnackbar(rl_parent,"Please select a distance to notify users");
            else
                checkUserCoinBalance();
        }
        else
            showSnackbar(rl_parent,"Please select at least one option to proceed");
    }

    private void checkUserCoinBalance() {
        // Example: post order 50, chosen row 30 and balance 60 give a total of 80, which is more
        // than 60, so PricePopup opens with "60", "50" and "30". With a balance of 100 the update
        // request is sent instead.
        myPostOrderCost=(changePostOrder)?Integer.parseInt(coinsToPostOrder):0;
        myNotifyUserCost=(notifyUsersNearBy && selected_notify_type!=-1)?Integer.parseInt(postNotificationData.get(selected_notify_type).getCoins()):0;
        if(myPostOrderCost+myNotifyUserCost> coinsBalance)
            startActivity(new Intent(mContext, PricePopup.class)
                    .putExtra("WALLET_BALANCE", ""+coinsBalance)
                    .putExtra("POST_ORDER_COST", ""+myPostOrderCost)
                    .putExtra("NOTIFY_OTHERS_COST", ""+myNotifyUserCost)
                    .putExtra("POST_ID",post_id)
                    .putExtra("GO_TO","post_options"));
        else
        checkInternet(proceed);
    }

    @Override
    public void onItemClick(int position) {
        // Tapping a row turns the notify switch on if it is off. setChecked also fires
        // onCheckedChanged, which sets the same flag to true.
        if(!notifyUsersNearBy) {
            switch_notify_users.setChecked(true);
            notifyUsersNearBy = true;
        }
        checkNthPosition(position);
    }

    /**
     * Clears the check on every row and, unless position is -1, checks only the given row. It then
     * redraws the list, so either exactly one row or no row shows as selected.
     */
    private void checkNthPosition(int position) {
        selected_notify_type=position;
        for (int i = 0; i <data.size(); i++) {
            NotifyChargesModel notifyChargesModel = data.get(i);
            notifyChargesModel.setCheck(false);
            data.set(i, notifyChargesModel);
        }
        if(position!=-1) {
            NotifyChargesModel notifyChargesModel = data.get(position);
            notifyChargesModel.setCheck(true);
            data.set(position, notifyChargesModel);
        }
        if(notifyUsersAdapter!=null)
        notifyUsersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.switch_post_order:
                this.changePostOrder=isChecked;
                break;
            case R.id.switch_notify_users:
                this.notifyUsersNearBy=isChecked;
                // Turning notify off drops the chosen distance and unchecks all rows, so a later
                // proceed does not charge for a distance.
                if(!notifyUsersNearBy) {
                    checkNthPosition(-1);
                    selected_notify_type=-1;
                }
                break;
        }
    }
}
