package app.post.mstoo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

/** Helpers shared by the account tests (sign up, log in, passwords, profile, settings). */
public abstract class AccountTestCase extends AppTestCase {

    /**
     * Starts the screen with the Intent that started it last. Robolectric keeps one list of
     * started Intents for the whole app, so others started on the way (a permission request from
     * Home, say) are passed over.
     */
    protected static <T extends Activity> T next(Class<T> screen) {
        return start(screen, started(screen));
    }

    /** Waits for the app to start the screen (answers come on the main looper). */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        try {
            waitUntil(() -> {
                Intent i;
                while (found[0] == null && (i = shadowOf(application()).getNextStartedActivity()) != null)
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                        found[0] = i;
                return found[0] != null;
            });
        } catch (Exception e) {
            throw new AssertionError(screen.getSimpleName() + " was not started", e);
        }
        return found[0];
    }

    /** Whether the app has (still) started the screen; empties the list of started Intents. */
    protected static boolean startedAgain(Class<? extends Activity> screen) {
        boolean any = false;
        for (Intent i; (i = shadowOf(application()).getNextStartedActivity()) != null; )
            any |= i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
        return any;
    }

    /** Home, then the toolbar's menu button, then MenuDrawer. */
    protected static MenuDrawer menu() {
        tapMenuButton(start(Home.class, new Intent()));
        return next(MenuDrawer.class);
    }

    /** The toolbar's navigation button (menu or Up). */
    protected static void tapMenuButton(Activity a) {
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static android.app.Application application() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Whether a view of the activity's window (a snackbar too) shows exactly this text. */
    protected static boolean shows(Activity a, String text) throws Exception {
        waitUntil(() -> true);
        return find(a.getWindow().getDecorView(), text);
    }

    private static boolean find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (find(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Taps keys of VerifyOtp's keypad: digits, 'x' delete, 'k' OK. */
    protected static void keys(VerifyOtp verify, String keys) {
        for (char c : keys.toCharArray())
            row(verify, R.id.digitList, c == 'x' ? 9 : c == 'k' ? 11 : c == '0' ? 10 : c - '1', R.id.pinLayout).performClick();
    }

    /** The SMS that Play services hands to the app once it has read it (SMS_RETRIEVED). */
    protected static void sms(String text) {
        application().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text));
    }

    /** The message of the alert dialog that the activity shows last, or null. */
    protected static String alert(Activity a) {
        List<String> all = alerts(a, true);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * The messages of the alert dialogs that the activity has shown (or still shows), less the
     * one that Play services' own clients (VerifyOtp's SmsRetriever) show when it is missing.
     */
    protected static List<String> alerts(Activity a, boolean showing) {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity))
                c = ((ContextWrapper) c).getBaseContext();
            if (c == a && d instanceof android.app.AlertDialog && (d.isShowing() || !showing)) {
                String message = shadowOf((android.app.AlertDialog) d).getMessage().toString();
                if (!message.contains("without Google Play services"))
                    messages.add(message);
            }
        }
        return messages;
    }

    /** A view of the list's row, laid out first if it lies below the fold. */
    protected static View row(Activity a, int recyclerId, int position, int viewId) {
        RecyclerView rv = a.findViewById(recyclerId);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    protected static int count(Activity a, int recyclerId) {
        RecyclerView rv = a.findViewById(recyclerId);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Taps the profile picture, picks a picture from the gallery and crops it (or cancels the
     * crop), as the user does; the caller gets CropImage's result.
     */
    protected static void pickPhoto(Activity screen, boolean crop) throws Exception {
        shadowOf(application()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.img_profile);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = started(CropImage.class);
        CropImage cropper = start(CropImage.class, cropIntent);
        click(cropper, crop ? R.id.btn_crop : R.id.btn_cancel);
        shadowOf(screen).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), null);
    }

    /** The code the stand-in has sent by SMS to the phone number: what the user reads. */
    @SuppressWarnings("unchecked")
    protected String sentOtp(String phone) throws Exception {
        Object store = field(server, "store");
        for (Object user : ((Map<Integer, Object>) field(store, "users")).values())
            if (phone.equals(field(user, "phone")))
                return (String) field(user, "otp");
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Seeds data through the stand-in's HTTP API (a POST form), as another job's screen would. */
    protected String post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
