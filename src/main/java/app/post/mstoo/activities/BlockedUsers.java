/*
 * Lists the signed-in user's blocked users and unblocks one when its row is tapped. Both
 * operations go through blockActions, which picks the request from apiType (0 fetches the list, 1
 * unblocks the entry at position), stores it in the inherited call field and handles the reply.
 * apiType stays 1 after the first tap, so a later Retry repeats the unblock rather than fetching
 * again. setViews switches among the list, the no-data panel and the no-internet panel.
 */
package app.post.mstoo.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.BlockedAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.BlockModel;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockedUsers extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    BlockedAdapter blockAdapter;

    RecyclerView rv_blocked;
    LinearLayoutManager linearLayoutManager;
    ArrayList<BlockModel> blockList = new ArrayList<>();
    LinearLayout layout_data, layout_internet;
    Button btn_retry;
    TextView tv_data;
    int apiType = 0; // 0 for getting blocked users || 1 for unblock selected users
    /**
     * Index in blockList of the row to unblock, set by onItemClick and used again when the server
     * confirms.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize looks up views, and initialize must run before
        // implementListeners and checkInternet use them.
        setContentView(R.layout.activity_blocked_users);
        setToolbar();
        initialize();
        implementListeners();
        checkInternet();
    }

    void setToolbar() {
        Common.set_toolbar_with_back("Blocked Users", mContext, findViewById(R.id.toolbar), true);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        layout_data = findViewById(R.id.no_data);
        layout_internet = findViewById(R.id.no_internet);
        loadMore = findViewById(R.id.layout_loadMore);
        tv_data = findViewById(R.id.tv_data);
        btn_retry = findViewById(R.id.btn_retry);
        rv_blocked = findViewById(R.id.rv_blocked);
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_blocked.setLayoutManager(linearLayoutManager);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
    }

    /**
     * When offline no request is sent; only the no-internet panel shows, and its Retry button
     * returns here.
     */
    void checkInternet() {
        if (checkInternetConnection()) {
            blockActions();
        } else {
            showSnackbar(findViewById(R.id.main), "No internet connection");
            setViews(View.GONE, View.GONE, View.VISIBLE);
        }
    }

    void blockActions() {

        showLoader();
        if (apiType == 0) {
            call = api.blockedUserListAPI(sp.getUserId());
        } else {
            // Sends the user id and the selected entry's block_users_id; blockList must still hold
            // that entry at position.
            call = api.blockUserAPI(sp.getUserId(), blockList.get(position).getBlock_users_id(), "2");
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // Retrofit returns the raw body, so it is parsed here with Gson; a
                        // malformed body lands in the catch and shows the generic error dialog.
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {

                            if(apiType==0) {
                                // Replaces the list reference, so setAdapter builds its new
                                // adapter over the fetched list.
                                blockList = mainResponse.getBlockUserslisting();
                                setAdapter();
                            }else{
                                removeBlockedUser();
                            }
                        }else if(apiType==0) {
                            // A false response code to a fetch shows the empty panel; a refused
                            // unblock keeps the list and shows the server's message.
                            setViews(View.GONE,View.VISIBLE,View.GONE);
                        }else {
                            alertDialog(mainResponse.getMessageWhatHappen());
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }
                // Runs after every outcome, including the catch, since neither branch returns
                // early.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows the no-internet panel, whose Retry sends the request again.
                setViews(View.GONE, View.GONE, View.VISIBLE);
                hideLoader();
            }
        });


    }

    /**
     * Builds a fresh adapter for each successful fetch. An empty list shows the no-data panel
     * instead.
     */
    void setAdapter() {
        if (blockList.size() > 0) {
            blockAdapter = new BlockedAdapter(mContext, blockList);
            blockAdapter.setOnItemClickListener(this);
            rv_blocked.setAdapter(blockAdapter);
            setViews(View.VISIBLE, View.GONE, View.GONE);
        } else {
            setViews(View.GONE, View.VISIBLE, View.GONE);
        }
    }

    void setViews(int listVisibility, int noDataVisibility, int noInternetVisibility) {
        rv_blocked.setVisibility(listVisibility);
        layout_data.setVisibility(noDataVisibility);
        layout_internet.setVisibility(noInternetVisibility);
        // The text is reset on every call, so the no-data panel always reads the same message.
        tv_data.setText("No blocked users.");
    }

    /**
     * Runs only after the server confirms the unblock, so the row leaves the list only on success.
     */
    void removeBlockedUser() {
        blockAdapter.notifyItemRangeChanged(position, blockList.size());
        blockAdapter.notifyItemRemoved(position);
        blockList.remove(position);
        if (blockAdapter != null) {blockAdapter.notifyDataSetChanged();}
        // Removing the last entry switches to the no-data panel; otherwise the list shows again, as
        // an unblock retried from the no-internet panel had hidden it.
        if(blockList.size()==0){ setViews(View.GONE,View.VISIBLE,View.GONE);}
        else { setViews(View.VISIBLE,View.GONE,View.GONE);}

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            checkInternet();
        }
    }

    /**
     * Switching apiType to 1 makes the next blockActions unblock this row instead of fetching the
     * list.
     */
    @Override
    public void onItemClick(int position) {
        this.position = position;
        apiType = 1;  // for unblock the selected users from the list
        checkInternet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow acts as back, which also plays the fade and cancels the pending
        // request.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
