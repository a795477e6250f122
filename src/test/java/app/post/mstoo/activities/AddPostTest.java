/*
 * Exercises AddPost and PostDetails end to end. The tests create a post from Home with a category,
 * place and pictures, and check the required fields and the five-picture limit. They also edit a
 * post from MyPosts, delete one's own post and report another. Pictures come from pick, which
 * answers the gallery intent with a small PNG registered on the content resolver; the class's
 * Config routes image decoding through ShadowFileImageDecoder. Outcomes travel back as activity
 * results, which returnResult hands from child to parent so the parent lists reload.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

@Config(shadows = ShadowFileImageDecoder.class)
public class AddPostTest extends AppTestCase {

    /**
     * Order matters: the first gallery click must request exactly these three, in this order, for
     * assertArrayEquals to pass.
     */
    static final String[] PHOTO = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void addAPostFromHome() throws Exception {
        SharedPref sp = loginAsAsha();
        AddPost add = addPost();
        RecyclerView cats = add.findViewById(R.id.rv_categories);
        // The seeded server data supplies five top-level categories.
        assertEquals(5, cats.getAdapter().getItemCount());
        click(cats, "Sports", R.id.layout_item);
        click(add.findViewById(R.id.rv_sub_categories), "Camping", R.id.layout_item);
        assertEquals("Camping", text(add, R.id.tv_selected_subcat_name));

        click(add, R.id.btn_post);
        // A subcategory is already chosen, so location is the first missing field reported.
        assertTrue(shows(add, "Please enter location."));

        click(add, R.id.edt_location);
        pickPlace(add);
        assertEquals("Connaught Place, Delhi", text(add, R.id.edt_location));

        // The first pick asks for the camera and storage permissions.
        click(add, R.id.img_gallery);
        assertArrayEquals(PHOTO, shadowOf(add).getLastRequestedPermission().requestedPermissions);
        shadowOf(add.getApplication()).grantPermissions(PHOTO);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; calling the callback by hand
        // replays the system's answer.
        add.onRequestPermissionsResult(add.PERMISSION_REQUEST_CODE_CG, PHOTO, new int[]{0, 0, 0});
        // Each pick uses its own colour, so each picture gets its own URI.
        pick(add, 0xff3366cc);
        click(add, R.id.img_gallery);
        pick(add, 0xffcc6633);
        // The second gallery click no longer asks for permissions, so pick can answer the started
        // intent directly.
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.rv_allImage)).getAdapter().getItemCount());

        type(add, R.id.edt_title, "Two person tent");
        type(add, R.id.edt_desc, "Waterproof, sets up in five minutes.");
        type(add, R.id.edt_price_day, "150");
        type(add, R.id.edt_price_week, "800");
        click(add, R.id.btn_post);
        waitUntil(() -> "Your post has been added.".equals(toast()));
        // A successful post sets the rate-now flag in SharedPref.
        assertTrue(sp.getShowRateNow());

        View mine = row(feed(follow(Home.class)).findViewById(R.id.rv_posts), 0);
        assertNotNull(find(mine, "Two person tent"));
        // Two pictures show on the feed row as the first one plus "+ 1 more".
        assertNotNull(find(mine, "+ 1 more"));
    }

    /** AddPost from Home's add button, once its categories have loaded. */
    static AddPost addPost() throws Exception {
        Home home = home();
        click(home, R.id.fab_add);
        AddPost add = follow(AddPost.class);
        // The categories list has no adapter until the server answers, so callers can click
        // categories straight away.
        waitUntil(() -> ((RecyclerView) add.findViewById(R.id.rv_categories)).getAdapter() != null);
        return add;
    }

    /** The gallery answers with a picture the test makes. */
    static void pick(Activity screen, int color) throws Exception {
        // The gallery intent is the last one started, and it must use ACTION_GET_CONTENT.
        Intent gallery = started();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 RGB picture with one pixel set, for example to 0xff3366cc, gives a decodable PNG
        // whose bytes differ for each colour.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, color);
        ImageIO.write(img, "png", png);
        Uri uri = Uri.parse("content://gallery.test/images/" + Integer.toHexString(color));
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Hands the picture back as if the gallery had returned RESULT_OK with that URI.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        server.stop();
        AddPost add = start(AddPost.class, new Intent());
        // With no server the category load fails, which shows the generic alert and hides the
        // loader.
        waitUntil(() -> alert(add) != null);
        assertEquals("Something went wrong. Please try after some time.", alert(add));
        assertEquals(View.GONE, visibility(add, R.id.loader));
    }

    @Test
    public void photosAreRequiredAndLimitedToFive() throws Exception {
        loginAsAsha();
        AddPost add = addPost();
        // Granting permissions up front sends every gallery click straight to the gallery.
        shadowOf(add.getApplication()).grantPermissions(PHOTO);
        click(add, R.id.btn_post);
        assertTrue(shows(add, "Please select category."));
        click(add.findViewById(R.id.rv_categories), "Tools", R.id.layout_item);
        click(add.findViewById(R.id.rv_sub_categories), "Power tools", R.id.layout_item);
        click(add, R.id.tv_change);
        pickPlace(add);
        click(add, R.id.btn_post);
        assertTrue(shows(add, "Please add at least one image."));

        RecyclerView photos = add.findViewById(R.id.rv_allImage);
        // 0xff000000 + i gives five distinct URIs, ff000000 to ff000004, which fills the limit.
        for (int i = 0; i < 5; i++) {
            click(add, R.id.img_gallery);
            pick(add, 0xff000000 + i);
        }
        click(add, R.id.img_gallery);
        assertEquals("You can't upload more than 5 images.", alert(add));
        // At the limit the click only alerts and starts no gallery intent.
        assertNull(pending());
        // Removing the fifth picture frees one slot, so the next pick is accepted and the count
        // returns to five.
        row(photos, 4).findViewById(R.id.imgRemoveImage).performClick();
        assertEquals(4, photos.getAdapter().getItemCount());
        click(add, R.id.img_gallery);
        pick(add, 0xff00ff00);
        assertEquals(5, photos.getAdapter().getItemCount());
    }

    /**
     * After an edit AddPost answers action 1, which PostDetails reads as "gone from this list":
     * it closes with RESULT_OK and the list it came from reloads with the new text.
     */
    @Test
    public void editFromMyPostsReloadsTheList() throws Exception {
        loginAsAsha();
        MyPosts mine = fromMenu(home(), R.id.tv_post, MyPosts.class);
        RecyclerView list = mine.findViewById(R.id.rv_posts);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        click(list, "Swift hatchback", R.id.layout_item);
        Intent toPost = started(PostDetails.class);
        PostDetails post = start(PostDetails.class, toPost);
        click(post, R.id.layout_edit);
        Intent toEdit = started(AddPost.class);
        AddPost edit = start(AddPost.class, toEdit);
        RecyclerView photos = edit.findViewById(R.id.rv_allImage);
        waitUntil(() -> photos.getAdapter().getItemCount() == 1);
        assertEquals("Cars", text(edit, R.id.tv_selected_subcat_name));
        assertEquals("Update", text(edit, R.id.btn_post));
        // The edit screen is filled from the existing post, down to its monthly price.
        assertEquals("3000", text(edit, R.id.edt_price_month));

        // A title of a single space counts as empty.
        type(edit, R.id.edt_title, " ");
        click(edit, R.id.btn_post);
        assertTrue(shows(edit, "Please enter title"));
        type(edit, R.id.edt_title, "Swift hatchback, diesel");
        click(edit, R.id.btn_post);
        waitUntil(edit::isFinishing);
        assertEquals("Your post has been updated.", toast());
        // Action 1 is what PostDetails reads as the post having left its list.
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("action", 0));
        returnResult(edit, post, toEdit);
        // Each result moves one level up: AddPost to PostDetails, then PostDetails to MyPosts,
        // which reloads.
        returnResult(post, mine, toPost);
        waitUntil(() -> hasRow(list, "Swift hatchback, diesel"));
        assertFalse(hasRow(list, "Swift hatchback"));
    }

    @Test
    public void deleteOwnPostAndReportAnother() throws Exception {
        loginAsAsha();
        Home home = homeAtTheTreadmill();
        RecyclerView feed = home.findViewById(R.id.rv_posts);
        click(feed, "Treadmill", R.id.layout_item);
        Intent toPost = started(PostDetails.class);
        PostDetails post = start(PostDetails.class, toPost);
        click(post, R.id.layout_delete);
        confirm("Do you want to delete this post?");
        waitUntil(post::isFinishing);
        assertEquals("Your post has been deleted.", toast());
        returnResult(post, home, toPost);
        // The feed reloads after the delete result, so the deleted post is gone and the next one
        // is present.
        waitUntil(() -> hasRow(feed, "Study table") && !hasRow(feed, "Treadmill"));

        PostDetails other = open(home, "Study table");
        click(other, R.id.layout_call);
        // This owner does not share a phone number, so the call button only toasts.
        assertEquals("Phone Number sharing not allowed by this user", toast());
        click(other, R.id.img_report);
        confirm("Do you want to report this post?");
        waitUntil(() -> shows(other, "Thanks, the post has been reported."));
        click(other, R.id.img_report);
        confirm("Do you want to report this post?");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server refuses a second report of the same post.
        assertEquals("You have already reported this post.", alert(other));
        other.onBackPressed();
        // Back ends with RESULT_OK, so the caller can refresh after the report.
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }
}
