/*
 * Shows a cost breakdown when the user does not have enough coins for the chosen post options:
 * wallet balance, post-order cost, notify cost, their total and how many coins to add. All figures
 * arrive as string extras and are parsed to ints in onCreate before any view is filled. The wallet
 * checkbox only switches the add-coins text between the full total and the total minus the
 * balance. The purchase button passes GO_TO and POST_ID on to PurchaseCoins.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.post.mstoo.R;

public class PricePopup extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView iv_close;
    private Button btn_purchase_coins;
    private CheckBox cb_wallet_coins;

    private TextView tv_total_coins,tv_notify_users_coins
            ,tv_coin_balance, tv_post_order_coins
            , tv_add_coins_text;
    private String go_to,post_id;

    private boolean useWalletBalance=false;

    /**
     * Parsed from the WALLET_BALANCE, POST_ORDER_COST and NOTIFY_OTHERS_COST extras; nothing
     * changes them after getData.
     */
    private int coinsBalance=0,myPostOrderChangeCost=0,myNotifyOthersCost=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_price_popup);
        getData();
        initialize();
        implementListeners();
        setDataInViews();
    }

    private void getData() {

        go_to=getIntent().getStringExtra("GO_TO");

        // Integer.parseInt throws if an extra is absent or not numeric, so the launching screen
        // has to pass all three as digit strings.
        coinsBalance= Integer.parseInt(getIntent().getStringExtra("WALLET_BALANCE"));
        myPostOrderChangeCost= Integer.parseInt(getIntent().getStringExtra("POST_ORDER_COST"));
        myNotifyOthersCost= Integer.parseInt(getIntent().getStringExtra("NOTIFY_OTHERS_COST"));
        post_id= getIntent().getStringExtra("POST_ID");

    }

    private void setDataInViews() {
        tv_coin_balance.setText(coinsBalance+" coins");
        tv_post_order_coins.setText(myPostOrderChangeCost+" coins");
        tv_notify_users_coins.setText(myNotifyOthersCost+" coins");
        tv_total_coins.setText(myPostOrderChangeCost+myNotifyOthersCost+" coins");
        // The first add-coins text shows the shortfall: costs 50 and 30 against a balance of 60
        // show 20.
        tv_add_coins_text.setText(String.format(getResources().getString(R.string.add_more_coins)
                ,""+(myPostOrderChangeCost+myNotifyOthersCost-coinsBalance)));
        // With a zero balance there is nothing to deduct, so the wallet checkbox and the add-coins
        // text are hidden.
        if(coinsBalance==0) {
            cb_wallet_coins.setVisibility(View.INVISIBLE);
            tv_add_coins_text.setVisibility(View.GONE);
        }
    }

    void initialize() {
        cb_wallet_coins = findViewById(R.id.cb_wallet_coins);
        tv_add_coins_text = findViewById(R.id.tv_add_coins_text);
        btn_purchase_coins = findViewById(R.id.btn_purchase_coins);
        tv_total_coins = findViewById(R.id.tv_total_coins);
        tv_notify_users_coins = findViewById(R.id.tv_notify_users_coins);
        tv_coin_balance = findViewById(R.id.tv_coin_balance);
        iv_close = findViewById(R.id.iv_close);
        tv_post_order_coins = findViewById(R.id.tv_post_order_coins);
    }

    void implementListeners() {
        cb_wallet_coins.setOnCheckedChangeListener(this);
        btn_purchase_coins.setOnClickListener(this);
        // These text views get this click listener, but onClick acts only on the close and
        // purchase buttons.
        tv_total_coins.setOnClickListener(this);
        tv_notify_users_coins.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_post_order_coins.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.btn_purchase_coins:
                validateData();
                break;
        }
    }

    private void validateData() {
        // Only GO_TO and POST_ID are passed on; the cost figures are not sent to PurchaseCoins.
        startActivity(new Intent(this,PurchaseCoins.class).putExtra("GO_TO",go_to).putExtra("POST_ID",post_id));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(compoundButton==cb_wallet_coins){
            this.useWalletBalance=b;
            // Example with costs 50 and 30 and a balance of 60: unchecked shows 80 to add and
            // checked shows 20.
            if(!useWalletBalance)
            tv_add_coins_text.setText(String.format(getResources().getString(R.string.add_more_coins)
                    ,""+(myPostOrderChangeCost+myNotifyOthersCost)));
            else
                tv_add_coins_text.setText(String.format(getResources().getString(R.string.add_more_coins)
                        ,""+(myPostOrderChangeCost+myNotifyOthersCost-coinsBalance)));
        }
    }
}
