/*
 * Lists wallet transactions. Each row has an icon, a sentence made of a bold amount, a direction
 * label and " your wallet", and a purpose line. The numeric transaction type is parsed from a
 * string and used to pick the label, the icon and the purpose text from lookups in Constants.
 * tabPosition chooses the unit, showing coins for tab 0 and rupees for any other tab.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.TransactionResponseModel;
import app.post.mstoo.utils.Constants;

import java.util.ArrayList;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.MyViewHolder> {
    private ArrayList<TransactionResponseModel> dataList;
    private Context mContext;
    String from="";
    /**
     * tabPosition 0 formats amounts as coins. Any other value formats them in rupees.
     */
    int tabPosition,  listType=1;
    private OnItemClickListener itemClickListener;

    public WalletHistoryAdapter(Context mContext, ArrayList<TransactionResponseModel> dataList, int listType, String from, int tabPosition) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.from = from;
        this.tabPosition = tabPosition;
        this.listType = listType;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener=onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myview = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_wallet_history, parent, false);
        return (new MyViewHolder(myview));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Parsed on every bind. A null or non-numeric type throws, and the catch skips the
            // whole row.
            int txn_task_type = Integer.parseInt(dataList.get(position).getTxn_task_type());
           // The trailing space separates the amount from the label. An amount of 20 gives "20
           // coins " in tab 0, and in any other tab it gives the rupee sign, a space, 20 and a
           // space.
           String amount = tabPosition==0 ?  dataList.get(position).getAmount()+" coins " : "\u20b9 "+dataList.get(position).getAmount() + " ";
            String str = "";
            // The types fall into two groups that pick entry 0 or 1 of TRANSACTION_TYPE. A type in
            // neither group leaves the label empty, giving for example "20 coins  your wallet".
            if(txn_task_type==0 ||txn_task_type==1 ||txn_task_type==4 ||txn_task_type==5 ||txn_task_type==6 ||txn_task_type==7 ||txn_task_type==11 ){
                str =  Constants.TRANSACTION_TYPE.get(0);
            }else if(txn_task_type==2 ||txn_task_type==3 ||txn_task_type==8 ||txn_task_type==9 ||txn_task_type==10 ){
                str =  Constants.TRANSACTION_TYPE.get(1);
            }
            // The icon and the purpose text are both looked up with the raw type, so each lookup
            // needs an entry for every type that can arrive.
            holder.iv_history_icon.setBackgroundResource(Constants.TRANSACTION_ICON.get(txn_task_type));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString amount_bold = new SpannableString(amount);
            // Only the amount part is bold. The label and the suffix are appended after it without
            // styling.
            amount_bold.setSpan(new StyleSpan(Typeface.BOLD), 0, amount_bold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(amount_bold);
            builder.append(str);
            builder.append(" your wallet");
            holder.tv_coins_spent.setText(builder);
            // Types 1, 3, 7 and 11 append the counterpart name after the task label. When that
            // name is null, the task label is shown alone.
            if(txn_task_type == 1 || txn_task_type == 3 || txn_task_type == 7 || txn_task_type ==11){
                if(dataList.get(position).getName()!=null)
                    holder.tv_purpose.setText(Constants.TRANSACTION_TASK.get(txn_task_type) + " " + dataList.get(position).getName());
                else
                    holder.tv_purpose.setText(Constants.TRANSACTION_TASK.get(txn_task_type));
            }else
                holder.tv_purpose.setText(Constants.TRANSACTION_TASK.get(txn_task_type));

        } catch (Exception e) {
            // The exception is printed, and any field not yet set keeps what the recycled view
            // last showed.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_coins_spent,tv_purpose;
         ImageView iv_history_icon;
        public MyViewHolder(View view) {
            super(view);
            tv_coins_spent = view.findViewById(R.id.tv_coins_spent);
            tv_purpose = view.findViewById(R.id.tv_purpose);
            iv_history_icon = view.findViewById(R.id.iv_history_icon);
        }

    }
}
