/*
 * Lists PostsModel posts. When showAds is true, a banner ad row is inserted at every fourth
 * adapter position after the first, so adapter positions and list indexes differ. getItemViewType
 * picks the kind of row, getRealPosition maps a post row back to its list index, and getItemCount
 * adds the ad rows. These three must agree on the spacing. Post rows show a picture, an
 * extra-image count, a relative time and a price range built from up to four prices. listType
 * switches between a layout with author details and one that shows only the title.
 */
package app.post.mstoo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PostsModel> datalist;
    private Context mContext;
    /**
     * ADD_AD_LIMIT sets the ad spacing. AD_TYPE and POST_TYPE are the view type codes that
     * getItemViewType returns and onCreateViewHolder reads back.
     */
    private int ADD_AD_LIMIT = 4,AD_TYPE = 0,POST_TYPE = 1,listType;
    private OnItemClickListener itemClickListener;
    /**
     * When false, every row is a post and adapter positions map one to one onto datalist indexes.
     */
    private boolean showAds = false;

    public void setOnItemClickListener( OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public PostsAdapter(Context mContext, ArrayList<PostsModel> datalist, int listType,boolean showAds) {
        this.datalist=datalist;
        this.showAds=showAds;
        this.mContext=mContext;
        this.listType=listType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType, so ad rows get the layout with an AdView and
        // every other row gets the post layout.
        if (viewType == AD_TYPE) {
            View myview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_ad, parent, false);
            return (new MyViewHolder2(myview));
        } else {
            View myview = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_adapter_post_items2, parent, false);
            return (new MyViewHolder(myview));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!showAds) {
            return POST_TYPE;
        } else {
            // Position 0 is excluded, so the first ad is at position 4, then 8, 12 and so on.
            // Positions 0 to 3 are always posts.
            return (position % ADD_AD_LIMIT == 0 && position > 0) ? AD_TYPE : POST_TYPE;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            // A new AdRequest is built on every bind, so a recycled ad row loads a fresh ad each
            // time it is bound. A failed load hides the AdView and a loaded one shows it again.
            if(getItemViewType(position) == AD_TYPE){
                final MyViewHolder2 holder2 = (MyViewHolder2) holder;
                AdRequest adRequest = new AdRequest.Builder().build();
                holder2.ad_view.loadAd(adRequest);
                holder2.ad_view.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("admob load", "load");
                        holder2.ad_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("admob failed", errorCode+"");
                        holder2.ad_view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.e("admob left", "left");

                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("admob closed", "closed");

                    }
                });

            }else{
                MyViewHolder holderItem = (MyViewHolder) holder;
              // Turns the adapter position into a datalist index by skipping the ad rows above it.
              // For example, position 5 maps to index 4.
              int pos = getRealPosition(position);
                // With listType 1 the top line shows the author name, and the title, profile
                // picture and category are shown. Any other type puts the title in tv_name and
                // hides those three views.
                holderItem.tv_name.setText(listType==1 ? datalist.get(pos).getName() : datalist.get(pos).getTitle());
                holderItem.tv_title.setVisibility(listType==1 ? View.VISIBLE : View.GONE);
                holderItem.img_profile.setVisibility(listType==1 ? View.VISIBLE : View.GONE);
                holderItem.tv_category.setVisibility(listType==1 ? View.VISIBLE : View.GONE);
                // The category text is set even when the view is hidden. A null name clears it, so
                // a recycled row does not show the previous post's category.
                if(datalist.get(pos).getCategory_name()!=null){
                    holderItem.tv_category.setText(datalist.get(pos).getCategory_name());
                }else{
                    holderItem.tv_category.setText("");
                }
                holderItem.tv_title.setText(datalist.get(pos).getTitle());
                holderItem.tv_time.setText(Common.getDateDiffString(datalist.get(pos).getDate_created(),2));
                Common.setCircularImageView(holderItem.img_profile,datalist.get(pos).getProfile_pic());

                // The first image becomes the thumbnail. When there are no images, the string
                // no_image is passed instead.
                if(datalist.get(pos).getItemimages().size()>0){
                    Common.setImageWithProgress(holderItem.img_post, holderItem.pb_loading, datalist.get(pos).getItemimages().get(0),0);
                }else {
                    Common.setImageWithProgress(holderItem.img_post, holderItem.pb_loading, "no_image",0);
                }
                // Counts the images beyond the thumbnail, so three images show "+ 2 more". With
                // one image or none, the label is hidden.
                if(datalist.get(pos).getItemimages().size()>1){
                    holderItem.tv_more.setText("+ " + ( datalist.get(pos).getItemimages().size()-1)+ " more");
                    holderItem.tv_more.setVisibility(View.VISIBLE);
                }else{
                    holderItem.tv_more.setVisibility(View.GONE);
                }

                // Collects the non-empty fixed, daily, weekly and monthly prices as ints. A null
                // price counts as empty. A non-numeric price throws, and the catch below skips the
                // rest of this row's binding.
                ArrayList<Integer> arr=new ArrayList<>();
                String percharge = datalist.get(pos).getFixed_price();
                if(percharge!=null && !percharge.equalsIgnoreCase("")){
                    arr.add(Integer.parseInt(percharge));
                }
                String daily = datalist.get(pos).getDaily()==null ? "" : datalist.get(pos).getDaily().trim();
                if(!daily.equalsIgnoreCase("")){
                    arr.add(Integer.parseInt(daily));
                }
                String weekly = datalist.get(pos).getWeekly()==null ? "" : datalist.get(pos).getWeekly().trim();
                if(!weekly.equalsIgnoreCase("")){
                    arr.add(Integer.parseInt(weekly));                 }
                String monthly = datalist.get(pos).getMonthly()==null ? "" : datalist.get(pos).getMonthly().trim();
                if(!monthly.equalsIgnoreCase("")){
                    arr.add(Integer.parseInt(monthly));                  }
                String price_range="";
                // With two or more prices this shows a min - max range. It shows only the max when
                // the min equals it or is zero. Prices 0 and 500 give "500", 200 and 500 give "200
                // - 500", and 300 and 300 give "300".
                if(arr.size()>=2){
                    if((""+Collections.min(arr)).equalsIgnoreCase(""+Collections.max(arr)) || (""+Collections.min(arr)).equalsIgnoreCase("0")){
                        price_range= ""+Collections.max(arr);
                    }else {
                        price_range = Collections.min(arr) + " - " + Collections.max(arr);
                    }
                }else if(arr.size()==1){
                    price_range=""+arr.get(0);
                }

                holderItem.tv_price_range.setText(price_range);
                // Only a range of exactly "0" hides the view. An empty range keeps it visible with
                // no text.
                if(price_range.equalsIgnoreCase("0")){
                    holderItem.tv_price_range.setVisibility(View.GONE);
                }else{
                    holderItem.tv_price_range.setVisibility(View.VISIBLE);
                }
                // The tag stores the datalist index, not the adapter position, so the listener
                // receives the post's index even when ad rows are present.
                holderItem.layout_item.setTag(pos);
                holderItem.layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(pos);
                        }
                    }
                });

            }
        }catch (Exception e){
            // Any exception is printed and the row keeps whatever was set before the failure.
            e.printStackTrace();
        }

    }

    /**
     * Subtracts the number of ads at or before the position. Position 9 has ads at 4 and 8 before
     * it, so it maps to 9 - 9/4 = 7.
     */
    private int getRealPosition(int position) {
        if(!showAds) {
            return position;
        } else {
            return position -position/ADD_AD_LIMIT;
        }
    }

    @Override
    public int getItemCount() {
        // Without ads the row count is simply the list size.
        if(!showAds){
            return datalist.size();
        }else{
            // Adds the ad rows that come before the last post: ads sit at positions 4, 8, 12, so
            // 3 posts follow each. For example, 8 posts give 8 + 6/3 = 10 rows and 11 give 14.
            return datalist.size() + (datalist.size()>=(ADD_AD_LIMIT) ? ((datalist.size()-2)/(ADD_AD_LIMIT-1)):0);
        }
    }

    /**
     * Holds the post row views. Each one is looked up once per inflated layout and reused whenever
     * the row is recycled.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category,tv_name, tv_title, tv_time, tv_price_range, tv_more;
        SimpleDraweeView img_profile, img_post;
        LinearLayout layout_item;
        ProgressBar pb_loading;

        MyViewHolder(View view) {
            super(view);
            tv_category =  view.findViewById(R.id.tv_category);
            tv_name =  view.findViewById(R.id.tv_name);
            tv_title =  view.findViewById(R.id.tv_title);
            tv_time =  view.findViewById(R.id.tv_time);
            tv_more =  view.findViewById(R.id.tv_more);
            img_profile =  view.findViewById(R.id.img_profile);
            img_post =  view.findViewById(R.id.img_post);
            pb_loading =  view.findViewById(R.id.pb_loading);
            tv_price_range =  view.findViewById(R.id.tv_price_range);
            layout_item = view.findViewById(R.id.layout_item);

        }

    }
    /**
     * Holds the single AdView of an ad row. Its visibility is switched by the ad listener that
     * onBindViewHolder attaches.
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        AdView ad_view;
        MyViewHolder2(View view) {
            super(view);
            ad_view=view.findViewById(R.id.ad_view);

        }
    }
}
