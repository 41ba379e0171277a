/*
 * Keeps a local Realm store for the chat screens: recent-conversation rows (RealmRecent with their
 * Members), per-group message histories (a RealmGroupId holding a list of RealmChat), and a
 * per-user boolean kept in RealmMoche. Methods that take a Realm use the caller's instance and
 * never close it, while removeMembersFromRecent, addMembersToRecent and getLast5RealmChat open the
 * default instance and close it themselves. Each write runs inside its own transaction. New or
 * paged messages are also pushed into ChatActivity's static realmListChat, so the open chat shows
 * them without requerying. Lookups by group id act on the first match only.
 */
package com.alnolio.RealmDataBase;

import android.util.Log;

import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.Chat.models.ChatMessage;
import com.alnolio.Chat.models.Recent;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.RealmDataBase.models.Members;
import com.alnolio.RealmDataBase.models.RealmChat;
import com.alnolio.RealmDataBase.models.RealmGroupId;
import com.alnolio.RealmDataBase.models.RealmMoche;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.alnolio.utils.DateTimeUtils;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.GregorianCalendar;
import java.util.List;

public class RealmHandler {

    private static final String TAG = RealmHandler.class.getSimpleName();

    /**
     * Field name of the models' group id, used in every equalTo query by group; these strings must
     * match the model field names or the queries fail.
     */
    public static String REALMGROUPID = "groupId";

    public static String REALM_USER_ID = "userId";

    /**
     * Only REALMCHATKEY of this pair is used here, to find a stored message by its key.
     */
    public static String REALMCHATMESSAGE = "realmChat";
    public static String REALMCHATKEY = "key";

    //check if a recent with this group id exists in realm database
    public static RealmRecent checkIfRecentExists(Realm realm, String groupId) {

        RealmRecent obj;

        RealmResults<RealmRecent> results = realm.where(RealmRecent.class).equalTo(REALMGROUPID,groupId).findAll();

        if(results.size()>0) {
            obj = results.get(0);
        } else obj = null;

        return obj;

    }

    /**
     * Runs the same query as checkIfRecentExists and also returns null on no match; the only
     * difference is the debug log.
     */
    public static RealmRecent returnsRealmRecent(Realm realm, String groupId) {

        RealmRecent mRealmRecent;

        RealmResults<RealmRecent> results =
                realm.where(RealmRecent.class).equalTo(REALMGROUPID, groupId).findAll();

        if(results.size()>0) {

            mRealmRecent = results.get(0);

        } else {
            Log.d(TAG, "nao apanhou RealmRecent na funcao returnsRealmRecent");
            mRealmRecent = null;
        }
        return mRealmRecent;
    }

    /**
     * When no recent matches, the result stays as the empty string, so a caller cannot tell a
     * missing row from a stored empty id.
     */
    public static String getRealmRecentRecentKey(Realm realm, String groupId) {

        String recentKey = "";

        RealmRecent result = realm.where(RealmRecent.class).equalTo(REALMGROUPID, groupId).findFirst();

        if(result!=null) {
            recentKey = result.getRecentId();
        } else {
            Log.d(TAG, "Nao apanhou recentKey");
        }

        return recentKey;
    }

    /**
     * Copies every RealmRecent into an unmanaged RealmList, newest date first, for the main list;
     * an empty table gives an empty list, not null.
     */
    public static RealmList<RealmRecent> getRecentRealm(Realm realm) {

        RealmList<RealmRecent> tempList = new RealmList<>();

        RealmResults<RealmRecent> results =
                realm.where(RealmRecent.class).findAll();
        results.sort("date", Sort.DESCENDING);

        if(results.size()>0) {

            for(int i=0;i<results.size();i++) {
                tempList.add(results.get(i));
            }

        } else {
            Log.d(TAG, "Nao apanhou query realm recent");
        }
        return tempList;
    }

    /**
     * Members rows are cleared together with the recents in one transaction, so no member rows are
     * left behind without their recent.
     */
    public static void clearRecentTable(Realm realm) {
        realm.beginTransaction();
        realm.where(RealmRecent.class).findAll().clear();
        realm.where(Members.class).findAll().clear();

        realm.commitTransaction();

        Log.d(TAG, "Apagou a Recent table");

    }

    /**
     * The date is not copied from the stored row: the returned Recent gets the current time, and
     * the counter is not copied at all.
     */
    public static Recent makeRecent(RealmRecent realmRecent) {

        Recent tempRecent = new Recent();

        tempRecent.setDate(DateTimeUtils.formatDateTime(GregorianCalendar.getInstance().getTime()));
        tempRecent.setDescription(realmRecent.getDescription());
        tempRecent.setGroupId(realmRecent.getGroupId());
        tempRecent.setLastMessage(realmRecent.getLastMessage());
        tempRecent.setLastUser(realmRecent.getLastUser());

        // Members are flattened to their names in list order; a recent with no members gives an
        // empty array.
        String[] members = new String[realmRecent.getMembers().size()];
        for(int i=0;i<realmRecent.getMembers().size();i++) {
            members[i] = realmRecent.getMembers().get(i).getName();
        }
        tempRecent.setMembers(members);
        tempRecent.setProfileId(realmRecent.getProfileId());
        tempRecent.setRecentId(realmRecent.getRecentId());
        tempRecent.setType(realmRecent.getType());
        tempRecent.setUserId(realmRecent.getUserId());
        tempRecent.setGroupName(realmRecent.getGroupName());

        return tempRecent;
    }


    /**
     * Builds an unmanaged RealmRecent and copies it in, stamped with the current time rather than
     * the Recent's date. There is no check for an existing row with the same group id, so calling
     * this twice stores two rows and the group lookups read only the first.
     */
    public static void makeRealmRecent(Realm realm, Recent recent) {

        RealmRecent realmRecent = new RealmRecent();

        realmRecent.setCounter(recent.getCounter());
        realmRecent.setDate(DateTimeUtils.formatDateTime(GregorianCalendar.getInstance().getTime()));
        realmRecent.setDescription(recent.getDescription());
        realmRecent.setGroupId(recent.getGroupId());
        realmRecent.setLastMessage(recent.getLastMessage());
        realmRecent.setLastUser(recent.getLastUser());

        RealmList<Members> members = new RealmList<>();
        String[] recentMembers = recent.getMembers();
        // recent.getMembers() must not be null, as its length is read straight away.
        for(int i=0;i<recentMembers.length;i++) {

            members.add(new Members(recentMembers[i]));

        }

        realmRecent.setMembers(members);
        realmRecent.setProfileId(recent.getProfileId());
        realmRecent.setRecentId(recent.getRecentId());
        realmRecent.setType(recent.getType());
        realmRecent.setUserId(recent.getUserId());
        realmRecent.setGroupName(recent.getGroupName());

        realm.beginTransaction();
        realm.copyToRealm(realmRecent);
        realm.commitTransaction();

    }

    /**
     * Deletes the first matching recent itself along with all of its Members rows, then asks
     * MainMenuActivity to refresh its adapter from inside the transaction.
     */
    public static void removeMembersFromRecent(String groupId) {

        Realm realm = Realm.getDefaultInstance();

        final RealmResults<RealmRecent> queryRecent =
                realm.where(RealmRecent.class).equalTo(REALMGROUPID, groupId).findAll();

        if(queryRecent.size()>0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    queryRecent.get(0).getMembers().deleteAllFromRealm();
                    queryRecent.get(0).removeFromRealm();
                    MainMenuActivity.notifyAdapter();

                }
            });
        } else {
            Log.d(TAG, "nao apanhou a query Realm Recent");
        }
        realm.close();
    }

    /**
     * Appends one new Members row per name to the first matching recent; names already present are
     * added again, and an unknown group id only logs.
     */
    public static void addMembersToRecent(String groupId, List<String> members) {

        RealmList<Members> tempList =
                new RealmList<>();

        for(int i=0;i<members.size();i++) {
            Members newMember = new Members();
            newMember.setName(members.get(i));

            tempList.add(newMember);
        }

        Realm realm = Realm.getDefaultInstance();

        RealmResults<RealmRecent> queryRecent =
                realm.where(RealmRecent.class).equalTo(REALMGROUPID, groupId).findAll();

        if(queryRecent.size()>0) {
            realm.beginTransaction();
            queryRecent.get(0).getMembers().addAll(tempList);
            realm.commitTransaction();
        } else {
            Log.d(TAG, "nao apanhou a query Realm Recent");
        }
        realm.close();

    }

    /**
     * Writes one RealmChat with fixed text for the logged-in Parse user;
     * ParseUser.getCurrentUser() must not be null here.
     */
    public static void makeChatTable(Realm realm) {

        RealmChat rChat;

        realm.beginTransaction();

        rChat = realm.createObject(RealmChat.class);
        rChat.setText("aaaaaaaa");
        rChat.setType("text");
        rChat.setUserId(ParseUser.getCurrentUser().getObjectId());

        realm.commitTransaction();

    }

    /**
     * RealmChat and RealmGroupId are cleared together, so no group is left pointing at deleted
     * messages.
     */
    public static void clearChatTable(Realm realm) {

        realm.beginTransaction();
        realm.where(RealmChat.class).findAll().clear();
        realm.where(RealmGroupId.class).findAll().clear();

        realm.commitTransaction();

        Log.d(TAG, "Apagou a Chat table");

    }

    /**
     * The object is created managed inside the transaction, so the returned RealmChat is already
     * stored. Picture size fields are set only when a picture is present, and pictureObjectId is
     * not copied here, unlike updateGroupId.
     */
    public static RealmChat makeRealmChat(Realm realm, ChatMessage chatMessage) {

        realm.beginTransaction();

        RealmChat rChat;

        rChat = realm.createObject(RealmChat.class);
        rChat.setText(chatMessage.getText());
        rChat.setType(chatMessage.getType());
        rChat.setName(chatMessage.getName());
        rChat.setDate(chatMessage.getDate());
        rChat.setKey(chatMessage.getKey());
        rChat.setUserId(chatMessage.getUserId());
        if(chatMessage.getPicture()!=null) {
            rChat.setPicture(chatMessage.getPicture());
            rChat.setPicture_height(chatMessage.getPicture_height());
            rChat.setPicture_width(chatMessage.getPicture_width());
        }

        realm.commitTransaction();

        return rChat;

    }

    /**
     * Uses two transactions: the first stores a fixed-text chat, the second creates a group with a
     * fixed id whose list holds that chat.
     */
    public static void makeGrouIdTable(Realm realm) {

        RealmChat rChat;

        RealmList<RealmChat> tempList =
                new RealmList<>();


        realm.beginTransaction();

        rChat = realm.createObject(RealmChat.class);
        rChat.setText("aaaaaaaa");
        rChat.setType("text");
        rChat.setUserId(ParseUser.getCurrentUser().getObjectId());

        realm.commitTransaction();

        tempList.add(rChat);

        realm.beginTransaction();
        RealmGroupId rGroupId = realm.createObject(RealmGroupId.class);
        rGroupId.setGroupId("GaW789TXQMEPv3Gas7Lo");
        rGroupId.setRealmChat(tempList);
        realm.commitTransaction();

    }

    /**
     * Creates a new group row holding just this message, without checking for an existing group of
     * the same id. When the open chat's group matches, ignoring case, the message is also appended
     * to ChatActivity.realmListChat; ChatActivity.tempGroupId must not be null.
     */
    public static void makeRealmGroupId(Realm realm, RealmChat realmChat, String groupId) {

        RealmList<RealmChat> tempList =
                new RealmList<>();

        tempList.add(realmChat);

        realm.beginTransaction();
        RealmGroupId rGroupId = realm.createObject(RealmGroupId.class);
        rGroupId.setGroupId(groupId);

        rGroupId.setRealmChat(tempList);
        realm.commitTransaction();

        if(ChatActivity.tempGroupId.equalsIgnoreCase(groupId)) {
            ChatActivity.realmListChat.add(realmChat);
        }

    }

    public static void updateGroupId(Realm realm, ChatMessage chatMessage, RealmGroupId realmGroupId) {

        // checkNodeGroupId counts a message as present only when its key is stored and it has no
        // pictureObjectId. For example, if key K is already stored and K arrives again with a
        // picture object id, it is appended a second time.
        boolean msgExists = checkNodeGroupId(realm, chatMessage, realmGroupId.getGroupId());

        RealmChat realmChat = new RealmChat();

        if (!msgExists) {

            RealmList<RealmChat> tempList = realmGroupId.getRealmChat();

            realmChat.setText(chatMessage.getText());
            realmChat.setType(chatMessage.getType());
            realmChat.setName(chatMessage.getName());
            realmChat.setDate(chatMessage.getDate());
            realmChat.setKey(chatMessage.getKey());
            realmChat.setUserId(chatMessage.getUserId());

            if(chatMessage.getPicture()!=null) {
                realmChat.setPicture(chatMessage.getPicture());
                realmChat.setPictureObjectId(chatMessage.getPictureObjectId());
                realmChat.setPicture_height(chatMessage.getPicture_height());
                realmChat.setPicture_width(chatMessage.getPicture_width());
            }

            realm.beginTransaction();

            // The unmanaged message is added to the group's list inside the transaction, and the
            // group is then copied in so the new entry is written with it.
            tempList.add(realmChat);

            realm.copyToRealm(realmGroupId);

            realm.commitTransaction();

            // The instance pushed to the open chat's list is the unmanaged realmChat built above.
            if (ChatActivity.tempGroupId.equalsIgnoreCase(realmGroupId.getGroupId())) {
                ChatActivity.realmListChat.add(realmChat);
            }
        }

    }

    /**
     * Pages older messages for the open chat: previousList holds what is already shown, and up to
     * five messages just before it are prepended to ChatActivity.realmListChat in their stored
     * order. The adapter is notified even when the group is not found.
     */
    public static void getLast5RealmChat(RealmList<RealmChat> previousList, String groupId) {

        Realm realm = Realm.getDefaultInstance();

        RealmList<RealmChat> newList =
                new RealmList<>();

        RealmResults<RealmGroupId> results =
                realm.where(RealmGroupId.class).equalTo(REALMGROUPID, groupId).findAll();

        if(results.size()>0) {

            RealmList<RealmChat> fullList =
                    results.get(0).getRealmChat();

            int previousListSize = previousList.size();
            int fullListSize = fullList.size();

            // Example: with 12 stored and 5 shown, 12 > 10, so i runs 5..1 and reads indices 2
            // through 6.
            if(fullListSize > previousListSize+5) {

                for(int i=5;i>0;i--) {

                    newList.add(fullList.get(fullListSize-(previousListSize+i)));

                }
                ChatActivity.realmListChat.addAll(0, newList);
            } else {


                // Example: with 8 stored and 5 shown, 3 remain and indices 0, 1, 2 are read; when
                // everything is already shown the count is zero or less and nothing is added.
                int previousMessageSize = fullListSize - previousListSize;

                for(int i=previousMessageSize;i>0;i--) {
                    newList.add(fullList.get(fullListSize-(previousListSize+i)));
                }
                ChatActivity.realmListChat.addAll(0, newList);
            }

        }
        realm.close();

        ChatActivity.notifyAdapter(true);

    }

    /**
     * Returns the newest five messages of the group, or all of them when fewer are stored; an
     * unknown group gives an empty list.
     */
    public static RealmList<RealmChat> getRealmChat(Realm realm, String groupId) {

        RealmList<RealmChat> tempList =
                new RealmList<>();

        RealmResults<RealmGroupId> results =
                realm.where(RealmGroupId.class).equalTo(REALMGROUPID, groupId).findAll();

        if(results.size()>0) {

            RealmList<RealmChat> rc = results.get(0).getRealmChat();

            int listS = rc.size();
            int cap=0;

            // Example: 12 messages give cap 7, so indices 7 to 11 are copied; 3 messages keep cap
            // at 0 and copy all.
            if(listS>=5) {
                cap=listS-5;
            }

            for(int i=cap;i<listS;i++) {
                tempList.add(rc.get(i));
            }

        }
        return tempList;

    }

    /**
     * Searches only the first group with this id, by message key within that group's list.
     */
    private static boolean checkNodeGroupId(Realm realm, ChatMessage chatMessage, String groupId) {

        RealmResults<RealmGroupId> queryGroupId =
                realm.where(RealmGroupId.class).equalTo(REALMGROUPID, groupId).findAll();

        boolean exists;

        if(queryGroupId.size()>0) {

            RealmList<RealmChat> tempList = queryGroupId.get(0).getRealmChat();

            RealmResults<RealmChat> results =
                    tempList.where().equalTo(REALMCHATKEY, chatMessage.getKey()).findAll();
            exists=results.size()>0 && chatMessage.getPictureObjectId() == null;

        } else {
            exists=false;
        }

        return exists;

    }


    /**
     * Stores the flag for the logged-in Parse user with their "fullname" value, which must be a
     * String. Each call adds a new row, and getRealmMocheTable reads only the first one for the
     * user.
     */
    public static void createsRealmMocheTable(Realm mRealm, boolean isMoche) {

        String objectId = ParseUser.getCurrentUser().getObjectId();
        String fullName = (String) ParseUser.getCurrentUser().get("fullname");

        RealmMoche mocheObject = new RealmMoche();

        mocheObject.setFullName(fullName);
        mocheObject.setUserId(objectId);
        mocheObject.setMoche(isMoche);

        mRealm.beginTransaction();

        mRealm.copyToRealm(mocheObject);

        mRealm.commitTransaction();

    }

    /**
     * Reads the flag of the first row for the current user, defaulting to false when there is
     * none.
     */
    public static boolean getRealmMocheTable(Realm mRealm) {

        boolean isMoche;

        String userId = ParseUser.getCurrentUser().getObjectId();

        RealmResults<RealmMoche> mocheResults = mRealm.where(RealmMoche.class).equalTo(REALM_USER_ID, userId).findAll();

        if(mocheResults.size()>=1) {
            isMoche = mocheResults.get(0).isMoche();

        } else {
            isMoche=false;
        }

        return isMoche;

    }

    /**
     * deleteAll empties every model class in this Realm, including recents, chats, groups and the
     * flag rows, in one transaction.
     */
    public static void clearFullRealmDatabase(Realm mRealm) {

        mRealm.beginTransaction();

        mRealm.deleteAll();

        mRealm.commitTransaction();

        Log.d(TAG, "*** REAL DATABASE ERASED ***");

    }

}
