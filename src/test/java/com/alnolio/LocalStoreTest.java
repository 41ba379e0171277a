/*
 * Calls RealmHandler, Recent, DateTimeUtils and ParseUtils directly against the default Realm,
 * without starting any screen. Some of these methods read or fill static fields of ChatActivity
 * (tempGroupId, realmListChat, mRealm), so the tests set those fields first.
 */
package com.alnolio;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.Chat.adapters.FirebaseBaseAdapter;
import com.alnolio.Chat.models.ChatMessage;
import com.alnolio.Chat.models.Recent;
import com.alnolio.Chat.models.Recent$$Parcelable;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.RealmDataBase.RealmHandler;
import com.alnolio.RealmDataBase.models.Members;
import com.alnolio.RealmDataBase.models.RealmChat;
import com.alnolio.RealmDataBase.models.RealmGroupId;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.alnolio.utils.DateTimeUtils;
import com.alnolio.utils.JesbeeSaveCallback;
import com.alnolio.utils.ParseUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalStoreTest extends AppTestCase {

    private final Realm realm = Realm.getDefaultInstance();

    /**
     * Two recents are stored, and the second is given an old date so that sorting puts the other
     * one first. The test then checks lookups, the "" key for an unknown group, the round trip
     * back to Recent, member bookkeeping and clearing.
     */
    @Test
    public void recentsAreStoredFoundSortedChangedAndCleared() throws Exception {
        ParseUser me = signUp("Al Me", "RED", null);
        Recent recent = Recent.between("ignored", "Bea", me.getObjectId(), "bea1");
        recent.setRecentId("-key1");
        recent.setGroupName("Pair");
        RealmHandler.makeRealmRecent(realm, recent);
        Recent older = Recent.between("ignored", "Cy", "cy1", me.getObjectId());
        RealmHandler.makeRealmRecent(realm, older);
        RealmHandler.checkIfRecentExists(realm, older.getGroupId()).setDate("2001-01-01T10:00:00");

        assertEquals("bea1", RealmHandler.returnsRealmRecent(realm, recent.getGroupId()).getProfileId());
        assertNull(RealmHandler.checkIfRecentExists(realm, "nothing"));
        assertEquals("-key1", RealmHandler.getRealmRecentRecentKey(realm, recent.getGroupId()));
        assertEquals("", RealmHandler.getRealmRecentRecentKey(realm, "nothing"));
        assertEquals(Arrays.asList("Bea", "Cy"), descriptions(RealmHandler.getRecentRealm(realm)));

        Recent back = RealmHandler.makeRecent(RealmHandler.checkIfRecentExists(realm, recent.getGroupId()));
        assertEquals("Pair", back.getGroupName());
        assertEquals(recent.getGroupId(), back.getGroupId());
        assertArrayEquals(new String[]{me.getObjectId(), "bea1"}, back.getMembers());

        // Duplicates are not merged: the pair's two members plus "cy1" twice gives 4. The Members
        // table holds 6, which is those 4 plus the older recent's 2.
        RealmHandler.addMembersToRecent(recent.getGroupId(), Arrays.asList("cy1", "cy1"));
        RealmRecent stored = RealmHandler.checkIfRecentExists(realm, recent.getGroupId());
        assertEquals(4, stored.getMembers().size());
        assertEquals(6, realm.where(Members.class).findAll().size());

        ParseUtils.currentRecentChatAdapter = null;
        // Removal deletes the recent itself along with its 4 member rows, leaving the older
        // recent's 2. An unknown group id is accepted without error.
        RealmHandler.removeMembersFromRecent(recent.getGroupId());
        assertFalse(stored.isValid());
        assertEquals(2, realm.where(Members.class).findAll().size());
        RealmHandler.removeMembersFromRecent("nothing");

        RealmHandler.clearRecentTable(realm);
        assertEquals(0, RealmHandler.getRecentRealm(realm).size());
        assertEquals(0, realm.where(Members.class).findAll().size());
    }

    /**
     * makeRealmGroupId and updateGroupId also append to ChatActivity.realmListChat for the group
     * in tempGroupId, so both fields are reset first. Keys -k0..-k11 give 12 chats. A repeated key
     * with only new text is skipped, but the same key carrying a picture object id is stored,
     * which makes 13.
     */
    @Test
    public void chatsAreGroupedWithoutDuplicatesAndReadInWindowsOfFive() throws Exception {
        signUp("Al Me", "RED", null);
        ChatActivity.tempGroupId = "open";
        ChatActivity.realmListChat = new RealmList<>();
        RealmChat first = RealmHandler.makeRealmChat(realm, message("-k0", "m0", null));
        RealmHandler.makeRealmGroupId(realm, first, "open");
        assertEquals(1, ChatActivity.realmListChat.size());
        RealmGroupId group = realm.where(RealmGroupId.class).equalTo("groupId", "open").findFirst();
        for (int i = 1; i < 12; i++) {
            RealmHandler.updateGroupId(realm, message("-k" + i, "m" + i, null), group);
        }
        RealmHandler.updateGroupId(realm, message("-k3", "m3 again", null), group);
        assertEquals(12, group.getRealmChat().size());
        RealmHandler.updateGroupId(realm, message("-k3", "m3 picture", "pic3"), group);
        assertEquals(13, group.getRealmChat().size());
        assertEquals(13, ChatActivity.realmListChat.size());
        assertEquals(13, realm.where(RealmChat.class).findAll().size());

        // The window holds the last five of 13 entries, indices 8..12, so it starts at m8.
        assertEquals("m8", RealmHandler.getRealmChat(realm, "open").get(0).getText());
        assertEquals(5, RealmHandler.getRealmChat(realm, "open").size());
        assertEquals(0, RealmHandler.getRealmChat(realm, "unknown").size());
        RealmHandler.makeGrouIdTable(realm);
        // makeGrouIdTable creates a group under the literal id queried here, holding one chat.
        assertEquals(1, RealmHandler.getRealmChat(realm, "GaW789TXQMEPv3Gas7Lo").size());

        RealmHandler.clearChatTable(realm);
        assertEquals(0, realm.where(RealmChat.class).findAll().size());
        assertEquals(0, realm.where(RealmGroupId.class).findAll().size());
    }

    /**
     * The flag belongs to the signed-up user. A first call with true is not overwritten by a later
     * false, a newly signed-up user reads false, and clearFullRealmDatabase resets it together
     * with the chats.
     */
    @Test
    public void mocheFlagIsReadForTheCurrentUserAndEraseAllEmptiesTheStore() throws Exception {
        signUp("Al Me", "RED", null);
        assertFalse(RealmHandler.getRealmMocheTable(realm));
        RealmHandler.createsRealmMocheTable(realm, true);
        RealmHandler.createsRealmMocheTable(realm, false);
        assertTrue(RealmHandler.getRealmMocheTable(realm));
        signUp("Bo Other", "BLUE", null);
        assertFalse(RealmHandler.getRealmMocheTable(realm));

        RealmHandler.makeChatTable(realm);
        RealmHandler.clearFullRealmDatabase(realm);
        assertFalse(RealmHandler.getRealmMocheTable(realm));
        assertEquals(0, realm.where(RealmChat.class).findAll().size());
    }

    /**
     * For two members, between makes the non-current member the profile id and derives the group
     * id from the pair in either order, ignoring the id passed in. With three members the given id
     * is used.
     */
    @Test
    public void recentIsBuiltBetweenUsersUpdatedAndParcelled() throws Exception {
        ParseUser me = signUp("Al Me", "RED", null);
        Recent pair = Recent.between("chat-1", "Bea", "bea1", me.getObjectId());
        assertEquals("bea1", pair.getProfileId());
        assertEquals(pair.getGroupId(), Recent.between("chat-2", "Bea", me.getObjectId(), "bea1").getGroupId());
        assertEquals("chat-3", Recent.between("chat-3", "Trio", me.getObjectId(), "bea1", "cy1").getGroupId());

        pair.updateWith(ChatMessage.from(me.getObjectId()).withText("hello"));
        assertEquals(1, pair.getCounter());
        assertEquals("hello", pair.getLastMessage());

        Parcel parcel = Parcel.obtain();
        // The Parcel is written, rewound to position 0 and read back through Recent$$Parcelable,
        // which must preserve members, last message, counter and group id.
        new Recent$$Parcelable(pair).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Recent copy = Recent$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        assertArrayEquals(pair.getMembers(), copy.getMembers());
        assertEquals("hello", copy.getLastMessage());
        assertEquals(1, copy.getCounter());
        assertEquals(pair.getGroupId(), copy.getGroupId());

        // updateRealmRecentDB is called only after ChatActivity.mRealm is pointed at this test's
        // realm.
        ChatActivity.mRealm = realm;
        RealmHandler.makeRealmRecent(realm, pair);
        pair.setRecentId("-undated");
        pair.setDate("yesterday");
        pair.setLastMessage("undated");
        // With the unparsable date "yesterday", the recent id is updated but the stored last
        // message stays "hello".
        FirebaseBaseAdapter.updateRealmRecentDB(pair);
        RealmRecent stored = RealmHandler.checkIfRecentExists(realm, pair.getGroupId());
        assertEquals("-undated", stored.getRecentId());
        assertEquals("hello", stored.getLastMessage());
    }

    /**
     * A time 30 s ago reads "now" and 5 minutes ago reads "5 min. ago". An unparsable date gives
     * "" instead of throwing. A date without a zone survives parse and format unchanged, and
     * formatTime keeps HH:mm.
     */
    @Test
    public void datesAreNowRelativeParsedAndFormatted() throws Exception {
        assertEquals("now", DateTimeUtils.getRelativeTimeSpan(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 30000));
        assertEquals("5 min. ago", DateTimeUtils.getRelativeTimeSpan(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - 5 * 60000).toString());
        assertEquals("", DateTimeUtils.getRelativeTimeSpanWithoutExeption(RuntimeEnvironment.getApplication(), "yesterday"));
        Calendar parsed = DateTimeUtils.parse("2016-07-14T18:05:09");
        assertEquals("2016-07-14T18:05:09", DateTimeUtils.formatDateTime(parsed));
        assertEquals("18:05", DateTimeUtils.formatTime(parsed));
    }

    /**
     * storeVideo uploads the bytes and reports through the callback: not an image, duration 95,
     * with a file URL. loadUserName keeps returning the first name it saw even after a rename. It
     * returns null for a user without a full name, while the TextView variant still makes a GONE
     * view visible.
     */
    @Test
    public void parseUtilsStoresFilesCachesNamesAndBuildsPushes() throws Exception {
        final ParseUser me = signUp("Al Me", "RED", null);
        final boolean[] done = new boolean[1];
        JesbeeSaveCallback callback = new JesbeeSaveCallback() {
            @Override
            public void done(ParseException e) {
                done[0] = e == null;
            }
        };
        ParseUtils.storeVideo(new byte[]{1, 2, 3}, 95, callback);
        waitFor("upload", () -> done[0]);
        assertFalse(callback.isImage());
        assertEquals(95, callback.getDuration());
        assertNotNull(callback.getParseFileRef().getUrl());

        assertEquals("Al Me", ParseUtils.loadUserName(me.getObjectId()));
        me.put("fullname", "Renamed");
        me.save();
        assertEquals("Al Me", ParseUtils.loadUserName(me.getObjectId()));
        ParseUser nameless = new ParseUser();
        nameless.setUsername("nameless" + UUID.randomUUID());
        nameless.setPassword("secret");
        nameless.signUp();
        assertNull(ParseUtils.loadUserName(nameless.getObjectId()));
        final TextView name = new TextView(RuntimeEnvironment.getApplication());
        name.setVisibility(View.GONE);
        ParseUtils.loadUserName(nameless.getObjectId(), name);
        waitFor("empty name shown", () -> name.getVisibility() == View.VISIBLE);

        JSONObject push = ParseUtils.buildPushNotificationJsonObject("hi");
        assertEquals("hi", push.getString("alert"));
        assertEquals("default", push.getString("sound"));
        assertEquals("Increment", push.getString("badge"));
    }

    /**
     * The picture object id has no setter, so it is written into ChatMessage's private field by
     * reflection; updateGroupId relies on it to tell the picture copy of -k3 apart.
     */
    private static ChatMessage message(String key, String text, String pictureObjectId) throws Exception {
        ChatMessage message = ChatMessage.from(ParseUser.getCurrentUser().getObjectId()).withText(text);
        message.setKey(key);
        if (pictureObjectId != null) {
            message.withImage("http://127.0.0.1/p.jpg", 4, 4);
            java.lang.reflect.Field id = ChatMessage.class.getDeclaredField("pictureObjectId");
            id.setAccessible(true);
            id.set(message, pictureObjectId);
        }
        return message;
    }

    private static java.util.List<String> descriptions(RealmList<RealmRecent> recents) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (RealmRecent recent : recents) {
            names.add(recent.getDescription());
        }
        return names;
    }
}
