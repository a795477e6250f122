package app.post.mstoo.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.post.mstoo.R;
import app.post.mstoo.adapters.ChatAdapter;
import app.post.mstoo.models.ChatModel;
import app.post.mstoo.models.MainResponse;
import app.post.mstoo.models.PostsModel;
import app.post.mstoo.utils.Common;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*to chat with a user*/
public class ChatWindow extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    SimpleDraweeView img_profile;
    TextView tv_title;
    LinearLayout layout_data,layout_blocked;
    ListView lv_question, lv_chat;
    EditText edt_message;
    ImageView img_send, img_question;

    IntentFilter chatFilter,shareStatusFilter;
    BroadcastReceiver chatReceiver,shareStatusReceiver;

    Bundle extras;
    int listType = 1, type, locStatus, callStatus, shareType;
    PostsModel postDetails;
    ArrayList<ChatModel> chatList = new ArrayList<>();
    ChatAdapter chatAdapter;
    String message = "", dateTime = "";
    ChatModel chatDetail;
    String blocked = "", to_id = "";
    MenuItem mi_call, mi_loc, mi_loc_enable, mi_block, mi_report;
    View vToolbar;

    /**
     * apiType picks the request that chatApiActions builds and how onResponse reads it: 0 loads
     * the chat list, 1 sends a message, 2 toggles block, 3 reports, 4 updates the share status.
     * skipLoader set to 1 makes the next request run without the loader, and it is reset to 0 once
     * the response arrives.
     */
    int skipLoader = 0, apiType = 0, call_share_owner = 0,
            call_share_customer = 0;

    String[] ownerQuest = {"Yes, that's available.", "Sorry, occupied now.",
            "Should we finalize the deal?", "Let's fix a meeting."};
    String[] customerQuest = {"I am interested in it.", "Is it available?",
            "Let's finalise the deal.", "Can i visit you?"};


    @Override
    protected void onNewIntent(Intent intent) {
        // The window is reused for a new chat, so the previous chat's messages are cleared and the
        // post details, questions and toolbar are reloaded from the new intent.
        super.onNewIntent(intent);
        chatList = new ArrayList<>();
        lv_chat.setAdapter(null);
        getData(intent);
        setToolbar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Log.e("chat window", "chat window");
        // Order matters here. getData uses layout_blocked and lv_question, so the views must exist
        // first, and setToolbar reads postDetails, which getData fills.
        initialize();     /*Initialize the views*/
        getData(getIntent());  /*get data from previous activity*/
        setToolbar();      /*Set the toolbar*/
        implementListeners(); /*implement listeners*/
        // Registered once for the window's life, since FCMService leaves an open chat's messages
        // to them until onDestroy, which releases them.
        if (chatReceiver != null)
            registerReceiver(chatReceiver, chatFilter);
        if(shareStatusReceiver != null)
            registerReceiver(shareStatusReceiver,shareStatusFilter);
    }

    /*get data from previous activity*/
    void getData(Intent intent) {
        extras = intent.getExtras();
        if (extras != null) {
            listType = extras.getInt("listType", 1); //listType = 1 for owner and 2 for customer
            postDetails = (PostsModel) extras.getSerializable("postDetails");  /*get details of particular post*/
            blocked = postDetails.getBlocked();   /*get status of blocked user*/
            Log.e("Blocked--> ", "" + blocked);
            setQuestions(); //Set the owner or customer questions
            Log.e("listType", "" + listType);
            // A blocked value of "2" means not blocked, and only then is the chat list fetched.
            // Any other value shows the blocked layout and skips the fetch. When extras exist,
            // postDetails and its blocked value must be non-null.
            if (!blocked.equalsIgnoreCase("2")) {
                layout_blocked.setVisibility(View.VISIBLE); /*if particular user is blocked then blocked layouts shows visible here*/
            } else {
                apiType = 0; /*Hit Particular Chat List API*/
                checkInternet();  /*Hit API , If internet is available*/
            }
        }
    }

    /*Set the toolbar here*/
    void setToolbar() {
        vToolbar = findViewById(R.id.vtoolbar);
        toolbar = vToolbar.findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.toolbar_title); //set name
        img_profile = toolbar.findViewById(R.id.toolbar_pic); // set profile picture
        tv_title.setText(postDetails.getName());  //set name
        Common.setCircularImageView(img_profile, postDetails.getProfile_pic());  //set profile picture
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This flag and the chat name stay set until onDestroy clears them.
        sp.setChatScreen(true); /*to check if Chat window is visible or not*/
        sp.setChatName(postDetails.getName());
    }

    /*Initialize the views*/
    void initialize() {
        loader = findViewById(R.id.loader);
        layout_blocked=findViewById(R.id.layout_blocked);
        layout_data = findViewById(R.id.no_data);
        lv_chat = findViewById(R.id.lv_chat);
        lv_question = findViewById(R.id.lv_question);
        edt_message = findViewById(R.id.edt_message);
        img_send = findViewById(R.id.img_send);
        img_question = findViewById(R.id.img_question);
        lv_question.setEnabled(false);
        chatFilter = new IntentFilter();
        chatFilter.addAction("notification_chat");

        shareStatusFilter = new IntentFilter();
        shareStatusFilter.addAction("shareStatus");

        /*this receiver gets called if any new chat message is received*/
        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("broadCast Received", "chatWindow for chatList");
                apiType = 0;
                // This refresh is triggered in the background, so setting skipLoader to 1 keeps
                // the loader hidden for it.
                skipLoader = 1;
                checkInternet();  /*Hit Api to get Chat list*/
            }
        };

        /*this broadCastReceiver will get called when the location sharing status is updated,
        * so that the menu gets refreshed*/
        shareStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("broadCast Received", "chatWindow for shareStatus");
                // The status arrives as a string extra, and a missing or non-numeric value throws
                // here.
                locStatus = Integer.parseInt(intent.getStringExtra("locStatus"));
                showToast("Your location sharing status has been updated.");
                setMenuItemsView();
            }
        };
    }

    /*implement listeners*/
    void implementListeners() {
        loader.setOnClickListener(this);
        img_send.setOnClickListener(this);
        img_question.setOnClickListener(this);
        lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showHideQuestions();
                message = lv_question.getItemAtPosition(position).toString(); /*Get the Question from the list*/
                apiType = 1;  /*Hit api to send the Question as a message*/
                checkInternet();
            }
        });
        lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(); //hide the Keypad
                if (lv_question.getVisibility() == View.VISIBLE) //Hide the Question list
                    showHideQuestions();
            }
        });

        edt_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send icon turns green whenever the box holds any character.
                img_send.setImageResource(charSequence.length() > 0 ?
                        R.drawable.ic_send_green : R.drawable.ic_send);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /*Set the owner or customer questions*/
    void setQuestions() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChatWindow.this,
                android.R.layout.simple_list_item_1, listType == 1 ? ownerQuest : customerQuest);
        lv_question.setAdapter(adapter);
    }

    /*Check Internet connection*/
    void checkInternet() {
        if (checkInternetConnection()) //if internet is available
            chatApiActions();
        else
            showSnackbar(findViewById(R.id.main), "No internet connection"); //if no internet available
    }

    /*validate the message before sending*/
    void validate() {
        // The text is trimmed, so input made only of whitespace is checked as an empty string.
        message = edt_message.getText().toString().trim();
        if (!Common.ValidateEditText(message)) //if message is empty
            showSnackbar(findViewById(R.id.main), "Please type message.");
        else {
            apiType = 1; //its call is for sending message to the user
            checkInternet();
        }
    }

    /*Hit Chat Functionality API*/
    void chatApiActions() {
        if (skipLoader == 0)      //show loader
            showLoader();

        /*get particular chat list between two users*/
        if (apiType == 0)
            call = api.particularChatListAPI(sp.getUserId(), postDetails.getUser_id(), postDetails.getId());

            /*Send a message to a particular user*/
        else if (apiType == 1)
            call = api.sendMessageAPI(sp.getUserId(), postDetails.getUser_id(),
                    postDetails.getId(), message);

            /*Block/Unblock a user from both sides*/
        else if (apiType == 2) {
            // The request asks for the opposite of the block flag: "1" becomes "2", and "2" or any
            // other value becomes "1". The flag itself changes only once the server accepts it.
            call = api.blockUserAPI(sp.getUserId(), postDetails.getUser_id(), blocked.equalsIgnoreCase("1") ? "2" : "1");
        }

        /*Report a user*/
        else if (apiType == 3)
            call = api.reportUserAPI(sp.getUserId(), postDetails.getUser_id());

            /*When user shares location with a particular user*/
        else if (apiType == 4) {
            String to = postDetails.getPost_creator_id().equalsIgnoreCase(sp.getUserId()) ?
                    postDetails.getUser_id() : sp.getUserId();
            // The status is flipped only now that the user has confirmed. A status of 2 becomes 1,
            // and 1 or anything else becomes 2.
            locStatus = locStatus == 2 ? 1 : 2; /*update the location enabled status with opposite one*/
            // call is assigned only when type is 1. locationEnable always sets type to 1 before
            // reaching this, and the confirm dialog is the only path that runs apiType 4.
            if (type == 1) call = api.updateShareStatusAPI(postDetails.getId(),
                    postDetails.getPost_creator_id(), to, "", "", "" + locStatus, "" + type);
        }

        call.enqueue(new Callback<ResponseBody>() {
            // This request's own type: a new chat broadcast may set apiType for its reload before
            // this answer arrives.
            final int apiType = ChatWindow.this.apiType;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // A null body or unparsable JSON throws and ends up in the generic error
                        // dialog below.
                        MainResponse mainResponse = new Gson().fromJson(response.body().string(), MainResponse.class);
                        if (mainResponse.isResponseCode()) { //if Api is successfull

                            if (apiType == 0) {
                                /*show messages between two users(listType=1 for owner and listType=2 for customer)*/
                                img_send.setImageResource(R.drawable.ic_send); //image send is now send icon
                                chatList = mainResponse.getParticularChatResponse();  //get all the messages between two users
                                dateTime = mainResponse.getDateTime();
                                call_share_customer=mainResponse.getCall_share_customer();
                                call_share_owner=mainResponse.getCall_share_owner();
                                locStatus=mainResponse.getLoc_status();
                                // Menu items are assigned only in onCreateOptionsMenu, and
                                // setMenuItemsView dereferences them. The delay gives the menu
                                // time to be created after the first chat-list load.
                                setMenuWithDelay();
                                setOrNotifyAdapter(0); //show messages between two users
                            } else if (apiType == 1) {
                                chatDetail = mainResponse.getChatResponse(); //get a particular chat details
                                setOrNotifyAdapter(1); //Add this chat in the list
                            } else if (apiType == 2) {
                                showToast(mainResponse.getMessageWhatHappen());
                                blocked = blocked.equalsIgnoreCase("1") ? "2" : "1";
                                // blocked now holds the new value, so "2" means the user was just
                                // unblocked and the chat is reloaded in place. Blocking returns
                                // the result and closes the window instead.
                                if (blocked.equalsIgnoreCase("2")) {
                                    unblockAndReset(); //Unblock the particular and reset
                                } else
                                    setIntent();
                            } else if (apiType == 3) {
                                showToast(mainResponse.getMessageWhatHappen()); //It will be a successfull report message
                                setIntent();
                            } else if (apiType == 4) {
                                showToast(mainResponse.getMessageWhatHappen());//Show success message of location enable/disable
                                setMenuItemsView();
                            }
                        } else { //Else Api is not successfull
                            if (apiType == 0)
                                Log.e("sendMessage", mainResponse.getMessageWhatHappen());
                            else if (apiType == 1)
                                showSnackbar(findViewById(R.id.main), mainResponse.getMessageWhatHappen()); //Show a problem
                            else if (apiType == 2 || apiType == 3)
                                showSnackbar(findViewById(R.id.main), mainResponse.getMessageWhatHappen()); //Show a problem
                            else if (apiType == 4) { //If location enable was not success
                                // chatApiActions flipped locStatus before the request was sent, so
                                // a rejected request flips it back between 1 and 2. shareType is 2
                                // on that path, so the call-share branch above does not run for
                                // it.
                                if (shareType == 1) {

                                    if(type == 2){
                                        call_share_owner= call_share_owner != 2 ? 2 : 1;
                                        callStatus=call_share_owner;
                                    }else {
                                        call_share_customer= call_share_customer != 2 ? 2 : 1;
                                        callStatus=call_share_customer;
                                    }

                                } else
                                    locStatus = locStatus != 2 ? 2 : 1;
                                showSnackbar(findViewById(R.id.main), mainResponse.getMessageWhatHappen());
                            }
                        }
                    } else //Api failed response
                        alertDialog("Server isn't responding. Please try after some time.");
                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog("Something went wrong. Please try after some time.");  //Something went wrong
                }
                // A silent refresh (skipLoader 1) never showed the loader, so it is not hidden
                // here.
                if (skipLoader == 0)  //hide loader
                    hideLoader();
                skipLoader = 0;//hide loader
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (apiType == 4) locStatus = locStatus != 2 ? 2 : 1; // not sent: flip it back
                skipLoader = 0;
                hideLoader();
            }
        });
    }

    /*Show/hide the questions list*/
    void showHideQuestions() {
        if (lv_question.getVisibility() == View.VISIBLE) {
            slideDown(lv_question);
            // The view is set to GONE right after the slide-out starts, and the list is disabled
            // so hidden rows take no taps.
            lv_question.setVisibility(View.GONE);
            img_question.setImageResource(R.drawable.ic_arrow_up);
            lv_question.setEnabled(false);
        } else {
            slideUp(lv_question);
            img_question.setImageResource(R.drawable.ic_arrow_down);
            lv_question.setEnabled(true);
        }
    }

    /*show messages between two users(listType=1 for owner and listType=2 for customer) When type is 0*/
    /*Add this chat in the list When type is 1*/
    void setOrNotifyAdapter(int type) {
        // A type-0 load with a null or empty list leaves the current adapter untouched. The
        // blocked layout is hidden in every case.
        if (type == 0 && (chatList != null && chatList.size() > 0)) { /*show messages between two users*/
            chatAdapter = new ChatAdapter(chatList, dateTime, mContext);
            lv_chat.setAdapter(chatAdapter);

        } else if (type == 1) {  /*Add this chat in the list*/
            if (chatList == null)
                chatList = new ArrayList<>();
            chatList.add(chatDetail);
            edt_message.setText("");

            // The first message in a new chat gets a fresh adapter. Later messages only notify the
            // existing one.
            if (chatList.size() == 1) {
                chatAdapter = new ChatAdapter(chatList, dateTime, mContext);
                lv_chat.setAdapter(chatAdapter);

            } else {
                if (chatAdapter != null)
                    chatAdapter.notifyDataSetChanged();
            }
        }

        layout_blocked.setVisibility(View.GONE);
    }

    /*Call a perticular user*/
    void callUser()
    {
        if(postDetails.getCall_enabled()!=null && postDetails.getCall_enabled().equalsIgnoreCase("1")) { /*If phone number sharing is allowed*/
            // The "+91" prefix is added to the stored phone number before opening the dialer.
            // Dialing is allowed only when call_enabled is "1".
            String phone = "+91" + postDetails.getPhone();
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
        }
        else
            showToast("Phone Number sharing not allowed by this user"); /*If phone number sharing is not allowed*/
    }

    /*Unblock the paricular user after unblock is successfull and reset details*/
    void unblockAndReset(){
        setMenuItemsView();    /*Set the menu items view*/
        apiType=0;     /*Hit Particular Chat List API*/
        checkInternet();
    }

    /*pass data back to the calling activity and finish*/
    void setIntent() {
        Intent intent = new Intent();
        intent.putExtra("listType", listType);//listType = 1 for owner and 2 for customer
        intent.putExtra("action", 2); //for chat option selected
        intent.putExtra("callStatus", callStatus); //call share status
        intent.putExtra("locStatus", locStatus); //location share status
        setResult(RESULT_OK, intent);
        finish();
    }

    /*With a delay of 300 miliseconds, setMenuItemsView() will get called*/
    void setMenuWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuItemsView(); //Sets menu as per owner or customer list type
            }
        }, 300);
    }

    /*Sets menu as per owner or customer list type*/
    void setMenuItemsView() {
        Log.e("setMenuItemsView", "setMenuItemsView");
        // Owners (listType 1) get the location enable/disable item. Customers never see it. Live
        // location and Report appear only while the chat is not blocked (blocked "2").
        if (listType == 1) {
            mi_loc.setVisible(locStatus == 1 && blocked.equalsIgnoreCase("2"));
            mi_loc.setVisible(locStatus == 1 && blocked.equalsIgnoreCase("2"));
            mi_report.setVisible(blocked.equalsIgnoreCase("2"));
            mi_block.setVisible(true);
            mi_block.setTitle(blocked.equalsIgnoreCase("2") ? "Block" : "Unblock");
            mi_loc_enable.setVisible(true);
            mi_loc_enable.setTitle(locStatus == 1 ? "Location Disable" : "Location Enable");

        } else { //customer list type
            mi_report.setVisible(blocked.equalsIgnoreCase("2"));
            mi_loc.setVisible(locStatus == 1 && blocked.equalsIgnoreCase("2"));
            mi_block.setVisible(true);
            mi_block.setTitle(blocked.equalsIgnoreCase("2") ? "Block" : "Unblock");
            mi_loc_enable.setVisible(false);
        }
    }

    @Override
    public void onClick(View view) {
        Log.e("view  ", "" + view);
        switch (view.getId()) {
            case R.id.img_send:
                validate(); //Validate and send the message
                break;

            //show the question list if hidden and hide the question list if not visible
            case R.id.img_question:
                hideKeyboard();
                showHideQuestions(); //show or hide the question list
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e("onCreateOptionsMenu", "onCreateOptionsMenus");
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        mi_call = menu.findItem(R.id.mi_call);
        mi_loc = menu.findItem(R.id.mi_loc);
        mi_loc_enable = menu.findItem(R.id.mi_loc_enable);
        mi_block = menu.findItem(R.id.mi_block);
        mi_report = menu.findItem(R.id.mi_report);

        // This shows Unblock at creation time when the chat is blocked and the post's user id
        // matches the current user. Afterwards setMenuItemsView controls the menu items.
        if(blocked.equalsIgnoreCase("1") && postDetails.getUser_id().equalsIgnoreCase(sp.getUserId()))  {
            mi_block.setVisible(true);
            mi_block.setTitle("Unblock");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed(); //back was pressed, go back
                return true;

            case R.id.mi_call:
                callUser(); //call a particular useer
                return true;

            case R.id.mi_loc:
                startActivity(new Intent(mContext, PostLocation.class).putExtra("postDetails", postDetails));//show live location of a user
                return true;

            case R.id.mi_loc_enable:
                locationEnable(); //Enable or disable location sharing
                return true;

            case R.id.mi_block:
                apiType = 2; // block/unblock a user
                dialogConfirm();
                return true;

            case R.id.mi_report:
                apiType = 3; //report a user
                dialogConfirm();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /*Enable or disable location sharing*/
    void locationEnable(){
        shareType = 2;  //2 for location enable or disable
        type = 1;

        apiType = 4;    /*location enable or disable call*/
        dialogConfirm();
    }

    /*show dialogs as per the action selected*/
    void dialogConfirm() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView tv_message = dialog.findViewById(R.id.tv_message);
        // This text reads the location status before its flip: locStatus 2 asks to share the
        // location, and any other value asks to hide it.
        if (apiType == 4)
            tv_message.setText("Do you want to " +
                    (shareType == 1 && callStatus == 1 ?
                            "share call with" : shareType == 1 && callStatus == 2 ?
                            "hide call from" : shareType == 2 && locStatus == 2 ? "share location with" :
                            shareType == 2 ? "hide location from" : " ") + " this user?");
        else
            tv_message.setText(apiType == 2 ? "Do you want to "
                    + (blocked.equalsIgnoreCase("2") ? "block" : "unblock") +
                    " this user?" : "Do you want to report this user?");

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the dialog stays open so the user can retry.
                if (checkInternetConnection()) {
                    dialog.dismiss();
                    checkInternet();
                } else
                    Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatReceiver != null)
            unregisterReceiver(chatReceiver);
        if(shareStatusReceiver != null)
            unregisterReceiver(shareStatusReceiver);
        sp.setChatScreen(false); /*to check if Chat window is open or not*/
        sp.setChatName("");
    }

    @Override
    public void onBackPressed() {
        // Closing always goes through setIntent, so the caller receives RESULT_OK with the current
        // statuses.
        setIntent(); //sets intent and fill data and finish the window
    }

    //To animate view slide in from bottom
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        // The view starts one full height below its place and slides up to it. setFillAfter keeps
        // the end position after the 500 ms run.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                view.getHeight(),  // fromYDelta
                0);                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    // To animate view slide out from top to bottom
    public void slideDown(View view) {
        // The view slides from its place down by its own height over 500 ms and keeps that
        // position.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,                 // fromYDelta
                view.getHeight()); // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }
}
