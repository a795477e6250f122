/*
 * Shows categories as rows with a circular icon, a name and a check mark, and passes row taps to
 * an OnItemClickListener2 with the position and the tag "category". The mark appears only when the
 * model's check flag is set, so a selection change needs the caller to update the model and rebind
 * the row. The type given at construction picks the text color: 1 gives the dark text color and
 * any other value gives white.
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
import app.post.mstoo.models.CategoryModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    ArrayList<CategoryModel> datalist;
    OnItemClickListener2 itemClickListener;
    Context mContext;
    /**
     * Color mode from the constructor; only the value 1 is treated specially.
     */
    int type;

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    public CategoryAdapter(Context mContext, ArrayList<CategoryModel> datalist, int type) {
        this.datalist = datalist;
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_adapter_cat_item_2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {

            // Set on every bind because holders are reused between rows.
            holder.tv_cat_name.setTextColor(ContextCompat.getColor(mContext, type == 1 ? R.color.textColorDark : R.color.colorWhite));
            Common.setCircularImageView(holder.iv_cat_icon, datalist.get(position).getIcon());
            holder.tv_cat_name.setText(datalist.get(position).getCategory_Name());
            // GONE rather than INVISIBLE, so unchecked rows do not keep space for the mark.
            holder.iv_cat_checked.setVisibility(datalist.get(position).isCheck() ? View.VISIBLE : View.GONE);

            // The whole row layout takes the tap, and its tag holds the position from this
            // holder's latest bind.
            holder.layout_item.setTag(position);
            holder.layout_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    final int position = (int) view.getTag();
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, "category");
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

    class MyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iv_cat_icon;
        ImageView iv_cat_checked;
        TextView tv_cat_name;
        LinearLayout layout_item;


        public MyViewHolder(View itemView) {

            super(itemView);
            iv_cat_icon = itemView.findViewById(R.id.iv_cat_icon);
            tv_cat_name = itemView.findViewById(R.id.tv_cat_name);
            iv_cat_checked = itemView.findViewById(R.id.iv_cat_checked);
            layout_item = itemView.findViewById(R.id.layout_item);
        }
    }
}
