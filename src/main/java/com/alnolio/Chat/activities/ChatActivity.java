/*
 * Runs one chat conversation: it resolves which chat the intent names, hands the local Realm
 * message list and the group's Firebase chat node to ChatMessageAdapter, and sends text, image and
 * video messages to that node. The chat id chosen in checkChatType (tempGroupId) is shared by the
 * Realm lookups, the Firebase reference and the remote functions called through LamdbaHandler, so
 * it must be set before any of them run. Sending pushes the message, updates the local recent
 * entry for member-list chats and resets its unread counter. Banners are fetched from Parse into
 * static lists, and static fields let notifyAdapter scroll and refresh the list.
 */
package com.alnolio.Chat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import com.alnolio.AWS.LamdbaHandler;
import com.alnolio.Chat.adapters.ChatMessageAdapter;
import com.alnolio.Chat.adapters.FirebaseBaseAdapter;
import com.alnolio.Chat.models.ChatMessage;
import com.alnolio.Chat.models.Recent;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.R;
import com.alnolio.RealmDataBase.RealmHandler;
import com.alnolio.RealmDataBase.models.RealmChat;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.alnolio.utils.Constants;
import com.alnolio.utils.DateTimeUtils;
import com.alnolio.utils.JesbeeSaveCallback;
import com.alnolio.utils.ParseUtils;
import com.alnolio.utils.Utils;
import com.firebase.client.Firebase;
import com.firebase.client.Query;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.jesbee.emojicons.EmojiconEditText;
import pt.jesbee.emojicons.EmojiconGridView;
import pt.jesbee.emojicons.EmojiconsPopup;
import pt.jesbee.emojicons.emoji.Emojicon;

public class ChatActivity extends BaseActivity {


    //UI components
    @Bind(R.id.root_view)
    View rootView;
    @Bind(R.id.input_msg)
    EmojiconEditText inputMsgView;
    @Bind(R.id.emoji_btn)
    ImageView emojiImageView;
    @Bind(R.id.input_msg_button)
    ImageView inputMsgButton;
    @Bind(R.id.add_image_button)
    ImageView addImageButton;

    /**
     * Shared statics: notifyAdapter is static and reaches the list view and adapter through these,
     * so they hold the values of the most recently created chat screen.
     */
    public static RealmList<RealmChat> realmListChat;
    public static Realm mRealm;
    public static RecyclerView conversationView;
    private static ParseUser currentUser;
    private static Query firebaseChatQuery;
    private static Firebase firebaseMessagesChat;
    private static Firebase newfirebaseChat;

    public static Context chatContext;
    /**
     * Reset to false at creation and set to true on each send attempt; this class never reads it.
     */
    public static boolean showAdBoolean = false;
    /**
     * Banner objects and their image URLs, filled by getAds in matching order; this class only
     * appends to them.
     */
    public static final List<String> urlAddList = new ArrayList<>();
    public static List<ParseObject> bannersObject = new ArrayList<>();

    /**
     * Either the ordered id built from the member array or the single id string from the intent;
     * clearRecentConversation acts only when it is not empty.
     */
    private static String mRecentGroupId = "";
    String chatGroupId;
    /**
     * Id of the chat node in use: chatgroupid for chats with more than two members, otherwise
     * mRecentGroupId. Firebase paths, Realm lookups and remote calls all key on it.
     */
    public static String tempGroupId;
    /**
     * Local recent entry for this chat, or null when there is none; a non-null value is what
     * enables the unread-counter resets.
     */
    private RealmRecent realmExistChat;
    String realmRecentRecentKey;
    private String[] mRecentGroupIdArray;
    static ChatMessageAdapter adapter = null;
    SwipeRefreshLayout mSwipeRefrsesh;
    String otherUserName;
    String groupName;
    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Request codes matched in onActivityResult to choose the camera or the gallery path.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int SELECT_FILE = 3;

    @Override
    protected int getLayout() {
        return R.layout.activity_chat;
    }


    /**
     * Order matters here. currentUser must be set before checkChatType, because getOtherUserName
     * reads it. checkChatType fills mRecentGroupIdArray and tempGroupId, which realmInit,
     * getRecipientName and firebaseInit read. groupName must be read before getRecipientName uses
     * it.
     */
    @Override
    protected void onCreateFinished(Bundle savedInstanceState) {

        setupEmoji();
        drawingLayout();
        currentUser = ParseUser.getCurrentUser();
        chatContext = this;
        checkChatType();
        realmInit();

        groupName = getIntent().getStringExtra("groupName");

        getRecipientName();
        firebaseInit();

        if (isNetworkConnected()) {
            getAds();
        }
        showAdBoolean = false;
        refreshing();


    }

    private void drawingLayout() {

        // Items stack from the top and may vary in size; the adapter is attached later in
        // setupFirebaseAdapter.
        conversationView = (RecyclerView) findViewById(R.id.conversation_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
        conversationView.setLayoutManager(mLayoutManager);
        conversationView.setHasFixedSize(false);

    }

    private void firebaseInit() {

        // Only member-list chats get a remote recent created, and createRecentLambda itself acts
        // only for two members.
        if (mRecentGroupIdArray != null) {

            createRecentLambda();

        }
        FirebaseBaseAdapter.isMainScreen = false;
        setupFirebaseChat();
        setupSendEventsHandler();
    }


    private void realmInit() {
        // The default Realm instance opened here is kept in the static mRealm and used for the
        // later local lookups and writes in this class.
        mRealm = Realm.getDefaultInstance();
        realmExistChat = RealmHandler.checkIfRecentExists(mRealm, tempGroupId);
        realmRecentRecentKey = RealmHandler.getRealmRecentRecentKey(mRealm, tempGroupId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back arrow also sets FirebaseBaseAdapter.isMainScreen to true before finishing.
        ImageView backArrow = (ImageView) findViewById(R.id.backArrowChatId);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseBaseAdapter.isMainScreen = true;
                MainMenuActivity.isBackPressed = false;
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // newfirebaseChat still points at the base chat node set in setupFirebaseChat, since
        // sending only reassigns firebaseMessagesChat, so the listener held by FirebaseBaseAdapter
        // is removed from that node.
        newfirebaseChat.removeEventListener(FirebaseBaseAdapter.chatEventListener);
    }


    @Override
    public void onBackPressed() {
        // System back only clears MainMenuActivity.isBackPressed and finishes; unlike the back
        // arrow it leaves FirebaseBaseAdapter.isMainScreen as it is.
        MainMenuActivity.isBackPressed = false;
        finish();
    }

    private void setupFirebaseChat() {
        // Both references start at the group's chat node; firebaseMessagesChat is reassigned on
        // each send while newfirebaseChat is left alone for onDestroy.
        newfirebaseChat = firebaseMessagesChat = new Firebase(Constants.FIREBASE_URL).child(Constants.Chat.NODE).child(tempGroupId);
        setupFirebaseAdapter();
    }

    private Query queryChatConvesation() {
        Firebase firebaseChatRef = new Firebase(Constants.FIREBASE_URL).child(Constants.Chat.NODE).child(tempGroupId);
        firebaseChatRef.limitToLast(5);
        return firebaseChatRef;
    }

    private void setupFirebaseAdapter() {

        firebaseChatQuery = queryChatConvesation();


        // Constructed on the chat query and not stored; ChatMessageAdapter below is the adapter
        // the list shows, so these view callbacks are empty.
        new FirebaseBaseAdapter(firebaseChatQuery, ChatMessage.class, getApplicationContext()) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

        };


        // Messages for this chat are read from Realm and handed to the adapter together with the
        // current user's id and the chat reference.
        realmListChat = RealmHandler.getRealmChat(mRealm, tempGroupId);

        // The adapter receives the reference held at this moment, the base chat node; later
        // reassignments of the field in pushChatMessageAndUpdateRecent do not change what the
        // adapter holds.
        adapter = new ChatMessageAdapter(currentUser.getObjectId(), firebaseMessagesChat, this, realmListChat);


        // To notify when to scroll for the last chat
        conversationView.setAdapter(adapter);
        conversationView.smoothScrollToPosition(adapter.getItemCount());

        // Opening the chat clears its unread state locally and remotely when a local recent
        // exists.
        clearRecentConversation();
    }

    private void setupSendEventsHandler() {

        inputMsgView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL with a key-down event is the Enter key; returning true consumes every
                // editor action, so the field never handles one itself.
                if (actionId == EditorInfo.IME_NULL
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    showAdBoolean = true;
                    sendMessage();
                }
                return true;
            }
        });


        inputMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdBoolean = true;
                sendMessage();

            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });


    }

    private void sendMessage() {
        // Empty input is not sent, but the unread-counter reset below still runs.
        if (!TextUtils.isEmpty(inputMsgView.getText())) {
            ChatMessage chatMessage = ChatMessage.from(currentUser.getObjectId()).withText(inputMsgView.getText().toString());
            if (mRecentGroupIdArray != null) {
                // The remote message function is called only for member-list chats; the Firebase
                // push in checkIfExistsChat happens for both kinds.
                messageLambda(inputMsgView.getText().toString());
            }
            checkIfExistsChat(mRecentGroupIdArray, chatMessage);
            inputMsgView.setText("");
        } else {
            Log.w(TAG, "not sending an empty message");
        }
        // Sending marks the chat read locally whenever a local recent exists, whether or not any
        // text went out.
        if (realmExistChat != null) {
            clearRealmConversation();
        }

    }

    private void checkChatType() {


        // The same extra key groupid carries either an array of member ids or a single id string;
        // the array read gives null when it holds a string.
        chatGroupId = getIntent().getStringExtra("chatgroupid");
        mRecentGroupIdArray = getIntent().getStringArrayExtra("groupid");


        if (mRecentGroupIdArray != null) {

            // Fills otherUserName only when the background query returns, so it can still be null
            // just after creation.
            getOtherUserName(mRecentGroupIdArray);
            mRecentGroupId = Utils.orderGroupId(mRecentGroupIdArray);
        } else {


            mRecentGroupId = getIntent().getStringExtra("groupid");

        }

        // Example: members [a, b] use the ordered id, members [a, b, c] use chatgroupid, and a
        // single id string is used as it is.
        if (mRecentGroupIdArray != null) {

            if (mRecentGroupIdArray.length > 2 && mRecentGroupIdArray != null) {

                tempGroupId = chatGroupId;
            } else {
                tempGroupId = mRecentGroupId;

            }
        } else {
            tempGroupId = mRecentGroupId;

        }

    }

    /**
     * Takes the member at index 1 when index 0 is the current user, else index 0, so both [me, x]
     * and [x, me] give x; the comparison ignores case. The name prefers fullname and falls back to
     * username, while no match or an error only logs.
     */
    private void getOtherUserName(String[] idarray) {

        String otherId;

        if (idarray[0].equalsIgnoreCase(currentUser.getObjectId())) {

            otherId = idarray[1];

        } else {
            otherId = idarray[0];
        }

        ParseQuery<ParseObject> queryUser = ParseQuery.getQuery("_User");
        queryUser.whereEqualTo("objectId", otherId);
        queryUser.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {


                    if (list.size() > 0) {

                        if (list.get(0).get("fullname") != null) {
                           otherUserName = (String) list.get(0).get("fullname");

                        } else {
                           otherUserName = (String) list.get(0).get("username");
                        }

                    } else {
                        Log.d(TAG, "Nao apanhou objectos _user");
                    }
                } else {
                    Log.d(TAG, "Nao apanhou objectos _user " + e);

                }

            }


        });


    }


    /**
     * With a location, fetches banners whose IdCompany is a Company within 50 km of the user's
     * point and falls back to every banner when none match; without one, fetches all banners. Each
     * result adds the object and its imageFile URL to the static lists.
     */
    private void getAds() {

        // Local and empty at the start, so index i in each loop below lines up with result i; the
        // fallback query can reuse it because the empty first result added nothing.
        final List<ParseFile> parseFileAddList = new ArrayList<>();
        final ParseGeoPoint mygeoloc = (ParseGeoPoint) currentUser.get("location");


        if (mygeoloc != null) {

            ParseQuery<ParseObject> companyadsLocation = ParseQuery.getQuery("Company");
            companyadsLocation.whereWithinKilometers("location", mygeoloc, 50);

            ParseQuery<ParseObject> queryadds = ParseQuery.getQuery("Banners");

            queryadds.whereMatchesQuery("IdCompany", companyadsLocation);
            queryadds.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {

                        //Vai procurar anuncios globais

                        if (list.size() == 0) {

                            ParseQuery<ParseObject> queryadds = ParseQuery.getQuery("Banners");

                            queryadds.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> list, ParseException e) {
                                    if (e == null) {

                                        for (int i = 0; i < list.size(); i++) {
                                            bannersObject.add(list.get(i));
                                            parseFileAddList.add((ParseFile) list.get(i).get("imageFile"));
                                            //Adds addlist of Urls
                                            urlAddList.add(parseFileAddList.get(i).getUrl());
                                        }
                                    }


                                }
                            });

                        } else {

                            for (int i = 0; i < list.size(); i++) {

                                bannersObject.add(list.get(i));
                                parseFileAddList.add((ParseFile) list.get(i).get("imageFile"));
                                // Adds addlist of URL's
                                urlAddList.add(parseFileAddList.get(i).getUrl());

                            }
                        }


                    } else {
                        Log.d("query", "error banners with location  = " + e);
                    }
                }
            });


        } else {
            ParseQuery<ParseObject> queryadds = ParseQuery.getQuery("Banners");
            queryadds.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {

                        for (int i = 0; i < list.size(); i++) {

                            bannersObject.add(list.get(i));
                            parseFileAddList.add((ParseFile) list.get(i).get("imageFile"));
                            // Adds addlist of URL's
                            urlAddList.add(parseFileAddList.get(i).getUrl());


                        }
                    } else {
                        Log.d("query", "error banners no location  = " + e);


                    }
                }
            });


        }

    }

    /**
     * For member-list chats a Recent is built from the chat id, the other user's name and the
     * member array, with the message text as its last message; single-id chats push the message
     * without a recent.
     */
    private void checkIfExistsChat(String[] groupId, final ChatMessage msg) {


        if (mRecentGroupIdArray != null) {

            Recent recentConversation = Recent.between(tempGroupId, otherUserName, groupId);
            recentConversation.setLastMessage(msg.getText());
            pushChatMessageAndUpdateRecent(msg, recentConversation);

        } else {

            pushChatMessageAndUpdateRecent(msg, null);

        }

    }


    /**
     * The title is filled in for two-member chats. A member-list group keeps the layout's text,
     * and a group-id chat with a groupName shows that name.
     */
    public void getRecipientName() {


        final TextView titleChat = (TextView) findViewById(R.id.chatRecipientNameId);

        if (mRecentGroupIdArray != null) {


            // Only for two or fewer members: the other member is picked as in getOtherUserName and
            // queried, but the title uses otherUserName when already set and the queried fullname
            // otherwise, blank when that is missing.
            if (mRecentGroupIdArray.length <= 2) {

                String actualObjectId;


                if (mRecentGroupIdArray[0].equalsIgnoreCase(currentUser.getObjectId())) {
                    actualObjectId = mRecentGroupIdArray[1];
                } else {
                    actualObjectId = mRecentGroupIdArray[0];
                }


                ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("_User");
                userQuery.whereEqualTo("objectId", actualObjectId);
                userQuery.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null) {

                            if (otherUserName != null) {
                                titleChat.setText(otherUserName);
                            } else {


                                if (list.get(0).get("fullname") != null) {
                                    titleChat.setText(list.get(0).get("fullname").toString());
                                } else {
                                    titleChat.setText("");
                                }
                            }
                        } else {
                            Log.d(TAG, "error banners no location  = " + e);

                        }

                    }

                });


            }
        } else {

            if (groupName != null) {

                titleChat.setText(groupName);


            }
        }


    }


    private void pushChatMessageAndUpdateRecent(final ChatMessage msg, Recent recentConversation) {


        // Member-list chats write under the recent's group id, the others under tempGroupId.
        if (mRecentGroupIdArray != null) {

            firebaseMessagesChat = new Firebase(Constants.FIREBASE_URL).child(Constants.Chat.NODE).child(recentConversation.getGroupId());
        } else {

            firebaseMessagesChat = new Firebase(Constants.FIREBASE_URL).child(Constants.Chat.NODE).child(tempGroupId);

        }


        // push creates a child with a generated key, which is stored in the message before
        // setValue, so the saved message carries its own key. The field now points at that child,
        // which is why the base path is rebuilt above on every send.
        firebaseMessagesChat = firebaseMessagesChat.push();
        msg.setKey(firebaseMessagesChat.getKey());
        firebaseMessagesChat.setValue(msg);

        if (mRecentGroupIdArray != null) {

            // When a local recent exists, its recent id is copied so the Recent passed to
            // updateRealmRecentDB carries that id.
            realmExistChat = RealmHandler.checkIfRecentExists(mRealm, recentConversation.getGroupId());
            if (realmExistChat != null) {
                recentConversation.setRecentId(realmExistChat.getRecentId());
            }
            recentConversation.updateWith(msg);
            FirebaseBaseAdapter.updateRealmRecentDB(recentConversation);


        }

    }


    /**
     * Only two-member chats are created remotely, invoking the function once per member with owner
     * and other swapped. Example: members [x, me] give owner me and other x; the first call passes
     * x first, the second me. Both share the chat id, the full member list, the current time, type
     * private, the sender's fullname and an empty last message.
     */
    private void createRecentLambda() {


        String recentId = tempGroupId;
        String type = "private";
        String updatedAt = DateTimeUtils.formatDateTime(GregorianCalendar.getInstance().getTime());

        List<String> membersToPush = new ArrayList<>();

        for (int i = 0; i < mRecentGroupIdArray.length; i++) {
            membersToPush.add(mRecentGroupIdArray[i]);
        }

        String lastMessage = "";

        if (mRecentGroupIdArray.length <= 2) {

            String functionName = "createRecentConversation";

            String myname = (String) ParseUser.getCurrentUser().get("fullname");

            String membersIdtoPushOwner;
            String membersIdtoPushOther;


            if (mRecentGroupIdArray[0].equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                membersIdtoPushOwner = mRecentGroupIdArray[0];
                membersIdtoPushOther = mRecentGroupIdArray[1];

            } else {
                membersIdtoPushOwner = mRecentGroupIdArray[1];
                membersIdtoPushOther = mRecentGroupIdArray[0];

            }


            LamdbaHandler.invokeCreateRecent(this, functionName, membersIdtoPushOther, recentId, membersToPush, updatedAt, membersIdtoPushOwner, type, myname, lastMessage);
            LamdbaHandler.invokeCreateRecent(this, functionName, membersIdtoPushOwner, recentId, membersToPush, updatedAt, membersIdtoPushOther, type, myname, lastMessage);
        }


    }

    /**
     * Up to two members, the recent id is the ordered member id and the notification text is the
     * sender's fullname with a colon; larger groups use tempGroupId and add groupName. The other
     * id is index 1 when index 0 is the sender, else index 0, so a group passes just one such id.
     */
    private void messageLambda(String inputMsg) {

        String membersIdtoPushOwner = ParseUser.getCurrentUser().getObjectId();
        String membersIdtoPushOther;
        String recentId;
        String updatedAt = DateTimeUtils.formatDateTime(GregorianCalendar.getInstance().getTime());
        int updatedType = 1;
        String FUNCTIONNAME = "sendMessageV2";
        String notificationMsg;
        String myname = (String) currentUser.get("fullname");

        if (mRecentGroupIdArray.length <= 2) {

            notificationMsg = myname + ": ";

            recentId = Utils.orderGroupId(mRecentGroupIdArray);


        } else {

            notificationMsg = myname + " no grupo " + groupName + ": ";

            recentId = tempGroupId;

        }


        if (mRecentGroupIdArray[0].equalsIgnoreCase(membersIdtoPushOwner)) {
            membersIdtoPushOther = mRecentGroupIdArray[1];

        } else {
            membersIdtoPushOther = mRecentGroupIdArray[0];

        }


        LamdbaHandler.invokeUpdateMessage(getApplicationContext(), FUNCTIONNAME, membersIdtoPushOther, membersIdtoPushOwner, updatedAt, updatedType, recentId, inputMsg, notificationMsg);

    }


    /**
     * True when the system reports an active network; null means none.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Works on conversationView and adapter from the last created chat screen; refreshing true
     * scrolls to position 0, false scrolls toward the end, and the whole list is then redrawn.
     */
    public static void notifyAdapter(boolean refreshing) {

        if (!refreshing) {

            conversationView.smoothScrollToPosition(adapter.getItemCount());
        } else {

            conversationView.smoothScrollToPosition(0);

        }
        adapter.notifyDataSetChanged();
    }


    private void clearRecentConversation() {

        // Acts only when there is a chat id and a local recent: zeroes the local counter, then
        // calls the remote clearRecentConversation function with the chat id, the user id and the
        // stored recent key.
        if (!TextUtils.isEmpty(mRecentGroupId) && realmExistChat != null) {

            clearRealmConversation();

            LamdbaHandler.invokeFunction(this, "clearRecentConversation", tempGroupId, currentUser.getObjectId(), realmRecentRecentKey);

        }
    }

    private void clearRealmConversation() {

        // Realm allows changes to managed objects only inside a write transaction; realmExistChat
        // must be non-null, which both callers check first.
        mRealm.beginTransaction();
        realmExistChat.setCounter(0);
        mRealm.commitTransaction();

    }

    private void refreshing() {

        mSwipeRefrsesh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefrsesh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshItems();
            }
        });

    }


    private void refreshItems() {
        // Loads into realmListChat for this chat, then stops the spinner as soon as that call
        // returns.
        RealmHandler.getLast5RealmChat(realmListChat, tempGroupId);

        refreshComplete();
    }

    private void refreshComplete() {
        mSwipeRefrsesh.setRefreshing(false);
    }

    private void setupEmoji() {

        // Needs rootView and emojiImageView already bound, since the popup is attached to rootView
        // and the button listener is set at the end.
        final EmojiconsPopup popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();

        //If the emoji popup is dismissed, change the emoji button to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(emojiImageView, R.drawable.smile);
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (inputMsgView == null || emojicon == null) {
                    return;
                }

                // With no selection the emoji is appended; otherwise it replaces the selected
                // range taken in either order. Example: a selection from 5 back to 2 replaces
                // characters 2 to 5.
                int start = inputMsgView.getSelectionStart();
                int end = inputMsgView.getSelectionEnd();
                if (start < 0) {
                    inputMsgView.append(emojicon.getEmoji());
                } else {
                    inputMsgView.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }

            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Each click is one key press, so it deletes one character through the field's
                // normal key handling.
                KeyEvent event = new KeyEvent(
                        0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                inputMsgView.dispatchKeyEvent(event);
            }
        });

        emojiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If popup is not showing => emoji keyboard is not visible,
                // we need to show it and change the emoji button to keyboard icon
                if (!popup.isShowing()) {
                    //If keyboard is visible, simply show the emoji popup
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiImageView, R.drawable.iconkeyboard);
                    }
                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else {

                        inputMsgView.setFocusableInTouchMode(true);
                        inputMsgView.requestFocus();
                        popup.showAtBottomPending();
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(inputMsgView, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiImageView, R.drawable.iconkeyboard);
                    }
                }

                //If popup is showing, simply dismiss it to show the undelying text keyboard
                else {
                    // Dismissing fires the dismiss listener above, which puts the smiley icon
                    // back.
                    popup.dismiss();
                }

            }
        });


    }


    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {

        iconToBeChanged.setImageResource(drawableResourceId);

    }


    private void selectImage() {
        // Item 0 starts the camera and item 1 the gallery chooser; each comes back through
        // onActivityResult under its request code.
        final CharSequence[] items = {"Take a picture", "Pick from gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Send photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {

                    case 0:
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intentCamera, REQUEST_CAMERA);
                        break;

                    case 1:
                        Intent intentGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intentGallery.setType("image/*");
                        startActivityForResult(Intent.createChooser(intentGallery, "Select File"), SELECT_FILE);
                        break;
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Built before the request code is known and shared by both paths. On a successful save it
        // makes an image message, with the URL switched from http to https, or a video message
        // with its duration, and sends it the same way as text; a failed save only logs.
        JesbeeSaveCallback saveCallback = new JesbeeSaveCallback() {
            @Override
            public void done(ParseException e) {

                if (e == null) {

                    ChatMessage chatMessage = null;

                    if (isImage()) {

                        chatMessage = ChatMessage.from(currentUser.getObjectId()).withImage(getParseFileRef().getUrl().replace("http:", "https:"), getImageWidth(), getImageHeight());
                    } else {


                        chatMessage = ChatMessage.from(currentUser.getObjectId()).withVideo(getParseFileRef().getUrl(), getDuration());

                    }

                    checkIfExistsChat(mRecentGroupIdArray, chatMessage);
                } else {
                    Log.e(TAG, "storeImage()", e);
                }

            }
        };


        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CAMERA:

                    storeImageFromCamera(data, saveCallback);

                    break;

                case SELECT_FILE:


                    storeImageFromFile(data, saveCallback);


                    break;

            }
        }
    }


    private void storeImageFromCamera(Intent data, JesbeeSaveCallback saveCallback) {

        try {


            // The camera returns its picture in the data extra; a missing extra raises the
            // NullPointerException caught below, and then nothing is sent.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            // A copy is written to external storage under the current millisecond time, and the
            // same JPEG bytes at quality 90 are uploaded with the bitmap's width and height.
            String imagePath = System.currentTimeMillis() + ".jpg";
            File destination = new File(Environment.getExternalStorageDirectory(), imagePath);
            destination.createNewFile();
            FileOutputStream fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();


            ParseUtils.storeImage(bytes.toByteArray(), thumbnail.getWidth(), thumbnail.getHeight(), saveCallback);

        } catch (IOException | NullPointerException e) {
            Log.e(TAG, "", e);
        }
    }

    private void storeImageFromFile(Intent data, JesbeeSaveCallback saveCallback) {

        Uri selectedMediaUri = data.getData();


        // The DATA column gives the media file's path on the device, read from the first row.
        String[] projection = {MediaStore.MediaColumns.DATA};

        @SuppressWarnings("deprecation")
        CursorLoader cursorLoader = new CursorLoader(this, selectedMediaUri, projection, null, null, null);

        // Called directly, so the query runs on the calling thread before the path is read.
        Cursor cursor = cursorLoader.loadInBackground();


        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();

        String selectedMediaPath = cursor.getString(column_index);
        if (!cursor.isClosed()) {
            cursor.close();

        }
        // The kind is chosen from the URI text, images or video; any other URI sends nothing.
        if (selectedMediaUri.toString().contains("images")) {

            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(selectedMediaPath, options);

            // Doubles the sample size while both halved sides stay at least 200. Example: 1600 by
            // 1200 goes from 1 to 2 to 4 and stops since 1200/4/2 is 150, decoding at about 400 by
            // 300.
            int scale = 1;
            while (options.outWidth / scale / 2 >= 200 && options.outHeight / scale / 2 >= 200) {
                scale *= 2;
            }

            // The second decode reads the pixels at the chosen sample size.
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeFile(selectedMediaPath, options);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

            Log.d("tamanho", "width = " + bm.getWidth() + "height  " + bm.getHeight());

            ParseUtils.storeImage(bytes.toByteArray(), bm.getWidth(), bm.getHeight(), saveCallback);

        } else if (selectedMediaUri.toString().contains("video")) {

            byte videoBytes[] = new byte[0];
            long duration = 0;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(new File(selectedMediaPath));

                // MediaPlayer gives the duration in milliseconds, turned into whole seconds; the
                // file is then copied into memory 1024 bytes at a time.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(selectedMediaPath));
                duration = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());


                byte[] buf = new byte[1024];
                int n;
                while (-1 != (n = fis.read(buf))) {
                    baos.write(buf, 0, n);
                }
                fis.close();
                mp.release();
                videoBytes = baos.toByteArray();
            } catch (IOException ex) {
                // A video that can't be read is not sent.
                Log.e(TAG, "", ex);
                return;
            }

            ParseUtils.storeVideo(videoBytes, duration, saveCallback);
        }

    }


}
