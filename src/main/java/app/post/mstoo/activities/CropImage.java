package app.post.mstoo.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.post.mstoo.R;
import app.post.mstoo.utils.Constants;

/**
 * Shows the picked image (the imageUri extra, a file:// Uri) and crops its centred square, scaled
 * to SIZE pixels, into Constants.Photo for the caller. Cancel returns RESULT_CANCELED.
 */
public class CropImage extends BaseActivity implements View.OnClickListener {

    private static final int SIZE = 400;

    private ImageView img_crop;
    private Button btn_cancel, btn_crop;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        img_crop = findViewById(R.id.img_crop);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_crop = findViewById(R.id.btn_crop);
        btn_cancel.setOnClickListener(this);
        btn_crop.setOnClickListener(this);

        bitmap = BitmapFactory.decodeFile(Uri.parse(getIntent().getStringExtra("imageUri")).getPath());
        img_crop.setImageBitmap(bitmap);
    }

    void crop() {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Constants.Photo = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_crop) {
            crop();
        } else if (v == btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
