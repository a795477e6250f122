/*
 * Shows a list of SubCategoryModel entries, each with a round icon, a name, and a tick that
 * appears when the entry is checked. A tap is passed to an OnItemClickListener2 as the list index
 * together with the label "subcategory", and the caller decides what the tap does. The type given
 * at construction sets the name colour for every row.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener2;
import app.post.mstoo.models.SubCategoryModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.MyViewHolder> {
     private ArrayList<SubCategoryModel> datalist;
    private Context mContext;
    private OnItemClickListener2 itemClickListener;
    /**
     * Chooses the name colour: 1 gives the dark text colour and any other value gives white.
     */
    private int type;

    public void setOnItemClickListener( OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public SubCategoryAdapter(Context mContext, ArrayList<SubCategoryModel> datalist, int type) {
        this.datalist=datalist;
        this.mContext=mContext;
        this.type=type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myview = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_adapter_cat_item_2, parent, false);
        return (new MyViewHolder(myview));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // The colour resource is resolved through ContextCompat against mContext, so the
            // context passed to the constructor must be non-null before any row binds.
            holder.tv_cat_name.setTextColor(ContextCompat.getColor(mContext, type==1 ? R.color.textColorDark :R.color.colorWhite ));
            Common.setCircularImageView(holder.iv_cat_icon,datalist.get(position).getIcon());
            holder.tv_cat_name.setText(datalist.get(position).getSub_category_name());
            // The tick follows isCheck on each bind. After a model's check state changes, that row
            // must be refreshed before the tick updates.
            holder.iv_cat_checked.setVisibility(datalist.get(position).isCheck() ? View.VISIBLE : View.GONE);

            // The tag records the position, which the click handler reads back and passes on
            // together with the "subcategory" label.
            holder.layout_item.setTag(position);
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pos,"subcategory");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions are printed and the rest of this bind is skipped.
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        return datalist.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
         LinearLayout layout_item;
        TextView tv_cat_name;
        SimpleDraweeView iv_cat_icon;
        ImageView iv_cat_checked;
        public MyViewHolder(View view) {
            super(view);
            iv_cat_icon =  view.findViewById(R.id.iv_cat_icon);
            tv_cat_name =  view.findViewById(R.id.tv_cat_name);
            iv_cat_checked =  view.findViewById(R.id.iv_cat_checked);
            layout_item = view.findViewById(R.id.layout_item);
        }

    }
}
