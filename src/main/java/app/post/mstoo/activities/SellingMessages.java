/*
 * Lists, in pages of 10, the chats other users started about one post of the current user, whose
 * id comes in the postId extra. onCreate loads the first page, and the endless scroll listener
 * loads the next while fewer rows than the server's count are shown. Tapping a row opens
 * ChatWindow with a PostsModel built by chatPost from that row. Coming back with RESULT_OK reloads
 * from offset 0, and retry simply repeats the last request.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.InboxAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.InboxModel;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.views.EndlessRecyclerViewScrollListener;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chats people started about one of the user's posts (postId extra). A tap opens the chat as
 * its owner.
 */
public class SellingMessages extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private RecyclerView rv_messages;
    private LinearLayout no_data, no_internet;
    private TextView tv_data;
    private Button btn_retry;
    private InboxAdapter inboxAdapter;
    /**
     * Backs the adapter directly, so changes show only after notifyDataSetChanged.
     */
    private ArrayList<InboxModel> chatList = new ArrayList<>();

    private String postId = "";
    /**
     * total is the server's chat count, offset the start index of the page requested, and
     * loaderType 0 for a first page or 2 for a scroll page.
     */
    private int total = 0, loaderType = 0, offset = 0;

    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * The post a chat row is about, in the shape ChatWindow reads: the other user (to_id, to_name,
     * to_pic) as the post's user, and who created the post. Row keys that PostsModel also has, such
     * as blocked, call_enabled and phone, are carried over as they are.
     */
    static PostsModel chatPost(String postId, InboxModel inboxModel, String postCreatorId) {
        // Turning the row into a JSON tree keeps each InboxModel field under its own name, so any
        // name PostsModel shares carries over unchanged.
        JsonObject post = new Gson().toJsonTree(inboxModel).getAsJsonObject();
        // addProperty replaces a key that already exists, so these five values win over anything
        // copied from the row.
        post.addProperty("id", postId);
        post.addProperty("user_id", inboxModel.getTo_id());
        post.addProperty("name", inboxModel.getTo_name());
        post.addProperty("profile_pic", inboxModel.getTo_pic());
        post.addProperty("post_creator_id", postCreatorId);
        // Gson skips keys with no matching PostsModel field, so row-only fields drop out here.
        return new Gson().fromJson(post, PostsModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selling_messages);
        // Read before checkInternet below, because every request sends this id.
        postId = getIntent().getStringExtra("postId");
        setToolbar();
        initialize();
        // implementListeners needs the views and layout manager created in initialize, so the
        // order matters.
        implementListeners();
        // Loads the first page right away; offset and loaderType start at 0.
        checkInternet();
    }

    void setToolbar() {
        Common.set_toolbar_with_back("Replies", mContext, findViewById(R.id.toolbar), true);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        loadMore = findViewById(R.id.layout_loadMore);
        no_data = findViewById(R.id.no_data);
        no_internet = findViewById(R.id.no_internet);
        tv_data = findViewById(R.id.tv_data);
        btn_retry = findViewById(R.id.btn_retry);
        rv_messages = findViewById(R.id.rv_messages);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_messages.setLayoutManager(linearLayoutManager);

        // Rows show the person who wrote and their last message.
        inboxAdapter = new InboxAdapter(mContext, chatList, 2, "received");
        inboxAdapter.setOnItemClickListener(this);
        rv_messages.setAdapter(inboxAdapter);
    }

    void implementListeners() {
        // A click listener makes the loader clickable, so it takes taps while shown; onClick
        // ignores it.
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // With total 23: pages start at offsets 0, 10 and 20, and once 23 rows are shown
                // the size check stops further loads.
                if (total > 10 && chatList.size() < total) {
                    loaderType = 2;
                    offset = offset + 10;
                    checkInternet();
                }
            }
        };
        rv_messages.addOnScrollListener(scrollListener);
    }

    void checkInternet() {
        if (checkInternetConnection()) {
            no_internet.setVisibility(View.GONE);
            // The no-internet layout is hidden first because on success setViews shows it only
            // when offline.
            getChats();
        } else
            setViews(View.GONE, View.GONE, View.VISIBLE);
    }

    private void getChats() {
        showLoader(loaderType);

        // The current user id and postId pick the chats; offset picks the page.
        call = api.sellingPostMsgAPI(sp.getUserId(), postId, "" + offset);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // A null body or bad JSON throws into the catch and shows the generic
                        // alert.
                        MainResponse r = new Gson().fromJson(response.body().string(), MainResponse.class);
                        // A first page replaces the list; later pages append to it.
                        if (offset == 0)
                            chatList.clear();
                        // When the response code is false, nothing is added and total keeps its
                        // old value.
                        if (r.isResponseCode()) {
                            chatList.addAll(r.getChatList());
                            total = r.getCount();
                        }
                        inboxAdapter.notifyDataSetChanged();
                        if (chatList.size() > 0)
                            setViews(View.VISIBLE, View.GONE, View.GONE);
                        else
                            setViews(View.GONE, View.VISIBLE, View.GONE);
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }

                // Sits after the try and catch, so the loader is hidden on every response.
                hideLoader(loaderType);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the loader and shows no message.
                hideLoader(loaderType);
            }
        });
    }

    void setViews(int listVisibility, int noDataVisibility, int noInternetVisibility) {
        rv_messages.setVisibility(listVisibility);
        no_data.setVisibility(noDataVisibility);
        no_internet.setVisibility(noInternetVisibility);
        // Sets the empty-state text on every call, whichever layout is shown.
        tv_data.setText("No replies yet.");
    }

    @Override
    public void onClick(View v) {
        // Retry repeats the request with the current offset and loaderType.
        if (v.getId() == R.id.btn_retry)
            checkInternet();
    }

    @Override
    public void onItemClick(int position) {
        // The user created this post, so the chat opens on the owner's side.
        startActivityForResult(new Intent(mContext, ChatWindow.class).putExtra("listType", 1)
                .putExtra("postDetails", chatPost(postId, chatList.get(position), sp.getUserId())), RC_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChatWindow always returns RESULT_OK; reloading clears the unread count just read.
        if (requestCode == RC_INTENT && resultCode == RESULT_OK) {
            loaderType = 0;
            offset = 0;
            // Resets the listener's page count so scroll loads start again after the first page.
            scrollListener.resetState();
            checkInternet();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
