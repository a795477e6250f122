/*
 * Checks ChatAdapter's day headers and times with the default zone set to Kolkata, UTC+5:30, while
 * the message timestamps are written in UTC. Each row is built through getView, and a header is
 * shown only where a message starts a new local day. The JVM's default zone is process-wide, so
 * the zone found at construction is restored after each test.
 */
package app.post.mstoo.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.post.mstoo.R;
import app.post.mstoo.models.ChatModel;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    /**
     * Read when the test instance is built, before the test body changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Server times are UTC; the day headers and times follow the device's zone. */
    @Test
    public void dayHeadersFollowTheDeviceDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The last message is stamped with the current UTC time, so its header is the relative
        // "Just now" label.
        String now = utc.format(new Date());
        ArrayList<ChatModel> chat = new Gson().fromJson("[{from_id:'2',message:'Is it free?',date_created:'2026-01-10 17:00:00'},"
                + "{from_id:'1',message:'Yes',date_created:'2026-01-10 19:00:00'},"
                + "{from_id:'2',message:'Great',date_created:'2026-01-11 05:00:00'},"
                + "{from_id:'1',message:'See you',date_created:'" + now + "'}]", new TypeToken<ArrayList<ChatModel>>() {}.getType());
        ChatAdapter adapter = new ChatAdapter(chat, "", RuntimeEnvironment.getApplication());

        // Expected header per row, where null means hidden. 17:00 UTC is 22:30 local on the first
        // day. 19:00 UTC is 00:30 local on the next day, so row 1 starts a new day. 05:00 UTC is
        // 10:30 local, still that same day, so row 2 has no header.
        String[] headers = {"10 Jan 2026", "11 Jan 2026", null, "Just now"};
        for (int i = 0; i < headers.length; i++) {
            TextView date = adapter.getView(i, null, null).findViewById(R.id.tv_date);
            assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, date.getVisibility());
            if (headers[i] != null)
                assertEquals(headers[i], date.getText().toString());
        }
        TextView time = adapter.getView(1, null, null).findViewById(R.id.tv_time);
        // Row 1's 19:00 UTC becomes 00:30 in Kolkata, written in 12-hour form.
        assertEquals("12:30 AM", time.getText().toString());
    }
}
