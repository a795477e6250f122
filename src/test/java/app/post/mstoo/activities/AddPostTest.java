package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

@Config(shadows = ShadowFileImageDecoder.class)
public class AddPostTest extends FlowCase {

    static final String[] PHOTO = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void addAPostFromHome() throws Exception {
        SharedPref sp = loginAsAsha();
        Home home = home();
        home.findViewById(R.id.fab_add).performClick();
        AddPost add = follow(home, AddPost.class);
        RecyclerView cats = add.findViewById(R.id.rv_categories);
        waitUntil(() -> cats.getAdapter() != null);
        assertEquals(5, cats.getAdapter().getItemCount());
        row(cats, "Sports").findViewById(R.id.layout_item).performClick();
        row(add.findViewById(R.id.rv_sub_categories), "Camping").findViewById(R.id.layout_item).performClick();
        assertEquals("Camping", text(add, R.id.tv_selected_subcat_name));

        add.findViewById(R.id.btn_post).performClick();
        assertTrue(shows(add, "Please enter location."));

        add.findViewById(R.id.edt_location).performClick();
        pickPlace(add);
        assertEquals("Connaught Place, Delhi", text(add, R.id.edt_location));

        // The first pick asks for the camera and storage permissions.
        add.findViewById(R.id.img_gallery).performClick();
        assertArrayEquals(PHOTO, shadowOf(add).getLastRequestedPermission().requestedPermissions);
        shadowOf(add.getApplication()).grantPermissions(PHOTO);
        add.onRequestPermissionsResult(4, PHOTO, new int[]{0, 0, 0});
        pick(add, 0xff3366cc);
        add.findViewById(R.id.img_gallery).performClick();
        pick(add, 0xffcc6633);
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.rv_allImage)).getAdapter().getItemCount());

        type(add, R.id.edt_title, "Two person tent");
        type(add, R.id.edt_desc, "Waterproof, sets up in five minutes.");
        type(add, R.id.edt_price_day, "150");
        type(add, R.id.edt_price_week, "800");
        add.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> "Your post has been added.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sp.getShowRateNow());

        View mine = row(feed(follow(add, Home.class)).findViewById(R.id.rv_posts), 0);
        assertNotNull(find(mine, "Two person tent"));
        assertNotNull(find(mine, "+ 1 more"));
    }

    /** The gallery answers with a picture the test makes. */
    static void pick(Activity screen, int color) throws Exception {
        Intent gallery = next(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, color);
        ImageIO.write(img, "png", png);
        Uri uri = Uri.parse("content://gallery.test/images/" + Integer.toHexString(color));
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
