/*
 * Shows the address and coordinates of the post passed as the postDetails extra, and opens them in
 * a map app from a button; the toolbar's home button goes back.
 */
package app.post.mstoo.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.Common;

/**
 * Shows where a post is (the postDetails extra) and hands the place to the device's map app.
 */
public class PostLocation extends BaseActivity implements View.OnClickListener {

    private TextView tv_address, tv_lat_lng;
    private Button btn_open_map;
    private PostsModel postDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_location);
        // The extra must be read before the text views are filled below, because both lines read
        // postDetails.
        postDetails = (PostsModel) getIntent().getSerializableExtra("postDetails");
        Common.set_toolbar_with_back("Location", mContext, findViewById(R.id.toolbar), true);
        tv_address = findViewById(R.id.tv_address);
        tv_lat_lng = findViewById(R.id.tv_lat_lng);
        btn_open_map = findViewById(R.id.btn_open_map);
        btn_open_map.setOnClickListener(this);

        tv_address.setText(postDetails.getLoc_name());
        // Shows the coordinates as "lat, lng", for example "28.61, 77.20".
        tv_lat_lng.setText(postDetails.getLat() + ", " + postDetails.getLng());
    }

    void openMap() {
        // geo:lat,lng?q=lat,lng(label) puts a pin with the place name at the post's position.
        String latLng = postDetails.getLat() + "," + postDetails.getLng();
        // Uri.encode escapes the place name inside the label, so a space in "Main St" becomes %20
        // and cannot break the geo URI.
        Uri uri = Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + Uri.encode(postDetails.getLoc_name()) + ")");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the geo URI; a toast replaces the crash.
            showToast("No map app found.");
        }
    }

    @Override
    public void onClick(View v) {
        // The view is compared by identity with the button field, so only that button opens the
        // map.
        if (v == btn_open_map)
            openMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
