/*
 * Shows local image files as thumbnails, each with a remove icon, and passes taps to an
 * OnItemClickListener2 with the position and the string "image" for the thumbnail or "remove" for
 * the icon. The adapter changes nothing itself, so any removal is left to the listener and to the
 * caller, who owns the File list and must notify the adapter after changing it.
 */
package app.post.mstoo.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.post.mstoo.R;
import app.post.mstoo.interfaces.OnItemClickListener2;

import java.io.File;
import java.util.ArrayList;

public class ItemImageAdapter extends RecyclerView.Adapter<ItemImageAdapter.MyViewHolder> {

    private OnItemClickListener2 itemClickListener;
    private Context mContext;
    private ArrayList<File> dataList;

    public ItemImageAdapter(Context mContext, ArrayList<File> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_image_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {

            // Logs each bound file's path at error level on every bind.
            Log.e("from adapter: ",dataList.get(position).toString());
            // Uri.fromFile builds a file URI, so the picture is read from local storage.
            holder.imageView.setImageURI(Uri.fromFile(dataList.get(position)));

            holder.layout_main.setTag(position);
            holder.layout_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final int position = (int) view.getTag();
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, "image");
                }
            });

            // Both tap targets carry the same position tag, so the listener tells them apart only
            // by the string it receives.
            holder.imgRemoveImage.setTag(position);
            holder.imgRemoveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // While no listener is set, a tap on the remove icon does nothing.
                    final int position = (int) view.getTag();
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, "remove");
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

        RelativeLayout layout_main;
        ImageView imageView, imgRemoveImage;

        public MyViewHolder(View itemView) {

            super(itemView);

            layout_main = itemView.findViewById(R.id.layout_main);
            imageView = itemView.findViewById(R.id.imageView);
            imgRemoveImage = itemView.findViewById(R.id.imgRemoveImage);
        }
    }


}
