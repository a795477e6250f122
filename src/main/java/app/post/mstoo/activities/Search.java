/*
 * Runs a paged post search. validateData stores the trimmed query, and getSearchData requests
 * pages of 10 by offset. The endless scroll listener asks for the next page while fewer results
 * than the server's count are shown. A new search, a retry and a return from PostDetails with
 * RESULT_OK all pass through validateData, which resets paging before loading. Every request goes
 * through checkInternet, and setViews picks between the list, no-data and no-internet layouts.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Searches posts by the text typed; the keyboard's search action or the search icon runs it.
 */
public class Search extends BaseActivity implements View.OnClickListener, OnItemClickListener, TextView.OnEditorActionListener {

    private EditText edt_search;
    private ImageView img_search;
    private RecyclerView rv_search;
    private LinearLayout no_data, no_internet;
    private TextView tv_data;
    private Button btn_retry;
    private PostsAdapter postsAdapter;
    /**
     * Backs the adapter directly, so changes here show only after notifyDataSetChanged.
     */
    private ArrayList<PostsModel> searchList = new ArrayList<>();

    /**
     * Every page request reads this field, not the text box, so scroll loads keep the query even
     * if the user edits the box.
     */
    private String search = "";
    /**
     * total is the server's result count, offset the start index of the page being asked for, and
     * loaderType 0 for a first page or 2 for a scroll page.
     */
    private int total = 0, loaderType = 0, offset = 0;

    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setToolbar();
        // initialize must run before implementListeners, which sets listeners on views and a
        // layout manager created there.
        initialize();
        implementListeners();
    }

    void setToolbar() {
        Common.set_toolbar_with_back("Search", mContext, findViewById(R.id.toolbar), true);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        loadMore = findViewById(R.id.layout_loadMore);
        edt_search = findViewById(R.id.edt_search);
        img_search = findViewById(R.id.img_search);
        no_data = findViewById(R.id.no_data);
        no_internet = findViewById(R.id.no_internet);
        tv_data = findViewById(R.id.tv_data);
        btn_retry = findViewById(R.id.btn_retry);
        rv_search = findViewById(R.id.rv_search);

        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_search.setLayoutManager(linearLayoutManager);

        // Must be passed the same list instance that getSearchData fills.
        postsAdapter = new PostsAdapter(mContext, searchList, 1, false);
        postsAdapter.setOnItemClickListener(this);
        rv_search.setAdapter(postsAdapter);
    }

    void implementListeners() {
        // A click listener makes the loader clickable, so it takes taps while shown; onClick does
        // nothing for it.
        loader.setOnClickListener(this);
        img_search.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
        edt_search.setOnEditorActionListener(this);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Pages hold 10 rows. With total 25: after the first page offset becomes 10, then
                // 20, and once 25 rows are shown the size check stops further loads.
                if (total > 10 && searchList.size() < total) {
                    loaderType = 2;
                    offset = offset + 10;
                    checkInternet();
                }
            }
        };
        rv_search.addOnScrollListener(scrollListener);
    }

    void validateData() {
        search = edt_search.getText().toString().trim();
        if (!Common.ValidateEditText(search)) {
            showSnackbar(findViewById(R.id.main), "Please enter something to search.");
        } else {
            hideKeyboard();
            loaderType = 0;
            offset = 0;
            // Resets the listener's page count so scrolling a new result list starts again from
            // the first page.
            scrollListener.resetState();
            checkInternet();
        }
    }

    void checkInternet() {
        if (checkInternetConnection()) {
            no_internet.setVisibility(View.GONE);
            // The no-internet layout is hidden before the request because a success shows it with
            // setViews only when offline.
            getSearchData();
        } else
            setViews(View.GONE, View.GONE, View.VISIBLE);
    }

    private void getSearchData() {
        showLoader(loaderType);

        call = api.getSearchData(search, sp.getUserId(), "" + offset);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // Parses the raw body with Gson; a null body or bad JSON throws into the
                        // catch and shows the generic alert.
                        MainResponse r = new Gson().fromJson(response.body().string(), MainResponse.class);
                        // An offset of 0 means a new search, so old results are dropped; later
                        // pages append.
                        if (offset == 0)
                            searchList.clear();
                        // A false response code means nothing matched.
                        if (r.isResponseCode()) {
                            searchList.addAll(r.getSearchData());
                            total = r.getCount();
                        }
                        postsAdapter.notifyDataSetChanged();
                        // An empty list after a first page shows the no-data layout, including
                        // when the server says nothing matched.
                        if (searchList.size() > 0)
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

                // Runs after the try and catch, so the loader is hidden whether parsing worked or
                // failed.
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
        rv_search.setVisibility(listVisibility);
        no_data.setVisibility(noDataVisibility);
        no_internet.setVisibility(noInternetVisibility);
        // Sets the empty-state text on every call, whichever layout is shown.
        tv_data.setText("No posts found.");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_search || v.getId() == R.id.btn_retry)
            validateData();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            validateData();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(int position) {
        PostsModel postsModel = searchList.get(position);
        // Compares ids ignoring case to tell PostDetails whether the current user owns the post.
        int from = postsModel.getUser_id().equalsIgnoreCase(sp.getUserId()) ? 1 : 0; // 1: owner of the post, 0: other

        startActivityForResult(new Intent(mContext, PostDetails.class).putExtra("from", from).putExtra("postDetails", postsModel), RC_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As on Home: a post deleted or reported from PostDetails reloads the results.
        if (requestCode == RC_INTENT && resultCode == RESULT_OK)
            validateData();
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
