package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.InboxAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.InboxModel;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;
import app.post.mstoo.views.EndlessRecyclerViewScrollListener;
import app.post.mstoo.views.LinearLayoutManagerWithSmoothScroller;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's chats, in two lists: listType 1 (owner) lists the user's own posts with their reply
 * counts, and a tap opens SellingMessages for that post; listType 2 (customer) lists the chats the
 * user started on other people's posts, and a tap opens ChatWindow. The listType extra picks the
 * list; from the menu there is none, and the first (owner) list is shown, as ChatWindow's default.
 */
public class Messages extends BaseActivity implements View.OnClickListener, OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private RecyclerView rv_messages;
    private LinearLayout no_data, no_internet;
    private TextView tv_data;
    private Button btn_retry;
    private RadioGroup rg_listType;
    private InboxAdapter inboxAdapter;
    private ArrayList<InboxModel> chatList = new ArrayList<>();

    private int listType = 1, total = 0, loaderType = 0, offset = 0;

    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        setToolbar();
        initialize();
        implementListeners();
        getData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Opened again from a notification (CLEAR_TOP | SINGLE_TOP): show the list it names.
        super.onNewIntent(intent);
        setIntent(intent);
        getData(intent);
    }

    private void getData(Intent intent) {
        listType = intent.getIntExtra("listType", 1); // 1 for owner and 2 for customer
        int id = listType == 1 ? R.id.rb_selling : R.id.rb_buying;
        // check() reloads through onCheckedChanged only when the checked button changes.
        if (rg_listType.getCheckedRadioButtonId() == id)
            reload();
        else
            rg_listType.check(id);
    }

    void setToolbar() {
        Common.set_toolbar_with_home("Messages", mContext, findViewById(R.id.toolbar), true, false);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        loadMore = findViewById(R.id.layout_loadMore);
        no_data = findViewById(R.id.no_data);
        no_internet = findViewById(R.id.no_internet);
        tv_data = findViewById(R.id.tv_data);
        btn_retry = findViewById(R.id.btn_retry);
        rg_listType = findViewById(R.id.rg_listType);
        rv_messages = findViewById(R.id.rv_messages);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_messages.setLayoutManager(linearLayoutManager);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
        rg_listType.setOnCheckedChangeListener(this);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (total > 10 && chatList.size() < total) {
                    loaderType = 2;
                    offset = offset + 10;
                    checkInternet();
                }
            }
        };
        rv_messages.addOnScrollListener(scrollListener);
    }

    void reload() {
        loaderType = 0;
        offset = 0;
        scrollListener.resetState();
        checkInternet();
    }

    void checkInternet() {
        if (checkInternetConnection()) {
            no_internet.setVisibility(View.GONE);
            getChats();
        } else
            setViews(View.GONE, View.GONE, View.VISIBLE);
    }

    private void getChats() {
        showLoader(loaderType);

        call = api.listingChatAPI(sp.getUserId(), "" + listType, "" + offset);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The answer for a list switched away from while it loaded is dropped.
                if (call != Messages.this.call)
                    return;
                try {
                    if (response.code() == 200) {
                        MainResponse r = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (offset == 0)
                            chatList.clear();
                        // A false response code means there are no chats in this list.
                        if (r.isResponseCode()) {
                            chatList.addAll(r.getChatList());
                            total = r.getCount();
                        }
                        setAdapter();
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }

                hideLoader(loaderType);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader(loaderType);
            }
        });
    }

    void setAdapter() {
        if (offset == 0) {
            // The owner list shows each post with its reply count, the customer list the last message.
            inboxAdapter = new InboxAdapter(mContext, chatList, listType, "messages");
            inboxAdapter.setOnItemClickListener(this);
            rv_messages.setAdapter(inboxAdapter);
        } else
            inboxAdapter.notifyDataSetChanged();

        if (chatList.size() > 0)
            setViews(View.VISIBLE, View.GONE, View.GONE);
        else
            setViews(View.GONE, View.VISIBLE, View.GONE);
    }

    void setViews(int listVisibility, int noDataVisibility, int noInternetVisibility) {
        rv_messages.setVisibility(listVisibility);
        no_data.setVisibility(noDataVisibility);
        no_internet.setVisibility(noInternetVisibility);
        tv_data.setText("No messages yet.");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry)
            checkInternet();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        listType = checkedId == R.id.rb_selling ? 1 : 2;
        reload();
    }

    @Override
    public void onItemClick(int position) {
        InboxModel inboxModel = chatList.get(position);
        if (listType == 1)
            startActivity(new Intent(mContext, SellingMessages.class).putExtra("postId", inboxModel.getPost_id()));
        else
            // The other side of a customer's chat is the post owner, who created the post.
            startActivityForResult(new Intent(mContext, ChatWindow.class).putExtra("listType", 2)
                    .putExtra("postDetails", SellingMessages.chatPost(inboxModel.getPost_id(), inboxModel, inboxModel.getTo_id())), RC_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChatWindow always returns RESULT_OK; reloading clears the unread count just read.
        if (requestCode == RC_INTENT && resultCode == RESULT_OK)
            reload();
    }
}
