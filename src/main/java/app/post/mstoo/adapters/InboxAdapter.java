/*
 * Lists inbox conversations with a circular image, a title, a message line, a relative time and an
 * unread count, and passes row taps to an OnItemClickListener as the position. The from string
 * picks the source fields: "received", in any letter case, takes the other party's picture and
 * name, and anything else takes the post's image and title. listType 1 replaces the message text
 * with a reply count built from the people field.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.InboxModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MyViewHolder> {

    private OnItemClickListener itemClickListener;
    private Context mContext;
    private ArrayList<InboxModel> dataList;
    /**
     * Compared with "received" ignoring case; a null value throws on every bind, and the catch
     * leaves those rows unfilled.
     */
    String from = "";
    /**
     * 1 shows the reply count; other values show the last message.
     */
    int listType = 1;

    public InboxAdapter(Context mContext, ArrayList<InboxModel> dataList, int listType, String from) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.from = from;
        this.listType = listType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_adapter_inbox_items, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {

            // The first row hides its separator line; a recycled holder shows it again.
            holder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            String image = from.equalsIgnoreCase("received") ? dataList.get(position).getTo_pic() : dataList.get(position).getPost_image();
            Common.setCircularImageView(holder.img_post, image);

            String title = from.equalsIgnoreCase("received") ? dataList.get(position).getTo_name() : dataList.get(position).getTitle();
            holder.tv_title.setText(title);

            String people = dataList.get(position).getPeople();
            // Example: people "1" gives "1 reply" and "3" gives "3 replies"; with listType 1,
            // people must parse as an int or the exception ends this bind early.
            String message = (listType == 1 ? people + (Integer.parseInt(people) == 1 ? " reply" : " replies") : dataList.get(position).getMessage());
            holder.tv_message.setText(message);

            holder.tv_time.setText(Common.getDateDiffString(dataList.get(position).getDate_created(), 2));
            holder.tv_count.setText(dataList.get(position).getCount() + "");
            // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
            // zero or below.
            holder.tv_count.setVisibility(dataList.get(position).getCount() > 0 ? View.VISIBLE : View.INVISIBLE);


            // The tag holds the position from this bind and is read back when the row is tapped.
            holder.layout_item.setTag(position);
            holder.layout_item.setOnClickListener(new View.OnClickListener() {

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
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView img_post;
        TextView tv_title, tv_message, tv_time, tv_count;
        LinearLayout layout_item, lineView;

        public MyViewHolder(View itemView) {

            super(itemView);

            lineView = itemView.findViewById(R.id.lineView);
            layout_item = itemView.findViewById(R.id.layout_item);
            img_post = itemView.findViewById(R.id.img_post);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_count = itemView.findViewById(R.id.tv_count);

        }
    }


}
