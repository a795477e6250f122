/*
 * Fragment that displays a single intro image, taking the drawable resource id from a serialized
 * model object kept in its arguments.
 */
package app.post.mstoo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.post.mstoo.R;

public class IntroItems extends Fragment {
    static final String LAYOUT_ID = "layoutId";

    public IntroItems() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * The parameter is the model class with the same simple name, hence the fully qualified type;
     * putSerializable requires that model to implement Serializable.
     */
    public static IntroItems newInstance(app.post.mstoo.models.IntroItems item) {
        IntroItems fragment = new IntroItems();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LAYOUT_ID, item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view=(ViewGroup) inflater.inflate(R.layout.fragment_intro_items, container, false);
        // Arguments come from newInstance and are restored by the framework when the fragment is
        // recreated through the empty constructor.
        app.post.mstoo.models.IntroItems item=(app.post.mstoo.models.IntroItems) getArguments().getSerializable(LAYOUT_ID);
        ImageView imageView = view.findViewById(R.id.img_intro);
        imageView.setImageResource(item.getImageID());
        return view;

    }
}
