/*
 * Binds a list of BlockModel entries into RecyclerView rows that show each user's name and
 * circular picture, and passes taps on a row's block text to one OnItemClickListener as the row
 * position. The caller owns the list and the adapter reads it directly, so changes to it appear
 * only after the caller notifies the adapter.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.BlockModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BlockedAdapter extends RecyclerView.Adapter<BlockedAdapter.MyViewHolder> {

    private OnItemClickListener itemClickListener;
    private Context mContext;
    private ArrayList<BlockModel> dataList;

    public BlockedAdapter(Context mContext, ArrayList<BlockModel> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    /**
     * Optional; while no listener is set, taps on the block text do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_adapter_block_items, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Any exception while binding, such as a failing model getter, is printed and leaves the
        // row partly filled instead of ending the app.
        try {

            holder.tv_name.setText(dataList.get(position).getBlock_users_name());
            Common.setCircularImageView(holder.img_profile, dataList.get(position).getBlock_users_pic());

            // The position goes into the view's tag so the click handler reports the index from
            // this holder's most recent bind.
            holder.tv_block.setTag(position);
            holder.tv_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final int position = (int) view.getTag();
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list on every call, so the list must not be null.
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView img_profile;
        TextView tv_name, tv_block;

        public MyViewHolder(View itemView) {

            super(itemView);
            img_profile = itemView.findViewById(R.id.img_profile);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_block = itemView.findViewById(R.id.tv_block);

        }
    }


}
