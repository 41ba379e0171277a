/*
 * Keeps local Realm data in step with a Firebase query: init attaches one ChildEventListener whose
 * callbacks decode each snapshot into the model class and write the result to Realm. A query on
 * the Recent node listens to all of its children and stores Recent rows; any other query listens
 * to the last five children, tries Recent first and falls back to ChatMessage when that fails.
 * Recent writes go through updateRealmRecentDB and refresh the main menu, while chat writes go
 * through updateRealmChatDB, which derives the group id from the query path and refreshes the chat
 * screen.
 */
package com.alnolio.Chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.Chat.models.BaseModel;
import com.alnolio.Chat.models.ChatMessage;
import com.alnolio.Chat.models.Recent;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.RealmDataBase.RealmHandler;
import com.alnolio.RealmDataBase.models.RealmChat;
import com.alnolio.RealmDataBase.models.RealmGroupId;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.alnolio.utils.Constants;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FirebaseBaseAdapter<T extends BaseModel, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = FirebaseBaseAdapter.class.getSimpleName();
    /**
     * Static, so each new adapter replaces the listener reference held by the one before.
     */
    private static ChildEventListener childEventListener;
    private Query queryRef;
    private Class<T> modelClass;
    /**
     * Public and static so it can be read without an adapter instance; set only by init.
     */
    public static ChildEventListener chatEventListener;
    protected List<String> keys;
    protected List<T> models;
    Context parentContext;
    Firebase firebaseTemp;
    public static boolean isMainScreen = true;

    public FirebaseBaseAdapter(Query ref, Class<T> modelClass, Context context) {
        parentContext = context;
        queryRef = ref;
        this.modelClass = modelClass;

        // init reads queryRef and modelClass, so both are assigned before it runs.
        init();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    private void init() {
        models = new ArrayList<>();
        keys = new ArrayList<>();
        String firebaseRef = queryRef.getRef().toString();
        // firebaseTemp keeps the full reference URL for returnGroupId.
        firebaseTemp = new Firebase(firebaseRef);
        // Only an exact, case-insensitive match on the Recent node URL picks the unlimited
        // listener; any path below that node takes the other branch.
        if (firebaseRef.equalsIgnoreCase(Constants.FIREBASE_URL + "/" + Constants.Recent.NODE)) {

            childEventListener = queryRef.addChildEventListener(new ChildEventListener() {

                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                    String key = dataSnapshot.getKey();
                    T item = dataSnapshot.getValue(modelClass);
                    if (!keys.contains(key)) {
                        item.setKey(key);
                    }
                    // The cast throws when T is not Recent, and the catch drops the item. Any
                    // exception from updateRealmRecentDB is logged there as well.
                    try {
                        Recent recent = (Recent) item;
                        updateRealmRecentDB(recent);
                    } catch (Exception m) {
                        Log.e(TAG, "Recent not stored", m);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                    T newItem = dataSnapshot.getValue(modelClass);
                    try {
                        Recent recent = (Recent) newItem;
                        updateRealmRecentDB(recent);
                    } catch (Exception m) {
                        Log.e(TAG, "Recent not updated", m);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    T newItem = dataSnapshot.getValue(modelClass);

                    try {
                        Recent recent = (Recent) newItem;
                        // Exceptions while removing are caught and ignored, with no log.
                        RealmHandler.removeMembersFromRecent(recent.getGroupId());
                    } catch (Exception m) {
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                    String key = dataSnapshot.getKey();
                    T item = dataSnapshot.getValue(modelClass);
                    item.setKey(key);
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Log.e(TAG, "This childListener instance was cancelled");
                }
            });
        } else {
            // limitToLast(5) limits this listener to the last five children of the query.
            childEventListener = queryRef.limitToLast(5).addChildEventListener(new ChildEventListener() {

                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                    String key = dataSnapshot.getKey();
                    T item = dataSnapshot.getValue(modelClass);
                    if (!keys.contains(key)) {
                        item.setKey(key);
                    }
                    try {
                        Recent recent = (Recent) item;
                        updateRealmRecentDB(recent);
                    } catch (Exception m) {
                        // Reached on any exception from the Recent path, not only a failed cast,
                        // and an exception thrown here is not caught.
                        ChatMessage chatMessage = (ChatMessage) item;
                        updateRealmChatDB(chatMessage);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                    T newItem = dataSnapshot.getValue(modelClass);
                    try {
                        Recent recent = (Recent) newItem;
                        updateRealmRecentDB(recent);
                    } catch (Exception m) {
                        ChatMessage chatMessage = (ChatMessage) newItem;
                        updateRealmChatDB(chatMessage);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    T newItem = dataSnapshot.getValue(modelClass);
                    try {
                        Recent recent = (Recent) newItem;
                        RealmHandler.removeMembersFromRecent(recent.getGroupId());
                    } catch (Exception m) {
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                    String key = dataSnapshot.getKey();
                    T item = dataSnapshot.getValue(modelClass);
                    item.setKey(key);
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Log.e(TAG, "This childListener instance was cancelled");
                }
            });
        }
        // A contains test rather than an exact match, so any path under the chat node sets
        // chatEventListener.
        if (queryRef.getRef().toString().contains(Constants.FIREBASE_URL + "/" + Constants.Chat.NODE)) {
            chatEventListener = childEventListener;
        }
    }

    /**
     * Returns a value from min to max inclusive: for min 1 and max 6, nextInt(6) gives 0 to 5 and
     * adding 1 gives 1 to 6.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    public static void updateRealmRecentDB(final Recent recent) {
        // Uses the Realm held by ChatActivity instead of opening one, so that instance has to be
        // open on the calling thread.
        Realm realm = ChatActivity.mRealm;
        RealmResults<RealmRecent> realmResultsrecent = realm.where(RealmRecent.class).equalTo(RealmHandler.REALMGROUPID, recent.getGroupId()).findAll();
        if (realmResultsrecent.size() > 0) {
            // Only the first stored row for the group is updated.
            RealmRecent realmRecent = realmResultsrecent.get(0);
            // The string is read as local time with no zone; text that does not match this pattern
            // leaves date null.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = null;
            try {
                date = df.parse(recent.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            realm.beginTransaction();
            // The recent id is always overwritten. The other fields change only if the stored date
            // is earlier than the incoming one, so a date that does not parse changes none of them.
            realmRecent.setRecentId(recent.getRecentId());
            if (date != null && realmRecent.getDate().before(date)) {
                realmRecent.setLastMessage(recent.getLastMessage());
                realmRecent.setDate(recent.getDate());
                realmRecent.setCounter(recent.getCounter());
                realmRecent.setDescription(recent.getDescription());
            }
            realm.commitTransaction();
        } else {
            // With no stored row for the group, RealmHandler creates one from the incoming Recent.
            RealmHandler.makeRealmRecent(realm, recent);
        }
        // Runs on both paths, so the main menu is refreshed after an update and after a new row
        // alike.
        MainMenuActivity.notifyAdapter();
    }


    public void updateRealmChatDB(ChatMessage chatMessage) {
        // A path without the expected pattern gives null, which is passed on to the query
        // unchanged.
        String groupId = returnGroupId();
        // Opens its own default Realm and closes it before notifying, so Realm objects read
        // through it cannot be used after the close.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RealmGroupId> realmResultsgroupid = realm.where(RealmGroupId.class).equalTo(RealmHandler.REALMGROUPID, groupId).findAll();
        if (realmResultsgroupid.size() > 0) {
            RealmGroupId realmGroupId = realmResultsgroupid.get(0);
            // An existing group gets the message through updateGroupId; otherwise a new RealmChat
            // is made and a group row is created for it.
            RealmHandler.updateGroupId(realm, chatMessage, realmGroupId);
        } else {
            RealmChat realmChat = RealmHandler.makeRealmChat(realm, chatMessage);
            RealmHandler.makeRealmGroupId(realm, realmChat, groupId);
        }
        realm.close();
        ChatActivity.notifyAdapter(false);
    }

    // Extracts the group id between "Message/" and "/Message" of the reference path
    private String returnGroupId() {
        String finalStr = null;
        // child("Message") appends /Message to the reference URL, which supplies the closing
        // delimiter the pattern looks ahead for; for a reference ending in Message/abc the string
        // ends in Message/abc/Message and the match is abc.
        String fullString = firebaseTemp.child("Message").toString();
        // The greedy .*. needs at least one character and reaches to the last /Message, so the
        // loop usually finds a single match; if there are several, the last one is kept.
        Pattern pattern = Pattern.compile("(?<=Message/).*.(?=/Message)");
        Matcher matcher = pattern.matcher(fullString);
        boolean found = false;
        while (matcher.find()) {
            System.out.println("I found the text: " + matcher.group());
            finalStr = matcher.group();
            found = true;
        }
        if (!found) {
            System.out.println("I didn't found the text");
        }
        return finalStr;
    }
}
