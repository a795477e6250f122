/*
 * Renders an int array as a set of keypad keys. The value -1 becomes a delete key, the last slot
 * becomes an OK key, and every other value is drawn as its digit. A tap reports only the key's
 * position to the listener, not its value.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener;

public class VerifyOtpAdapter extends RecyclerView.Adapter<VerifyOtpAdapter.MyViewHolder> {
    /**
     * Each entry is a digit to show, or -1 for the delete key. The value in the last slot is never
     * displayed.
     */
    int DataList[];
    Context context;
    OnItemClickListener itemClick;

    public void setItemClick(OnItemClickListener itemClick) {
        this.itemClick = itemClick;
    }

    public VerifyOtpAdapter(Context context, int []DataList) {
        this.DataList=DataList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.otp_adapter, parent, false);
        return (new MyViewHolder(view));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // The -1 check runs first, so a -1 in the last slot still shows the delete key rather
            // than OK.
            if(DataList[position] == -1){
                holder.digit.setVisibility(View.GONE);
                holder.dltImg.setVisibility(View.VISIBLE);
                holder.okImg.setVisibility(View.GONE);
            }else if(position == (DataList.length - 1 )){
                holder.digit.setVisibility(View.GONE);
                holder.dltImg.setVisibility(View.GONE);
                holder.okImg.setVisibility(View.VISIBLE);
            }else{
                // All three views are set each time, so a recycled key never keeps the icon or
                // digit of the slot it showed before.
                holder.dltImg.setVisibility(View.GONE);
                holder.okImg.setVisibility(View.GONE);
                holder.digit.setVisibility(View.VISIBLE);
                holder.digit.setText(String.valueOf(DataList[position]));
            }
            // Storing the position in the tag lets each key's click handler report which slot was
            // tapped.
            holder.pinLayout.setTag(position);
            holder.pinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (itemClick != null) {
                        itemClick.onItemClick(pos);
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
        return DataList.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView digit;
        ImageView dltImg, okImg;
        LinearLayout pinLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            digit = itemView.findViewById(R.id.digit);
            dltImg = itemView.findViewById(R.id.dltImg);
            okImg = itemView.findViewById(R.id.okImg);
            pinLayout = itemView.findViewById(R.id.pinLayout);
        }

    }

}
