/*
 * Shows a list of NotifyChargesModel rows, each with a checkbox, a km value and a coin text, and
 * passes each row tap to the listener set through setOnItemClickListener. The from string given at
 * construction decides how the coin text is styled. It can bold and enlarge only the first word,
 * bold and enlarge the whole text, or leave it plain.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.NotifyChargesModel;

import java.util.ArrayList;

public class NotifyUsersAdapter extends RecyclerView.Adapter<NotifyUsersAdapter.MyViewHolder> {
    private ArrayList<NotifyChargesModel> dataList;
     private Context mContext;
     /**
      * Compared case-insensitively in onBindViewHolder. Only NOTIFY_OTHERS and PURCHASE_COINS
      * change the coin styling.
      */
     String from="";
     int listType=1;
     private OnItemClickListener itemClickListener;

    public NotifyUsersAdapter(Context mContext, ArrayList<NotifyChargesModel> dataList, int listType, String from) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.from= from;
        this.listType= listType;
    }

    /**
     * The listener is read only when a row is tapped, so one set after rows are bound still
     * receives later taps.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener=onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myview = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_notify_users, parent, false);
        return (new MyViewHolder(myview));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // The check state comes from the model on every bind, so a recycled row never keeps
            // the tick of the row it showed before.
            holder.cb_clicked.setChecked(dataList.get(position).isCheck());
            holder.tv_km.setText(dataList.get(position).getKm_value());
            String str=dataList.get(position).getCoins_value();
            SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
            // NOTIFY_OTHERS styles only the text before the first space. For "50 coins" the first
            // word is "50", so l is 2 and only those two characters become bold and 1.2 times
            // larger.
            if(from.equalsIgnoreCase("NOTIFY_OTHERS")) {
                String[] arr = str.split(" ");
                int l = arr[0].length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, l,0);
            }else  if(from.equalsIgnoreCase("PURCHASE_COINS")) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, str.length(),0);
            }
            holder.tv_coins.setText(spannableString);

            // The tag holds the bound position so the click handler can read which row was tapped.
            // This adapter adds no extra rows, so that position is also the index into dataList.
            holder.ll_parent.setTag(position);
            holder.ll_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pos);
                    }
                }
            });

        } catch (Exception e) {
            // Any exception is printed and the rest of this bind is skipped, which leaves the row
            // partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_km, tv_coins;
        LinearLayout ll_parent;
        CheckBox cb_clicked;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_km = itemView.findViewById(R.id.tv_km);
            tv_coins = itemView.findViewById(R.id.tv_coins);
            ll_parent = itemView.findViewById(R.id.ll_parent);
            cb_clicked = itemView.findViewById(R.id.cb_clicked);
        }

    }

}
