/*
 * Fragment that shows one remote image with a progress bar, in a full or half layout chosen by a
 * type stored in its arguments along with the image URL.
 */
package app.post.mstoo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.post.mstoo.R;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageItems extends Fragment {
    static final String LAYOUT_ID = "layoutId";

    public ImageItems() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * A type of 1 picks the full layout, and any other value picks the half layout.
     */
    public static ImageItems newInstance(String imageUrl,int type) {
        ImageItems fragment = new ImageItems();
        Bundle bundle = new Bundle();
        // The URL goes in through putSerializable but is read back with getString, which works
        // because the stored value is a String under the same key.
        bundle.putSerializable(LAYOUT_ID, imageUrl);
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String imgUrl = getArguments().getString(LAYOUT_ID);
        // A missing type reads as 0 and selects the half layout, as does any value other than 1;
        // the same type is also handed to the image loader.
        int type=getArguments().getInt("type",0);
        ViewGroup view=(ViewGroup) inflater.inflate(type==1?R.layout.fragment_image_items_full:
                R.layout.fragment_image_items_half, container, false);
        SimpleDraweeView imageView = view.findViewById(R.id.img_post);
        ProgressBar progressBar=view.findViewById(R.id.pb_loading);
        Common.setImageWithProgress(imageView,progressBar,imgUrl,type);
        return view;

    }
}
