/*
 * Lets the user pick one category and any of its subcategories, a distance radius, a price value
 * and a set of price types, then returns them to the calling activity as string extras. onCreate
 * wires views and listeners, then requests categories; only when they arrive does getData read the
 * incoming extras and setView restore the widgets, because restoring a category means matching its
 * id against catList. Each choice lives in a String field, and subcategory ids and price types are
 * also kept in lists that are flattened into comma-separated strings on every change. Apply
 * returns the current values, reset returns defaults, and close or back finishes without setting a
 * result.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.CategoryAdapter;
import app.post.mstoo.adapters.SubCategoryAdapter;
import app.post.mstoo.interfaces.OnItemClickListener2;
import app.post.mstoo.models.CategoryModel;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.SubCategoryModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Filter extends BaseActivity implements View.OnClickListener, OnItemClickListener2, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private ImageView iv_select_cat_dropdown,img_close;
    private SimpleDraweeView iv_selected_cat_icon;
    private TextView tv_selected_cat_name, tv_sub_cat_text,tv_distance,tv_price;
    private RelativeLayout rl_selected_category_parent,parent_filter;
    private NestedScrollView scrollView;
    private LinearLayout layout_apply,layout_reset;
    private RecyclerView rv_categories,rv_sub_categories;
    private CategoryAdapter mAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    private LinearLayoutManager gridLayoutManager,sub_gridLayoutManager;
    private SeekBar sb_radius,sb_price;
    private CheckBox cb_fixed,cb_daily,cb_weekly,cb_monthly;
    private Bundle extras;
    /**
     * Ids of checked subcategories; the source of subcatIds, which is rebuilt from this list after
     * each toggle.
     */
    private ArrayList<String> subcatIdArray = new ArrayList<>();
    private ArrayList<CategoryModel> catList = new ArrayList<>();
    /**
     * Price type codes ("1" daily, "2" weekly, "3" monthly, "4" fixed, as mapped in
     * onCheckedChanged); the source of priceType.
     */
    private ArrayList<String> priceTypeArray = new ArrayList<>();
    private ArrayList<SubCategoryModel> subCatList = new ArrayList<>();
    /**
     * Current selections in the same string form they arrive in and are returned in as extras;
     * empty means no filter.
     */
    private String priceType = "",subcatIds = "", distance = "",price = "",catId = "";
    /**
     * Index into catList of the category last shown. It stays 0 until a category is chosen or
     * restored.
     */
    private int selectedCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.enter_from_right, R.anim.stays);
        setContentView(R.layout.activity_filter);
        initialize();
        implementListeners();
        getCategoryData();
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        parent_filter = findViewById(R.id.parent_filter);
        tv_sub_cat_text = findViewById(R.id.tv_sub_cat_text);
        rl_selected_category_parent = findViewById(R.id.rl_selected_category_parent);
        iv_select_cat_dropdown = findViewById(R.id.iv_select_cat_dropdown);
        tv_selected_cat_name = findViewById(R.id.tv_selected_cat_name);
        iv_selected_cat_icon = findViewById(R.id.iv_selected_cat_icon);
        scrollView = findViewById(R.id.scrollView);
        layout_apply = findViewById(R.id.layout_apply);
        layout_reset = findViewById(R.id.layout_reset);
        tv_distance = findViewById(R.id.tv_distance);
        tv_price = findViewById(R.id.tv_price);
        sb_radius = findViewById(R.id.sb_radius);
        sb_price = findViewById(R.id.sb_price);
        cb_fixed = findViewById(R.id.cb_fixed);
        cb_daily = findViewById(R.id.cb_daily);
        cb_weekly = findViewById(R.id.cb_weekly);
        cb_monthly = findViewById(R.id.cb_monthly);
        img_close = findViewById(R.id.img_close);
        rv_categories = findViewById(R.id.rv_categories);
        // GridLayoutManager is a LinearLayoutManager subclass, so the field type accepts it; both
        // grids have three columns.
        gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        sub_gridLayoutManager = new GridLayoutManager(mContext, 3);
        sub_gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        rv_categories.setLayoutManager(gridLayoutManager);
        // Nested scrolling is off on both lists so they scroll together with the enclosing
        // NestedScrollView instead of on their own.
        rv_categories.setNestedScrollingEnabled(false);
        rv_sub_categories = findViewById(R.id.rv_sub_categories);
        rv_sub_categories.setLayoutManager(sub_gridLayoutManager);

        rv_sub_categories.setNestedScrollingEnabled(false);
        scrollView.smoothScrollTo(0,0);
    }



    /**
     * Must run only after catList is filled, since setView looks up catId in it. Comma lists are
     * split into their arrays, so "3,7" becomes ["3","7"]. Nothing is restored when the intent
     * carries no extras.
     */
    void getData(){
        extras = getIntent().getExtras();
        if(extras != null){
            catId = extras.getString("catId");
            subcatIds = extras.getString("subcatIds");
            distance = extras.getString("distance");
            price = extras.getString("price");
            priceType = extras.getString("priceType");
            Log.e("filterData", subcatIds + " "+distance + " "+price + " " + priceType);

            if(!subcatIds.equalsIgnoreCase("") && subcatIds.length() > 0){
                subcatIdArray = new ArrayList<>(Arrays.asList(subcatIds.split(",")));
            }

            if(!priceType.equalsIgnoreCase("") && priceType.length() > 0){
                priceTypeArray = new ArrayList<>(Arrays.asList(priceType.split(",")));
            }

            setView();
        }
    }

    /**
     * Listeners are already attached, so setChecked goes through onCheckedChanged and
     * addRemovePrice, and setProgress goes through onProgressChanged. The fields and labels are
     * therefore rebuilt from the widgets rather than kept as they were read.
     */
    void setView(){
        if(priceTypeArray.size() > 0){
            cb_daily.setChecked(priceTypeArray.contains("1"));
            cb_weekly.setChecked(priceTypeArray.contains("2"));
            cb_monthly.setChecked(priceTypeArray.contains("3"));
            cb_fixed.setChecked(priceTypeArray.contains("4"));
        }
        // A matching category is opened directly through showSubCatList, which hides the grid and
        // restores that category's subcategory checks from subcatIdArray.
        if(catId != null && !catId.trim().equalsIgnoreCase("")){
            for(int i = 0; i < catList.size(); i++){
                if(catId.equalsIgnoreCase(catList.get(i).getId())){
                    selectedCat = i;
                    showSubCatList(selectedCat);
                }
            }
        }
        if(distance != null && !distance.equalsIgnoreCase("") && distance.length() > 0)
            sb_radius.setProgress(Integer.parseInt(distance));
        if(price != null && !price.equalsIgnoreCase("") && price.length() > 0)
            sb_price.setProgress(Integer.parseInt(price));
        // The filter panel becomes visible and the loader is hidden only once the restore step has
        // run.
        parent_filter.setVisibility(View.VISIBLE);
        hideLoader();
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        rl_selected_category_parent.setOnClickListener(this);
        img_close.setOnClickListener(this);
        layout_apply.setOnClickListener(this);
        layout_reset.setOnClickListener(this);
        cb_fixed.setOnCheckedChangeListener(this);
        cb_daily.setOnCheckedChangeListener(this);
        cb_weekly.setOnCheckedChangeListener(this);
        cb_monthly.setOnCheckedChangeListener(this);
        sb_radius.setOnSeekBarChangeListener(this);
        sb_price.setOnSeekBarChangeListener(this);
    }

    /**
     * Clicks on a category cell come back through onItemClick with screenFrom "category".
     */
    void setAdapter() {
        if (catList.size() > 0) {
            mAdapter = new CategoryAdapter(mContext, catList, 2);
            mAdapter.setOnItemClickListener(this);
            rv_categories.setAdapter(mAdapter);
        }
    }

    /**
     * An empty subcategory list removes the adapter, so the previous category's subcategories do
     * not stay on screen.
     */
    void setSubAdapter() {
        if (subCatList.size() > 0) {
            subCategoryAdapter = new SubCategoryAdapter(mContext, subCatList, 2);
            subCategoryAdapter.setOnItemClickListener(this);
            rv_sub_categories.setAdapter(subCategoryAdapter);
        } else
            rv_sub_categories.setAdapter(null);
    }

    /**
     * Sends back all five values as strings, including empty ones, with RESULT_OK, then closes
     * with the slide-out animation.
     */
    void setIntent(){
        Intent intent = new Intent();
        intent.putExtra("distance",distance);
        intent.putExtra("price", price);
        intent.putExtra("priceType", priceType);
        intent.putExtra("subcatIds", subcatIds);
        intent.putExtra("catId",catId);
        setResult(RESULT_OK, intent);
        finish();
        exitAnimation();
    }

    // Get Categories data
    public void getCategoryData() {
        showLoader();
        // The call field and api come from BaseActivity. The response is parsed by hand with Gson
        // from the raw body.
        call = api.getCategoriesAPI();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MainResponse mainResponse;
                try {
                    if (response.code() == 200) {
                        mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) {
                            // The list is cleared before refilling, so a repeated request cannot
                            // leave duplicate categories.
                            catList.clear();
                            catList.addAll(mainResponse._getCategoriesResponse());
                            setAdapter();
                            // The order matters: the adapter must exist and catList must be filled
                            // before the passed-in filter is applied.
                            getData();
                        } else {
                            if (!mainResponse.isResponseCode())
                                alertDialog("Server isn't responding. Please try after some time.");
                        }
                    } else
                        alertDialog("Server isn't responding. Please try after some time.");
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch also handles a null body or JSON that does not match MainResponse.
                    alertDialog("Something went wrong. Please try after some time.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader();
                alertDialog("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Distance goes back to "50" and everything else becomes empty. The result is returned at
     * once, without updating the on-screen widgets.
     */
    void resetData(){
        distance = "50";
        priceType = "";
        subcatIds = "";
        catId = "";
        price = "";
        setIntent();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                exitAnimation();
                break;
            case R.id.layout_apply:
                setIntent();
                break;
            // Tapping the selected-category header goes back to the category grid. The previous
            // category is highlighted again and the subcategory selection is dropped, both in
            // subcatIds and in the models' check flags.
            case R.id.rl_selected_category_parent:
                rv_sub_categories.setVisibility(View.GONE);
                tv_sub_cat_text.setVisibility(View.GONE);
                rl_selected_category_parent.setVisibility(View.GONE);
                rv_categories.setVisibility(View.VISIBLE);
                selectPreviousSelectedCategory(selectedCat);
                subcatIds = "";
                clearAllSelectedSubCats();
                break;
            case R.id.layout_reset:
                resetData();
                break;
        }
    }

    /**
     * Unchecks every model in the current subCatList and removes only those ids from
     * subcatIdArray. Ids not in this list are left in the array.
     */
    private void clearAllSelectedSubCats() {
        for (int i = 0; i < subCatList.size(); i++) {
            SubCategoryModel data = subCatList.get(i);
            if (data.isCheck()) {
                data.setCheck(false);
                if (subcatIdArray.contains(data.getId())) {
                    subcatIdArray.remove(data.getId());
                }
            }
        }
    }

    /**
     * Clears every category's check flag, then marks a single one. The adapter is rebuilt instead
     * of notified, so the grid redraws with the new flags.
     */
    private void selectPreviousSelectedCategory(int selectedCategory) {
        for(int cat = 0; cat < catList.size(); cat++){
            catList.get(cat).setCheck(false);
        }
        catList.get(selectedCategory).setCheck(true);
        if (catList.size() > 0) {
            mAdapter = new CategoryAdapter(mContext, catList, 2);
            mAdapter.setOnItemClickListener(this);
            rv_categories.setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemClick(int position, String screenFrom) {
        if (screenFrom.equalsIgnoreCase("category"))
            showSubCatList(position);
        else if (screenFrom.equalsIgnoreCase("subcategory")) {
            SubCategoryModel data = subCatList.get(position);
            if (data.isCheck()) {
                data.setCheck(false);
                if (subcatIdArray.contains(data.getId())) {
                    subcatIdArray.remove(data.getId());
                }
            } else {
                data.setCheck(true);
                if (!subcatIdArray.contains(data.getId())) {
                    subcatIdArray.add(data.getId());
                }
            }
            subCatList.set(position,data);
            // ArrayList.toString gives "[3, 7]". Removing the brackets and then all whitespace
            // leaves "3,7", and an empty list ends up as "".
            subcatIds = subcatIdArray.toString();
            subcatIds = subcatIds.replaceAll("\\[", "").replaceAll("\\]","");
            subcatIds = subcatIds.replaceAll("\\s+","");
            if(subCategoryAdapter != null)
                subCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * subCatList is the category model's own list, not a copy, so check flags set here persist on
     * catList's models when the user switches categories and back.
     */
    private void showSubCatList(int position) {
        selectedCat = position;
        catId = catList.get(position).getId();
        subCatList = catList.get(position).getSubCat_data();
        tv_sub_cat_text.setVisibility(View.VISIBLE);
        rv_sub_categories.setVisibility(View.VISIBLE);
        setSubAdapter();
        CategoryModel categoryModel = catList.get(position);
        rl_selected_category_parent.setVisibility(View.VISIBLE);
        iv_select_cat_dropdown.setImageResource(R.drawable.ic_drop_down_white);
        rv_categories.setVisibility(View.GONE);
        Common.setCircularImageView(iv_selected_cat_icon,
                categoryModel.getIcon());
        tv_selected_cat_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
        tv_selected_cat_name.setTextColor(Color.parseColor("#ffffff"));
        tv_selected_cat_name.setText(categoryModel.getCategory_Name());
        // Each subcategory is checked only if its id is in subcatIdArray, so restored or earlier
        // choices show as ticked.
        if(subcatIdArray.size() > 0){
            for(int i = 0; i < subCatList.size(); i++){
                SubCategoryModel subcategoryModel =subCatList.get(i);
                subcategoryModel.setCheck(subcatIdArray.indexOf(subCatList.get(i).getId()) != -1);
                subCatList.set(i, subcategoryModel);
                if(subCategoryAdapter != null)
                    subCategoryAdapter.notifyDataSetChanged();
            }
        }else if(subcatIdArray.size() == 0){
            selectPreviousSelectedCategory(selectedCat);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Any seek bar other than the radius one is treated as the price bar. Both values are
        // stored as decimal strings, for example progress 25 gives distance "25" and the label "25
        // KM".
        if(seekBar == sb_radius){
            distance = progress + "";
            tv_distance.setText(distance + " KM");
        }else{
            price = progress + "";
            tv_price.setText(price);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each checkbox to its price type code. A checkbox not listed here leaves priceType
        // unchanged.
        if(buttonView == cb_daily)
            addRemovePrice(isChecked,"1");
        else if(buttonView == cb_weekly)
            addRemovePrice(isChecked,"2");
        else if(buttonView == cb_monthly)
            addRemovePrice(isChecked,"3");
        else if(buttonView == cb_fixed)
            addRemovePrice(isChecked,"4");
    }

    /**
     * Adds the code only if absent and removes it only if present, then rebuilds priceType in
     * insertion order. For example, checking weekly and then daily gives "2,1".
     */
    void addRemovePrice(boolean ischecked, String type){
        if(ischecked){
            if(!priceTypeArray.contains(type)){
                priceTypeArray.add(type);
            }
        }else{
            if(priceTypeArray.contains(type)){
                priceTypeArray.remove(type);
            }
        }
        priceType = priceTypeArray.toString();
        priceType = priceType.replaceAll("\\[", "").replaceAll("\\]","");
        priceType = priceType.replaceAll("\\s+","");
        Log.e("price",priceType);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the transition is overridden right after so
        // it slides out to the right.
        super.onBackPressed();
        exitAnimation();
    }

    void exitAnimation() {
        // Reverses the enter_from_right transition used in onCreate.
        overridePendingTransition(R.anim.stays, R.anim.exit_to_right);
    }
}
