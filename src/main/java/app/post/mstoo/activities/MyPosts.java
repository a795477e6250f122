package app.post.mstoo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.PostsAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.PostsModel;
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
 * The user's own posts. A tap opens the post as its owner; a long press asks whether it is rented
 * or free again. apiType 0 loads the list, 1 sends the rent status.
 */
public class MyPosts extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private RecyclerView rv_posts;
    private LinearLayout no_data, no_internet;
    private TextView tv_data;
    private Button btn_retry;
    private PostsAdapter postsAdapter;
    private ArrayList<PostsModel> postsList = new ArrayList<>();

    private int apiType = 0, total = 0, loaderType = 0, offset = 0, position = 0;
    private String status = ""; // 1 rented, 2 free
    private boolean longPressed = false;

    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);
        setToolbar();
        initialize();
        implementListeners();
        checkInternet();
    }

    void setToolbar() {
        Common.set_toolbar_with_home("My Posts", mContext, findViewById(R.id.toolbar), true, false);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        loadMore = findViewById(R.id.layout_loadMore);
        no_data = findViewById(R.id.no_data);
        no_internet = findViewById(R.id.no_internet);
        tv_data = findViewById(R.id.tv_data);
        btn_retry = findViewById(R.id.btn_retry);
        rv_posts = findViewById(R.id.rv_posts);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_posts.setLayoutManager(linearLayoutManager);

        // listType 2 shows each post by its title, without the poster.
        postsAdapter = new PostsAdapter(mContext, postsList, 2, false);
        postsAdapter.setOnItemClickListener(this);
        rv_posts.setAdapter(postsAdapter);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (total > 10 && postsList.size() < total) {
                    apiType = 0;
                    loaderType = 2;
                    offset = offset + 10;
                    checkInternet();
                }
            }
        };
        rv_posts.addOnScrollListener(scrollListener);

        // PostsAdapter reports taps only, so long presses are read off the list itself.
        final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = rv_posts.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    longPressed = true;
                    dialogRentStatus(rv_posts.getChildAdapterPosition(child));
                }
            }
        });
        rv_posts.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
                    longPressed = false;
                gestureDetector.onTouchEvent(e);
                // After a long press the rest of the touch is taken from the row, so it is not
                // also read as a tap.
                return longPressed;
            }
        });
    }

    void dialogRentStatus(final int position) {
        new AlertDialog.Builder(mContext)
                .setMessage("Mark this post as")
                .setPositiveButton("Rented", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateRentStatus(position, "1");
                    }
                })
                .setNegativeButton("Free", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateRentStatus(position, "2");
                    }
                })
                .show();
    }

    void updateRentStatus(int position, String status) {
        this.position = position;
        this.status = status;
        apiType = 1;
        loaderType = 0;
        checkInternet();
    }

    void checkInternet() {
        if (checkInternetConnection()) {
            no_internet.setVisibility(View.GONE);
            postActions();
        } else if (apiType == 0)
            setViews(View.GONE, View.GONE, View.VISIBLE);
        else
            showSnackbar(findViewById(R.id.main), "No internet connection");
    }

    private void postActions() {
        showLoader(loaderType);

        if (apiType == 0)
            call = api.myPostAPI(sp.getUserId(), "" + offset);
        else
            call = api.rentedAndFreeAPI(sp.getUserId(), postsList.get(position).getId(), status);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        MainResponse r = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (apiType == 1) {
                            showToast(r.getMessageWhatHappen());
                        } else {
                            if (offset == 0)
                                postsList.clear();
                            // A false response code means the user has no posts.
                            if (r.isResponseCode()) {
                                postsList.addAll(r.getMyPostList());
                                total = r.getCount();
                            }
                            postsAdapter.notifyDataSetChanged();
                            if (postsList.size() > 0)
                                setViews(View.VISIBLE, View.GONE, View.GONE);
                            else
                                setViews(View.GONE, View.VISIBLE, View.GONE);
                        }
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

    void setViews(int listVisibility, int noDataVisibility, int noInternetVisibility) {
        rv_posts.setVisibility(listVisibility);
        no_data.setVisibility(noDataVisibility);
        no_internet.setVisibility(noInternetVisibility);
        tv_data.setText("You haven't posted anything yet.");
    }

    void reload() {
        apiType = 0;
        loaderType = 0;
        offset = 0;
        scrollListener.resetState();
        checkInternet();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry)
            reload();
    }

    @Override
    public void onItemClick(int position) {
        // from 1: the user owns the post
        startActivityForResult(new Intent(mContext, PostDetails.class).putExtra("from", 1)
                .putExtra("postDetails", postsList.get(position)), RC_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PostDetails returns RESULT_OK after the post was deleted or changed.
        if (requestCode == RC_INTENT && resultCode == RESULT_OK)
            reload();
    }
}
