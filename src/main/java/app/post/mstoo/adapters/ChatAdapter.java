/*
 * Renders a chat thread in a ListView. Messages whose sender id matches the stored user id get a
 * right-side layout, and all others get a left-side one. Each row shows the trimmed message, its
 * time and a day label. The label is visible only on rows that generateIndexing recorded as the
 * first of their day. generateIndexing runs in the constructor and again in the overridden
 * notifyDataSetChanged, so callers change chatList and then call notifyDataSetChanged to keep the
 * labels in step with the list.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.models.ChatModel;
import app.post.mstoo.utils.Common;
import app.post.mstoo.utils.SharedPref;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    ArrayList<ChatModel> chatList;
    SharedPref sp;
    Context context;
    /**
     * Distinct day names, in no fixed order, since they are copied out of a HashSet.
     */
    private List<String> uniqueDates = new ArrayList<>();
    /**
     * The day name of every message, parallel to chatList by position.
     */
    private List<String> allDates = new ArrayList<>();
    /**
     * Positions whose date label is shown.
     */
    private List<Integer> indexes = new ArrayList<>();
    String dateTime = "";

    public ChatAdapter(ArrayList<ChatModel> chatList, String dateTime, Context context) {

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.sp = new SharedPref(context);
        this.chatList = chatList;
        this.dateTime = dateTime;

        generateIndexing();
    }

    @Override
    public void notifyDataSetChanged() {
        // Indexes are rebuilt before the base notify so that getView reads labels for the new
        // list.
        generateIndexing();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int i) {
        return chatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v;
        // The comparison ignores case, and the id from SharedPref decides which side the message
        // appears on.
        if (chatList.get(i).getFrom_id().equalsIgnoreCase(sp.getUserId())) {
            v = mInflater.inflate(R.layout.chat_list_item_right, null);
        } else {
            v = mInflater.inflate(R.layout.chat_list_item_left, null);
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_name = v.findViewById(R.id.tv_name);
        viewHolder.tv_message = v.findViewById(R.id.tv_message);
        viewHolder.tv_time = v.findViewById(R.id.tv_time);
        viewHolder.tv_date = v.findViewById(R.id.tv_date);
        viewHolder.img_profile = v.findViewById(R.id.img_profile);
        viewHolder.ll_item = v.findViewById(R.id.ll_item);

        v.setTag(viewHolder);
        viewHolder.tv_message.setText(chatList.get(i).getMessage().trim());

        String dateCreated = chatList.get(i).getDate_created();
        viewHolder.tv_time.setText(Common.convertDateFormat(dateCreated, 6));
        viewHolder.tv_date.setText(Common.getDateDiffString(dateCreated,2));
        // the date header is shown only on the first message of each day
        viewHolder.tv_date.setVisibility(indexes.contains(i) ? View.VISIBLE : View.GONE);
        return v;
    }

    class ViewHolder {

        TextView tv_name, tv_message, tv_time, tv_date;
        ImageView img_profile;
        LinearLayout ll_item;
    }

    // collects the position of the first message for every distinct date
    public void generateIndexing() {

        Set<String> dateSet = new HashSet<>();
        allDates.clear();
        indexes.clear();

        for (int i = 0; i < chatList.size(); i++) {

            // Example: messages on days A, A, B give allDates [A, A, B], and indexOf yields 0 for
            // A and 2 for B, so only rows 0 and 2 show a label; a day that comes back after
            // another day gets no second label.
            dateSet.add(Common.returnDate(Common.deviceTime(chatList.get(i).getDate_created())).getName());
            allDates.add(Common.returnDate(Common.deviceTime(chatList.get(i).getDate_created())).getName());
        }
        uniqueDates = new ArrayList<>(dateSet);

        // The order of indexes follows the set's order, which does not matter because getView only
        // tests membership.
        for (int i = 0; i < uniqueDates.size(); i++)
            indexes.add(allDates.indexOf(uniqueDates.get(i)));

    }
}
