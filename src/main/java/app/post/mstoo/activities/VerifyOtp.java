/*
 * Collects a four-digit one-time code for the phone number passed in the launch intent and sends
 * it to the server for checking. The code can be typed on an on-screen keypad or filled in from an
 * incoming SMS; either way it lands in et1 to et4, and a digit arriving in et4 starts validation.
 * A request is sent only when a connection exists. apiType is set just before each request, and
 * the shared response handler reads it to tell a verification reply from a resend reply. An
 * accepted verification either opens the password change screen or stores the returned user and
 * moves on to the home or intro screen.
 */
package app.post.mstoo.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.adapters.VerifyOtpAdapter;
import app.post.mstoo.interfaces.OnItemClickListener;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.utils.Common;
import app.post.mstoo.utils.SpaceItemDecoration;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyOtp extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * The four one-digit boxes, filled left to right to match pin; a non-empty change in et4
     * starts validation.
     */
    private EditText et1, et2, et3, et4;
    private TextView tv_phone, tv_resend;
    private RecyclerView digitList;
    private Button btn_retry;

    /**
     * pin holds the digits entered so far, at most four. from, id and phone_no come from the
     * launch extras and choose the flow and the request fields.
     */
    private String id = "", phone_no = "", pin = "", from = "";
    private Bundle extras;
    private GridLayoutManager manager;
    private VerifyOtpAdapter adapter;

    private Task<Void> task;
    private SmsRetrieverClient client;
    private BroadcastReceiver receiver;
    private char[] charArray;
    /**
     * 0 means the next request verifies the code and 1 means it asks for a resend; the response
     * handler reads this again when the reply arrives.
     */
    private int apiType = 0;
    /**
     * Set only after the SMS retriever starts and the receiver is registered globally, so
     * onDestroy unregisters only what was registered; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private boolean smsReceiverRegistered = false;

    /**
     * Keypad cells in grid order: positions 0 to 8 hold digits 1 to 9 and position 10 holds 0.
     * onItemClick handles positions 9 and 11 as delete and submit, so their values are never
     * appended to pin; position 11 holds an icon resource id.
     */
    private int[] digitData = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, R.mipmap.ic_appicon};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otp);
        // Extras are read before initialize because it puts phone_no into the prompt text.
        // Listeners come last because they use the views and the retriever task that initialize
        // creates.
        getData();
        initialize();
        implementListeners();
    }


    void getData(){
        extras = getIntent().getExtras();
        // Without extras the three fields keep their empty defaults.
        if (extras != null) {
            from = extras.getString("from");
            id = extras.getString("id");
            phone_no = extras.getString("phone");
        }
    }

    void initialize() {

        loader = findViewById(R.id.loader);

        tv_phone = findViewById(R.id.tv_phone);
        tv_resend = findViewById(R.id.tv_resend);
        digitList = findViewById(R.id.digitList);
        btn_retry = findViewById(R.id.btn_retry);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);

        // The retriever is started here so that implementListeners can attach success and failure
        // callbacks to the same task.
        client = SmsRetriever.getClient(mContext);
        task = client.startSmsRetriever();

        int space = getResources().getDimensionPixelSize(R.dimen.margin_small);

        // Three columns matches the span count of the GridLayoutManager below, which lays the
        // twelve cells out as a 3 by 4 keypad.
        digitList.addItemDecoration(new SpaceItemDecoration(3, space, true, 0));

        manager = new GridLayoutManager(mContext, 3);

        manager.setOrientation(GridLayoutManager.VERTICAL);

        digitList.setLayoutManager(manager);
        adapter = new VerifyOtpAdapter(mContext, digitData);
        adapter.setItemClick(this);
        digitList.setAdapter(adapter);

        // The number is shown with a fixed +91 prefix, the same "91" country code that goes into
        // both requests.
        tv_phone.setText("Please type the verification code sent to +91" + phone_no);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        tv_resend.setOnClickListener(this);
        btn_retry.setOnClickListener(this);

        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a non-empty change triggers validation, so clearing et4 on delete sends
                // nothing. Because et4 is always filled last, by the keypad or by
                // setValueInFields, this is where a complete code is submitted automatically.
                if (s.length() > 0) {
                    validate();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The global receiver is registered only once the retriever has started
                // successfully.
                registerReceiver(receiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                smsReceiverRegistered = true;
            }
        });


        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts with the action "otp" are handled; the local registration in
                // onResume listens for that action.
                if (intent.getAction().equalsIgnoreCase("otp")) {
                    String message = intent.getStringExtra("message");

                    // the first run of four digits in the message is taken as the code
                    Pattern pattern = Pattern.compile("(\\d{4})");
                    Matcher matcher = pattern.matcher(message);
                    if (matcher.find()) {
                        // For example "Your code is 4821" gives pin "4821". This replaces any
                        // digits typed so far, so later keypad deletes work on the SMS code.
                        pin = matcher.group(1);
                        charArray = pin.toCharArray();
                        setValueInFields();
                    }
                }
            }
        };
    }

    @SuppressLint("SetTextI18n")
    void setValueInFields() {
        // The pattern matches exactly four digits, so every matched pin passes this check.
        if (charArray.length >= 4) {
            et1.setText(charArray[0] + "");
            et2.setText(charArray[1] + "");
            et3.setText(charArray[2] + "");
            et4.setText(charArray[3] + "");
        }
    }

    void validate() {
        // If any box is blank after trimming, no request is sent and a prompt appears instead.
        if (et1.getText().toString().trim().length() != 0 &&
                et2.getText().toString().trim().length() != 0 &&
                et3.getText().toString().trim().length() != 0 &&
                et4.getText().toString().trim().length() != 0) {

            // the server checks the code in both flows
            apiType = 0;
            checkInternet();

        } else
            showSnackbar(findViewById(R.id.line1), "Please enter OTP.");
    }

    /**
     * Runs after the server accepts the code in the "forgot" flow. finish removes this screen so
     * that back does not return to it.
     */
    void compareOtp() {
        showToast("Otp verified");

        startActivity(new Intent(mContext, ChangePassword.class)
                .putExtra("from", "verifyOtp")
                .putExtra("phone", phone_no));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the resend text acts. Clicks on loader and btn_retry also arrive here and are
        // ignored.
        if (view.getId() == R.id.tv_resend) {
            apiType = 1;
            checkInternet();
        }
    }

    @Override
    public void onItemClick(int position) {
        // position 9 is the delete key, position 11 the submit key
        if (position == 9) {
            // Delete clears the box holding the last digit and drops that digit from pin; for
            // example "482" clears et3 and becomes "48". An empty pin is left as it is.
            if (pin.trim().length() == 4) {
                et4.setText("");
                pin = pin.substring(0, 3);
            } else if (pin.trim().length() == 3) {
                et3.setText("");
                pin = pin.substring(0, 2);
            } else if (pin.trim().length() == 2) {
                et2.setText("");
                pin = pin.substring(0, 1);
            } else if (pin.trim().length() == 1) {
                et1.setText("");
                pin = "";
            }
            Log.e("value of pin in delete", "is :-" + pin.length());
        } else if (position == 11) {
            validate();
        } else {
            // A digit key appends digitData[position] and writes it into the box that matches the
            // new length; for example "12" plus position 4 gives "125", and et3 shows "5". Taps
            // after the fourth digit are ignored.
            if (pin.trim().length() < 4) {
                pin = pin + String.valueOf(digitData[position]);

                if (pin.trim().length() == 1)
                    et1.setText(String.valueOf(digitData[position]));
                else if (pin.trim().length() == 2)
                    et2.setText(String.valueOf(digitData[position]));
                else if (pin.trim().length() == 3)
                    et3.setText(String.valueOf(digitData[position]));
                else if (pin.trim().length() == 4)
                    et4.setText(String.valueOf(digitData[position]));

                Log.e("value of pin in add", "is :-" + pin.length());
            }
        }
    }


    /**
     * Without a connection only a snackbar appears, and apiType stays set for the next attempt.
     */
    void checkInternet() {
        if (checkInternetConnection())
            otpAction();
        else
            showSnackbar(findViewById(R.id.line1), "No internet connection");
    }

    void otpAction() {

        showLoader();

        // Verification sends id, the entered pin, the fixed "91" country code, the phone number,
        // the device id and the stored access token. A resend needs only the country code and the
        // phone number.
        if (apiType == 0)
            call = api.verifyOtpAPI(id, pin, "91", phone_no, "0", Common.DeviceId(mContext), sp.getAccessToken());
        else
            call = api.retryOtpAPI("91", phone_no);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only HTTP 200 is parsed: the body is read as a string and mapped to
                    // MainResponse. Any exception while reading or parsing goes to the catch block
                    // and its generic alert.
                    if (response.code() == 200) {
                        String s = response.body().string();
                        Gson gson = new Gson();
                        MainResponse m = gson.fromJson(s, MainResponse.class);

                        if (m.isResponseCode()) {

                            // An accepted verification in the "forgot" flow goes to the password
                            // change screen. Any other accepted verification stores the returned
                            // user and moves on. An accepted resend only logs.
                            if (apiType == 0 && from.equalsIgnoreCase("forgot"))
                                compareOtp();
                            else if (apiType == 0) {
                                String user_id = m.getUserdata().getId();
                                String email = m.getUserdata().getEmail();
                                String name = m.getUserdata().getName();
                                String image = m.getUserdata().getProfilePic();
                                String phoneNo = m.getUserdata().getPhone();
                                String country_code = m.getUserdata().getCountry_code();
                                // chat_status is true only when the server's call_enabled value is
                                // "1", ignoring case.
                                boolean chat_status = m.getUserdata().getCall_enabled().equalsIgnoreCase("1");
                                Log.e("profilePic at verify ", "" + image);

                                sp.saveUserData(user_id, name, email, image, phoneNo, country_code, true, chat_status);

                                checkSkipStatus();
                            } else
                                Log.e("otpReceived", "true");
                        } else {
                            // A rejected verification gets a fixed message, while a rejected
                            // resend shows the server's own message.
                            String msg = apiType == 0 ? "Otp not verified" : m.getMessageWhatHappen();
                            alertDialog(msg);
                        }
                    } else {
                        alertDialog("Server isn't responding. Please try after some time.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");
                }

                // Reached after every accepted, rejected or unparseable response, so the loader is
                // always hidden once onResponse ends.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows a generic alert and hides the loader; nothing is
                // retried.
                alertDialog("Something went wrong. Please try after some time.");
                hideLoader();
            }
        });
    }

    void checkSkipStatus() {
        // The intro flag makes AppIntro appear only after the first successful verification.
        // finishAffinity then closes this activity and those below it in the task, so back does
        // not return to earlier screens.
        if (sp.getIntro()) {
            startActivity(new Intent(mContext, Home.class));
        } else {
            startActivity(new Intent(mContext, AppIntro.class).putExtra("from", "intro"));
            sp.setIntro(true);
        }
        finishAffinity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means "otp" broadcasts are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiverRegistered)
            unregisterReceiver(receiver);
    }
}
