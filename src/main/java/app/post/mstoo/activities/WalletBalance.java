/*
 * Shows the user's coin and money balances and a paged transaction history for whichever of coins
 * or money is checked in the radio group, fetched with Retrofit calls enqueued on the shared api.
 * The first page is requested with offset 0 and replaces dataList. Scrolling further requests
 * later pages with offset set to the loaded item count, and those are appended. Fields swipe,
 * offset and total are shared by the listeners and the async callbacks: swipe is passed to
 * showLoader and hideLoader, offset decides replace versus append, and total bounds paging. A
 * withdrawal runs money-fee request, confirmation dialog, transfer of money_balance, then a reload
 * of the first page.
 */
package app.post.mstoo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.WalletHistoryAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.TransactionResponseModel;
import app.post.mstoo.models.WalletResponseModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.views.EndlessRecyclerViewScrollListener;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletBalance extends BaseActivity implements View.OnClickListener, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener {
    private TextView tv_moneyValue, tv_coinValue, tv_addMoney, tv_withdrawMoney, tv_addCoins, tv_data;
    private Button btn_retry;
    private RadioGroup rg_coinsOrMoney;
    private RadioButton rb_coins, rb_money;
    private RecyclerView rv_history;
    private LinearLayout no_internet, no_data;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Sent to the server as the type string, so "1" asks for money history and "2" for coins.
     */
    public final int MONEY = 1, COINS = 2;
    /**
     * Read from the "SHOW" extra; 0 checks the coins tab in onCreate and any other value checks
     * the money tab.
     */
    private int show;
    private WalletHistoryAdapter walletHistoryAdapter;
    private CoordinatorLayout main_content;
    /**
     * Request kinds dispatched by checkInternet; they share numbers with MONEY and COINS but
     * travel in a different parameter.
     */
    public final int GET_LISTING = 1, MONEY_TRANSFER = 2, GET_ADMIN_FEE = 3;
    /**
     * Last money balance string from the server; empty until the first listing succeeds, then
     * checked before a withdrawal and sent as the transfer amount.
     */
    private String money_balance = "";
    /**
     * swipe is 0 for plain loads, 1 for pull-to-refresh and 2 for pagination; offset is the server
     * offset (0 means first page); total is the server's item count from the latest page.
     */
    private int swipe = 0, total = 0, offset = 0;
    /**
     * Handed to the adapter when the first page arrives; later pages are appended here and the
     * adapter is only notified.
     */
    private ArrayList<TransactionResponseModel> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_balance);

        // show must be read before the tab is checked at the end of onCreate, and the views must
        // be found before listeners attach to them.
        getData();

        initialize();

        setToolbar();

        implementListeners();

        // Checking the button tells the listener once: RadioGroup.check told it twice, so a
        // second first page could land after the next page and be appended again.
        ((RadioButton) findViewById(show == 0 ? R.id.rb_coins : R.id.rb_money)).setChecked(true);
    }

    /**
     * With no extra, show stays 0 and the coins tab is chosen.
     */
    private void getData() {
        if (getIntent() != null) {
            show = getIntent().getIntExtra("SHOW", 0);
        }
    }

    private void initialize() {
        loader = findViewById(R.id.loader);
        tv_data = findViewById(R.id.tv_data);
        no_data = findViewById(R.id.no_data);
        rb_coins = findViewById(R.id.rb_coins);
        rb_money = findViewById(R.id.rb_money);
        btn_retry = findViewById(R.id.btn_retry);
        rv_history = findViewById(R.id.rv_history);
        no_internet = findViewById(R.id.no_internet);
        tv_addMoney = findViewById(R.id.tv_addMoney);
        tv_addCoins = findViewById(R.id.tv_addCoins);
        loadMore = findViewById(R.id.layout_loadMore);
        main_content = findViewById(R.id.main_content);
        tv_coinValue = findViewById(R.id.tv_coinValue);
        tv_moneyValue = findViewById(R.id.tv_moneyValue);
        rg_coinsOrMoney = findViewById(R.id.rg_coinsOrMoney);
        tv_withdrawMoney = findViewById(R.id.tv_withdrawMoney);

        // The same layout manager is given to the endless scroll listener, which reads its
        // positions to decide when to load more.
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_history.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        Common.setSwipeRefreshLayout(swipeRefreshLayout, mContext);
    }

    private void implementListeners() {
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
        tv_addCoins.setOnClickListener(this);
        tv_addMoney.setOnClickListener(this);
        tv_moneyValue.setOnClickListener(this);
        tv_withdrawMoney.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        rg_coinsOrMoney.setOnCheckedChangeListener(this);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.e("pagination", page + " " + totalItemsCount + " " + total);
                // Paging runs only when the server reports more than 10 items and fewer are
                // loaded; e.g. total 25 with 10 loaded sets offset 10 and fetches the next page,
                // and at 25 loaded it stops.
                if (total > 10 && dataList.size() < total) {
                    swipe = 2;
                    offset = totalItemsCount;
                    checkInternet(GET_LISTING, rg_coinsOrMoney.getCheckedRadioButtonId() == rb_coins.getId() ? COINS : MONEY, false);
                }
            }
        };
        rv_history.addOnScrollListener(scrollListener);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Common.set_toolbar_with_home("Wallet Balance", mContext, toolbar, true, true);
    }

    /**
     * Without a connection the no-internet panel is shown and no request is made; moneyOrCoins
     * matters only for GET_LISTING and ifConfirmed only for GET_ADMIN_FEE, where it means the fee
     * is for a withdrawal.
     */
    private void checkInternet(int apiName, int moneyOrCoins, boolean ifConfirmed) {
        if (checkInternetConnection()) {
            no_internet.setVisibility(View.GONE);
            if (apiName == GET_LISTING) {
                getWalletBalance(moneyOrCoins);
            } else if (apiName == MONEY_TRANSFER) {
                // Transfer and fee calls always use the plain loader, never the refresh or
                // load-more one.
                swipe = 0;
                getAddMoneyToPaytmAccount();
            } else if (apiName == GET_ADMIN_FEE) {
                swipe = 0;
                getAdminPercentage(ifConfirmed);
            }
        } else {
            no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With withdraw true this asks for confirmation and Yes starts the transfer; with false it
     * only informs, Yes reads "Ok" and No is hidden. For a percentage of 10 the text says approx
     * 10% goes to the admin.
     */
    void confirmationDialog(int percentage, boolean withdraw) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        tv_message.setText(withdraw ? ("Do you really want to transfer money to you paytm account? \nPlease note:- Approx " + percentage + "% of the total money will be deducted as the admin fee.") : "Approx " + percentage + "% of this amount belongs to the admin.");
        if (!withdraw) {
            TextView yes = dialog.findViewById(R.id.yes);
            yes.setText("Ok");
        }
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (withdraw) {
                    checkInternet(MONEY_TRANSFER, 0, false);
                }
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.no).setVisibility(withdraw ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests one page for the user with type and offset as strings; on success both balance
     * labels are refreshed on every page, not just the first.
     */
    private void getWalletBalance(int moneyOrCoins) {
        showLoader(swipe);
        call = api.getWalletBalance(sp.getUserId(), moneyOrCoins + "", offset + "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.e("responseWallet", response.toString());
                try {
                    if (response.code() == 200) {
                        MainResponse userResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        // When the server flags failure nothing is shown besides hiding the
                        // loader.
                        if (userResponse.isResponseCode()) {
                            WalletResponseModel walletModel = userResponse.getWalletresponse();

                            tv_coinValue.setText(walletModel.getCoin_balance() + "");
                            money_balance = walletModel.getMoney_balance();
                            tv_moneyValue.setText(walletModel.getMoney_balance() + "");

                            // A first page (refresh, tab switch or post-transfer reload) drops old
                            // rows and resets the scroll listener's page counting so paging starts
                            // over.
                            if (offset == 0) {
                                dataList.clear();
                                scrollListener.resetState();
                            }
                            dataList.addAll(userResponse.getTxnresponse());
                            // Updated from every page, so the next onLoadMore check uses the
                            // newest count.
                            total = userResponse.getCount();
                            setAdapter();
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                // Runs after success and after the handled errors alike, so the loader never stays
                // up after a response.
                hideLoader(swipe);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideLoader(swipe);
                // A network failure leaves the current list in place and shows the no-internet
                // panel with its retry button.
                no_internet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the whole money_balance as loaded by the last listing. On success it reloads the first
     * page of the checked tab so both balances show the result; a server refusal shows the
     * server's message instead.
     */
    private void getAddMoneyToPaytmAccount() {
        showLoader(swipe);
        call = api.paytmTransfer(sp.getUserId(), money_balance);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.e("responseWallet", response.toString());
                try {
                    if (response.code() == 200) {
                        MainResponse userResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (userResponse.isResponseCode()) {
                            swipe = 0;
                            offset = 0;
                            checkInternet(GET_LISTING, rg_coinsOrMoney.getCheckedRadioButtonId() == rb_coins.getId() ? COINS : MONEY, false);
                        } else {
                            alertDialog(userResponse.getMessageWhatHappen());
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader(swipe);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader(swipe);
                no_internet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * With offset 0 a new adapter is built, its last argument 0 for coins and 1 for money; later
     * pages only notify the existing adapter. An empty list shows the no-data panel.
     */
    private void setAdapter() {
        main_content.setVisibility(View.VISIBLE);
        if (dataList.size() > 0) {
            if (offset == 0) {
                walletHistoryAdapter = new WalletHistoryAdapter(mContext, dataList, 0, "", (rg_coinsOrMoney.getCheckedRadioButtonId()) == rb_coins.getId() ? 0 : 1);
                walletHistoryAdapter.setOnItemClickListener(this);
                rv_history.setAdapter(walletHistoryAdapter);
                setViews(View.VISIBLE, View.GONE, View.GONE);
            } else {
                walletHistoryAdapter.notifyDataSetChanged();
            }
        } else {
            setViews(View.GONE, View.VISIBLE, View.GONE);
        }
    }

    /**
     * Also sets the empty-state text to match the checked tab, so it is correct whenever no_data
     * becomes visible.
     */
    void setViews(int rvVisibility, int noDataVisibility, int noInterVisibility) {
        rv_history.setVisibility(rvVisibility);
        no_data.setVisibility(noDataVisibility);
        no_internet.setVisibility(noInterVisibility);
        tv_data.setText(rg_coinsOrMoney.getCheckedRadioButtonId() == rb_coins.getId() ? "You don't have coins in your wallet." : "You don't have money in your wallet.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retry:
                // Retry repeats the listing for the checked tab with the plain loader; offset
                // keeps its current value.
                swipe = 0;
                checkInternet(GET_LISTING, rg_coinsOrMoney.getCheckedRadioButtonId() == rb_coins.getId() ? COINS : MONEY, false);
                break;
            case R.id.tv_addCoins:
                startActivity(new Intent(mContext, PurchaseCoins.class));
                break;
            case R.id.tv_addMoney:
                startActivity(new Intent(mContext, AddMoney.class).putExtra("from", "ADD_MONEY"));
                break;
            // Tapping the money value only shows the admin fee, without offering a transfer.
            case R.id.tv_moneyValue:
                checkInternet(GET_ADMIN_FEE, 0, false);
                break;
            case R.id.tv_withdrawMoney:
                // Before the balance loads it is empty, shown as 0; it may also come with decimals.
                if (!money_balance.equals("") && Double.parseDouble(money_balance) != 0) {
                    checkInternet(GET_ADMIN_FEE, 0, true);
                } else {
                    showSnackbar(loader, "You don't have enough money to withdraw.");
                }
                break;
        }
    }

    /**
     * The withdraw flag passes through unchanged to confirmationDialog once the fee arrives.
     */
    private void getAdminPercentage(boolean withdraw) {
        swipe = 0;
        showLoader(swipe);
        call = api.getAdminCharges();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        MainResponse userResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (userResponse.isResponseCode()) {
                            confirmationDialog(userResponse.getAdminCharges(), withdraw);
                        } else {
                            alertDialog(userResponse.getMessageWhatHappen());
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                hideLoader(swipe);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader(swipe);
                no_internet.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the response replace the list and reset paging; swipe 1 routes the loader
        // calls to the refresh indicator.
        swipe = 1;
        offset = 0;
        checkInternet(GET_LISTING, rg_coinsOrMoney.getCheckedRadioButtonId() == rb_coins.getId() ? COINS : MONEY, false);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Rows are cleared at once so the old tab's history is never appended to; this also runs
        // for the initial check made in onCreate, which triggers the first load.
        dataList.clear();
        swipe = 0;
        offset = 0;

        if (radioGroup == rg_coinsOrMoney) {
            switch (checkedId) {
                case R.id.rb_coins:
                    checkInternet(GET_LISTING, COINS, false);
                    break;
                case R.id.rb_money:
                    checkInternet(GET_LISTING, MONEY, false);
                    break;
            }
        }
    }
}
