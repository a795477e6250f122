/*
 * Shows post cards with a first image, a "+N more" badge, a relative time and a price summary, and
 * passes card taps to an OnItemClickListener2 with the tag "featuredPost_adapter". listType 1
 * shows the poster's name along with the title, the category and the profile picture. Any other
 * value puts the title in the name slot and hides those three views. The price summary comes from
 * up to four optional string prices on the model, parsed to ints and reduced to a minimum and a
 * maximum.
 */
package app.post.mstoo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener2;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;

public class FeaturedPostsAdapter extends RecyclerView.Adapter<FeaturedPostsAdapter.MyViewHolder> {

    private OnItemClickListener2 itemClickListener;
    private Context mContext;
    private ArrayList<PostsModel> datalist;
    /**
     * Layout mode; only 1 shows the poster's details.
     */
    private int listType;

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    public FeaturedPostsAdapter(Context mContext, ArrayList<PostsModel> datalist, int listType) {

        this.datalist = datalist;
        this.mContext = mContext;
        this.listType = listType;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_title, tv_time, tv_category, tv_more;
        SimpleDraweeView img_profile, img_post;
        ProgressBar pb_loading;
        ConstraintLayout layout_item;
        TextView tv_price_range;

        MyViewHolder(View itemView) {
            super(itemView);

            tv_category = itemView.findViewById(R.id.tv_category);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_more = itemView.findViewById(R.id.tv_more);
            img_profile = itemView.findViewById(R.id.img_profile);
            img_post = itemView.findViewById(R.id.img_post);
            pb_loading = itemView.findViewById(R.id.pb_loading);
            tv_price_range = itemView.findViewById(R.id.tv_price_range);
            // The root layout is found by the constraint_main_item id and is the tap target.
            layout_item = itemView.findViewById(R.id.constraint_main_item);
        }
    }

    @Override
    public FeaturedPostsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_posts, parent, false);
        return new FeaturedPostsAdapter.MyViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(FeaturedPostsAdapter.MyViewHolder holder, int position) {

        try {

            holder.tv_name.setText(listType == 1 ? datalist.get(position).getName() : datalist.get(position).getTitle());
            holder.tv_title.setVisibility(listType == 1 ? View.VISIBLE : View.GONE);
            holder.img_profile.setVisibility(listType == 1 ? View.VISIBLE : View.GONE);
            holder.tv_category.setVisibility(listType == 1 ? View.VISIBLE : View.GONE);

            // Cleared explicitly so a recycled holder does not keep the previous post's category.
            if (datalist.get(position).getCategory_name() != null)
                holder.tv_category.setText(datalist.get(position).getCategory_name());
            else holder.tv_category.setText("");

            holder.tv_title.setText(datalist.get(position).getTitle());
            holder.tv_time.setText(Common.getDateDiffString(datalist.get(position).getDate_created(),2));

            Common.setCircularImageView(holder.img_profile, datalist.get(position).getProfile_pic());

            // With an empty image list the string "no_image" is passed in place of a first image.
            if (datalist.get(position).getItemimages().size() > 0)
                Common.setImageWithProgress(holder.img_post, holder.pb_loading, datalist.get(position).getItemimages().get(0), 0);
            else
                Common.setImageWithProgress(holder.img_post, holder.pb_loading, "no_image", 0);

            if (datalist.get(position).getItemimages().size()>1) {

                // Example: three images show the first one and the text "+ 2 more".
                int moreCount = (datalist.get(position).getItemimages().size()-1);
                holder.tv_more.setText("+ "+moreCount + " more");
                holder.tv_more.setVisibility(View.VISIBLE);

            } else holder.tv_more.setVisibility(View.GONE);

            // Collects each price that is present; a value that does not parse as an int throws
            // NumberFormatException, and the catch below then skips the rest of this bind,
            // including the click listener.
            ArrayList<Integer> numbers = new ArrayList<>();

            // The fixed price is left untrimmed. A null daily, weekly or monthly value counts as
            // blank.
            String fixedAmount = datalist.get(position).getFixed_price();
            if (fixedAmount!=null)
                if (!fixedAmount.equalsIgnoreCase(""))
                    numbers.add(Integer.parseInt(fixedAmount));

            String daily = datalist.get(position).getDaily() == null ? "" : datalist.get(position).getDaily().trim();
            if (!daily.equalsIgnoreCase(""))
                numbers.add(Integer.parseInt(daily));

            String weekly = datalist.get(position).getWeekly() == null ? "" : datalist.get(position).getWeekly().trim();
            if (!weekly.equalsIgnoreCase(""))
                numbers.add(Integer.parseInt(weekly));

            String monthly = datalist.get(position).getMonthly() == null ? "" : datalist.get(position).getMonthly().trim();
            if (!monthly.equalsIgnoreCase(""))
                numbers.add(Integer.parseInt(monthly));

            String priceRange = "";

            // shows "min - max", or only the max when both are equal or the min is zero
            if (numbers.size()>=2) {
                // Examples: [100, 500] gives "100 - 500"; [200, 200] gives "200"; [0, 500, 3000]
                // has min 0 and gives "3000".
                priceRange = Collections.min(numbers) + "";
                if (priceRange.equalsIgnoreCase(Collections.max(numbers) + "") || priceRange.equalsIgnoreCase("0"))
                    priceRange = "" + Collections.max(numbers);
                else priceRange = Collections.min(numbers) + " - " + Collections.max(numbers);

            } else if (numbers.size()==1) {
                // A single price is shown as it is, even 0, which the visibility check below then
                // hides.
                priceRange = "" + numbers.get(0);
            }

            holder.tv_price_range.setText(priceRange);

            // Only the exact text "0" hides the view; with no prices the range is empty, so the
            // view stays visible with blank text.
            if (priceRange!=null)
                if (!priceRange.equalsIgnoreCase("0"))
                    holder.tv_price_range.setVisibility(View.VISIBLE);
                else holder.tv_price_range.setVisibility(View.GONE);


            // The position from this bind is kept in the tag and read back when the card is
            // tapped.
            holder.layout_item.setTag(position);
            holder.layout_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    final int position = (int) view.getTag();
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, "featuredPost_adapter");
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return datalist.size();
    }

}
