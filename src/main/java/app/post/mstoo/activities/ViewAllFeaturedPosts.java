/*
 * Shows a vertically scrolling, paged list of featured posts near the latitude and longitude
 * passed in the intent. Every load goes through checkInternet to getFeaturedPosts, which asks for
 * one page starting at offsetPosts. The first page replaces the list, and later pages are appended
 * to it. Scrolling near the end moves the offset on by 10, pull-to-refresh resets it to 0, and a
 * page that could not be fetched moves it back. Tapping a post opens its details, marked by
 * whether the current user owns it.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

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
import retrofit2.Response;

public class ViewAllFeaturedPosts extends BaseActivity implements View.OnClickListener, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rv_featured_posts;
    private LinearLayout no_data, no_internet;
    private PostsAdapter postsAdapter;
    private ArrayList<PostsModel> featuredPostsList = new ArrayList<>();

    /**
     * total is the server's count of all matching posts. loaderType is 0 for the first load, 1 for
     * a refresh and 2 for loading more. offsetPosts is where the next page starts and moves in
     * steps of 10.
     */
    private int total = 0, loaderType = 0, offsetPosts = 0;
    private String catId = "", price = "", priceType = "", subCatIds = "";
    private Double mLatitude = 0.0, mLongitude = 0.0;

    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_featured_posts);

        setToolbar();
        initialize();
        implementListeners();
        // getData runs last because it starts the first request, which needs the views, adapter
        // and listeners already set up.
        getData();
    }


    private void getData() {
        if (getIntent() != null) {
            mLatitude = getIntent().getDoubleExtra("lat", 0.0);
            mLongitude = getIntent().getDoubleExtra("lng", 0.0);

            checkInternet();
        }
    }

    void setToolbar() {
        Common.set_toolbar_with_home("Featured Posts", mContext, findViewById(R.id.toolbar), true, false);
    }

    void initialize() {

        loader = findViewById(R.id.loader);
        loadMore = findViewById(R.id.layout_loadMore);
        rv_featured_posts = findViewById(R.id.rv_featured_posts);
        no_data = findViewById(R.id.no_data);
        no_internet = findViewById(R.id.no_internet);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rv_featured_posts.setLayoutManager(linearLayoutManager);

        postsAdapter = new PostsAdapter(mContext, featuredPostsList, 1, false);
        postsAdapter.setOnItemClickListener(this);

        rv_featured_posts.setAdapter(postsAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        Common.setSwipeRefreshLayout(swipeRefreshLayout, mContext);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // More is requested only when the server reports over 10 posts and fewer have been
                // loaded. For example, total 25 loads offsets 10 and 20; after that the list holds
                // 25 posts and scrolling stops requesting.
                if (total > 10 && featuredPostsList.size() < total) {
                    loaderType = 2;
                    offsetPosts = offsetPosts + 10;
                    checkInternet();
                }
            }
        };

        rv_featured_posts.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {

    }

    void checkInternet() {
        if (checkInternetConnection()) {
            if (no_internet.getVisibility() == View.VISIBLE)
                no_internet.setVisibility(View.GONE);
            getFeaturedPosts();
        } else {
            // A page that could not be asked for is asked for again next time.
            if (loaderType == 2)
                offsetPosts = offsetPosts - 10;
            // Shows the no-internet view; setViews keeps the empty view hidden except on the first
            // page.
            setViews(View.GONE, View.GONE, View.VISIBLE);
        }
    }

    private void getFeaturedPosts() {
        showLoader(loaderType);

        // The same loaderType is passed to showLoader here and to hideLoader when the call ends,
        // whichever way it ends.
        call = api.viewFeaturedPostAPI(sp.getUserId(), "50", "" + mLatitude, "" + mLongitude, priceType, price, catId, "" + offsetPosts, subCatIds);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        MainResponse r = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (r.isResponseCode()) {

                            // A first load or a refresh (offset 0) replaces the old results, while
                            // later pages add to them.
                            if (offsetPosts == 0)
                                featuredPostsList.clear();

                            featuredPostsList.addAll(r.getFeaturedPostsList());
                            // total is taken from every response, and onLoadMore compares the list
                            // size against it.
                            total = r.getCount();

                            setFeaturedAdapter();
                        } else {
                            // A false response code shows the same alert as a non-200 status.
                            alertDialog("Server isn't responding. Please try after some time.");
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
                // A failed load-more call moves the offset back by 10, so the next load-more asks
                // for the same page; the list and views stay as they were.
                if (loaderType == 2)
                    offsetPosts = offsetPosts - 10;
                hideLoader(loaderType);
            }
        });
    }

    void setFeaturedAdapter() {
        if (featuredPostsList.size() > 0) {
            postsAdapter.notifyDataSetChanged();
            setViews(View.VISIBLE, View.GONE, View.GONE);
        } else
            setViews(View.GONE, View.VISIBLE, View.GONE);
    }

    void setViews(int rv_featured_posts_vis, int no_data_vis, int no_internet_vis) {
        rv_featured_posts.setVisibility(rv_featured_posts_vis);
        // The empty view applies only to the first page; an empty later page keeps it hidden.
        no_data.setVisibility(offsetPosts == 0 ? no_data_vis : View.GONE);
        no_internet.setVisibility(no_internet_vis);
    }

    @Override
    public void onItemClick(int position) {
        PostsModel postsModel = featuredPostsList.get(position);
        int from = postsModel.getUser_id().equalsIgnoreCase(sp.getUserId()) ? 1 : 0; // 1: owner of the post, 0: other

        // The owner flag and the chosen post are passed to PostDetails, which is started for a
        // result with RC_INTENT.
        startActivityForResult(new Intent(mContext, PostDetails.class).putExtra("from", from).putExtra("postDetails", postsModel), RC_INTENT);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at offset 0 and resets the scroll listener's state, so load-more can
        // trigger again from the top.
        loaderType = 1;
        offsetPosts = 0;
        scrollListener.resetState();
        checkInternet();
    }

}
