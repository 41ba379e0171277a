/*
 * Robolectric tests that open ChatActivity through its intent extras and check three places: the
 * local Realm store, the remote Message and Recent trees read and written through the firebase
 * helper, and static fields of ChatActivity such as realmListChat, tempGroupId, conversationView
 * and urlAddList. A typical test signs up two users, keeping the second one in me, because the
 * assertions expect outgoing messages to carry me's id. It then derives the group id with
 * Utils.orderGroupId, may seed stored chats, opens the activity with open and polls with waitFor
 * until asynchronous writes show up. The private helpers at the bottom seed RealmGroupId rows,
 * read texts back, filter Recent entries by group and stand in for the media store during picking.
 */
package com.alnolio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.Chat.fragments.ImagePopupDialog;
import com.alnolio.RealmDataBase.RealmHandler;
import com.alnolio.RealmDataBase.models.RealmChat;
import com.alnolio.RealmDataBase.models.RealmGroupId;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.alnolio.utils.Utils;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestCase {

    /**
     * Each test assigns these before use; recentOf reads groupId, so groupId must be set before
     * any recentOf call.
     */
    private ParseUser me;
    private ParseUser other;
    private String groupId;

    /**
     * Signs up other first and me second, then opens the chat with the same id pair that groupId
     * is built from, so later queries by groupId hit the group the activity writes to. The first
     * test builds groupId with the pair in the opposite order and still finds its recents, so the
     * id does not depend on array order.
     */
    private ChatActivity openPrivateChat() throws Exception {
        other = signUp("Bea Other", "BLUE", null);
        me = signUp("Al Me", "RED", null);
        groupId = Utils.orderGroupId(new String[]{other.getObjectId(), me.getObjectId()});
        return open(new Intent().putExtra("groupid", new String[]{other.getObjectId(), me.getObjectId()}));
    }

    /**
     * setup() runs the whole Robolectric lifecycle through create, start, resume and visible
     * before the activity is returned.
     */
    private static ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Seeds seven stored chats m0 to m6 and an unread counter of 3, both locally and on the
     * server. Opening the chat must show only the newest five (m2 to m6), zero both counters and
     * create a Recent for the other member.
     */
    @Test
    public void openingPrivateChatTitlesCreatesRecentsShowsLast5AndResetsUnread() throws Exception {
        other = signUp("Bea Other", "BLUE", null);
        me = signUp("Al Me", "RED", null);
        groupId = Utils.orderGroupId(new String[]{me.getObjectId(), other.getObjectId()});
        storeChats(groupId, 7);
        // A random key keeps this Recent entry apart from entries that other tests write to the
        // same remote tree.
        String recentKey = "-r" + UUID.randomUUID().toString().replace("-", "");
        firebase("PUT", "Recent/" + recentKey, new JSONObject().put("userId", me.getObjectId())
                .put("groupId", groupId).put("counter", 3).toString());
        RealmRecent local = new RealmRecent();
        local.setGroupId(groupId);
        local.setRecentId(recentKey);
        local.setCounter(3);
        Realm.getDefaultInstance().copyToRealm(local);

        final ChatActivity chat = open(new Intent().putExtra("groupid", new String[]{other.getObjectId(), me.getObjectId()}));
        final TextView title = (TextView) chat.findViewById(R.id.chatRecipientNameId);
        // The title is filled in asynchronously, so the test polls until it has any text before
        // comparing it.
        waitFor("title", () -> title.getText().length() > 0);
        assertEquals("Bea Other", title.getText().toString());
        // Seven stored chats with a window of five gives m2..m6, so m2 is at index 0.
        assertEquals(5, ChatActivity.realmListChat.size());
        assertEquals("m2", ChatActivity.realmListChat.get(0).getText());
        assertEquals(0, local.getCounter());

        // The seeded entry for me plus the one the activity creates for the other member makes
        // two.
        waitFor("both recents", () -> recents(groupId).size() == 2);
        // The server-side reset happens after the local one, so it is polled rather than asserted
        // right away.
        waitFor("unread reset on the server", () -> ((JSONObject) firebase("GET", "Recent/" + recentKey, null)).getInt("counter") == 0);
        JSONObject others = recentOf(other.getObjectId());
        assertEquals("Al Me", others.getString("description"));
        assertEquals(me.getObjectId(), others.getString("profileId"));
        assertEquals(0, others.getInt("counter"));
    }

    /**
     * The first click happens while the input is empty. Only two messages end up stored, so an
     * empty send produces no message. The Enter key, sent as a down and up pair, sends just as the
     * button does.
     */
    @Test
    public void sendingTextByButtonAndEnterPushesStoresAndUpdatesRecents() throws Exception {
        final ChatActivity chat = openPrivateChat();
        waitFor("both recents", () -> recents(groupId).size() == 2);
        EditText input = (EditText) chat.findViewById(R.id.input_msg);

        chat.findViewById(R.id.input_msg_button).performClick();
        input.setText("hello");
        chat.findViewById(R.id.input_msg_button).performClick();
        // The input is cleared once a send succeeds.
        assertEquals("", input.getText().toString());
        // The local Recent's last message is updated synchronously, before any server round trip.
        assertEquals("hello", RealmHandler.checkIfRecentExists(Realm.getDefaultInstance(), groupId).getLastMessage());
        // Waiting for 1 here means the later check for 2 sees exactly one increment per sent
        // message.
        waitFor("other's unread counter", () -> recentOf(other.getObjectId()).getInt("counter") == 1);
        input.setText("second");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        waitFor("two messages in the store", () -> storedTexts(groupId).size() == 2);
        // Exactly two texts in send order confirms that the empty click stored nothing.
        assertEquals("[hello, second]", storedTexts(groupId).toString());
        assertEquals(2, ChatActivity.realmListChat.size());
        JSONObject messages = (JSONObject) firebase("GET", "Message/" + groupId, null);
        assertEquals(2, messages.length());
        // Every server message must repeat its own map key in its key field and carry the sender's
        // id and name.
        for (Iterator<String> keys = messages.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject message = messages.getJSONObject(key);
            assertEquals(key, message.getString("key"));
            assertEquals(me.getObjectId(), message.getString("userId"));
            assertEquals("Al Me", message.getString("name"));
        }

        waitFor("other's unread counter", () -> recentOf(other.getObjectId()).getInt("counter") == 2);
        assertEquals("second", recentOf(other.getObjectId()).getString("lastMessage"));
        assertEquals(me.getObjectId(), recentOf(other.getObjectId()).getString("lastUser"));
        // The sender's own Recent also gets the last message, not only the other member's.
        assertEquals("second", recentOf(me.getObjectId()).getString("lastMessage"));
    }

    /**
     * Own text first, then two messages written straight to the server as the other member. Row 1
     * shows the author's name because the author changes from row 0. Row 2 has the same author as
     * row 1, so its name is INVISIBLE, which keeps its space rather than collapsing it.
     */
    @Test
    public void otherMembersMessagesArriveAsRecipientRowsNamedWhenTheAuthorChanges() throws Exception {
        final ChatActivity chat = openPrivateChat();
        ((EditText) chat.findViewById(R.id.input_msg)).setText("hi Bea");
        chat.findViewById(R.id.input_msg_button).performClick();
        for (String text : new String[]{"hi Al", "how are you"}) {
            String key = "-t" + UUID.randomUUID().toString().replace("-", "");
            // Writing under Message/<groupId>/<key> mimics another device sending; the activity
            // has to pick these up through its listener.
            firebase("PUT", "Message/" + groupId + "/" + key, new JSONObject().put("key", key).put("type", "text")
                    .put("text", text).put("userId", other.getObjectId()).put("name", "Bea Other").toString());
        }
        waitFor("three rows", () -> ChatActivity.realmListChat.size() == 3);

        assertEquals("hi Bea", ((TextView) row(0).findViewById(R.id.sender_message)).getText().toString());
        TextView firstName = (TextView) row(1).findViewById(R.id.recipientNameId);
        assertEquals(View.VISIBLE, firstName.getVisibility());
        assertEquals("Bea Other", firstName.getText().toString());
        assertEquals("hi Al", ((TextView) row(1).findViewById(R.id.recipient_message)).getText().toString());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.recipientNameId).getVisibility());
    }

    /**
     * Three picks go through the add-image dialog: item 0 (camera) returns a 64x48 bitmap in the
     * "data" extra, and item 1 (gallery) returns content URIs for an image and a video. The
     * expected result traces as follows. The camera bitmap keeps 64x48. The 1600x1200 gallery
     * photo is stored as 400x300, the same 4:3 ratio at a quarter of the size. The 95400 ms video
     * becomes a duration of 95, because 95400 / 1000 = 95.4 is truncated.
     */
    @Test
    public void photosFromCameraAndGalleryAndVideoFromGalleryAreUploadedAndPushed() throws Exception {
        final ChatActivity chat = openPrivateChat();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        new FileOutputStream(photo).write(jpeg(1600, 1200));
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Only a few bytes are written, so a file exists at the path; the duration comes from the
        // media-info registration below.
        new FileOutputStream(video).write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // ShadowMediaPlayer answers duration queries for this data source with 95400 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(95400, 0));
        MediaProvider.paths.put("images", photo.getPath());
        MediaProvider.paths.put("video", video.getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        pick(chat, 0, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        pick(chat, 1, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        pick(chat, 1, new Intent().setData(Uri.parse("content://media/external/video/media/9")));

        // Before the first message exists the GET does not return a JSONObject, hence the
        // instanceof check ahead of the cast.
        waitFor("three media messages", () -> firebase("GET", "Message/" + groupId, null) instanceof JSONObject
                && ((JSONObject) firebase("GET", "Message/" + groupId, null)).length() == 3);
        List<String> found = new ArrayList<>();
        JSONObject messages = (JSONObject) firebase("GET", "Message/" + groupId, null);
        for (Iterator<String> keys = messages.keys(); keys.hasNext(); ) {
            JSONObject message = messages.getJSONObject(keys.next());
            // Videos carry their upload URL under "video", images under "picture"; either must
            // point at the Parse file store.
            String url = message.optString(message.getString("type").equals("video") ? "video" : "picture");
            assertTrue(url, url.contains("/parse/files/"));
            found.add(message.getString("type") + " " + message.optInt("picture_width") + "x"
                    + message.optInt("picture_height") + " " + message.optLong("duration"));
        }
        // Sorting makes the comparison independent of the order in which the server returns keys.
        java.util.Collections.sort(found);
        assertEquals("[image 400x300 0, image 64x48 0, video 0x0 95]", found.toString());
    }

    /**
     * The cursor is placed between "a" and "b". The emoji button swaps its icon to the keyboard, a
     * grid item is inserted at the cursor, the popup's first child acts as backspace, and a second
     * button click hides the popup and restores the smile icon.
     */
    @Test
    public void emojiPopupInsertsAtTheCursorAndBackspaceDeletes() throws Exception {
        ChatActivity chat = openPrivateChat();
        ImageView emojiButton = (ImageView) chat.findViewById(R.id.emoji_btn);
        EditText input = (EditText) chat.findViewById(R.id.input_msg);
        input.setText("ab");
        input.setSelection(1);

        emojiButton.performClick();
        assertEquals(R.drawable.iconkeyboard, shadowOf(emojiButton.getDrawable()).getCreatedFromResId());
        // The popup has no accessor; it is read from the click listener's field that holds the
        // captured local variable popup.
        Field captured = shadowOf(emojiButton).getOnClickListener().getClass().getDeclaredField("val$popup");
        captured.setAccessible(true);
        pt.jesbee.emojicons.EmojiconsPopup popup = (pt.jesbee.emojicons.EmojiconsPopup) captured.get(shadowOf(emojiButton).getOnClickListener());
        popup.showAtBottom();
        ViewGroup content = (ViewGroup) popup.getContentView();
        // Child 1 of the popup content is the emoji grid and child 0 is the key that deletes.
        GridView grid = (GridView) content.getChildAt(1);
        grid.performItemClick(null, 0, 0);
        // The code point is above 0xFFFF, so it takes two chars; the backspace check returning
        // "ab" shows that both are removed together.
        String emoji = new String(Character.toChars(0x1F600));
        assertEquals("a" + emoji + "b", input.getText().toString());
        content.getChildAt(0).performClick();
        assertEquals("ab", input.getText().toString());

        emojiButton.performClick();
        assertTrue(!popup.isShowing());
        assertEquals(R.drawable.smile, shadowOf(emojiButton.getDrawable()).getCreatedFromResId());
    }

    /**
     * Twelve stored chats with the group given as a plain string. The window starts at m7..m11.
     * Each refresh prepends up to five older chats: the first adds m2..m6 (10 rows), the second
     * adds only m0 and m1 (12 rows), and the third finds nothing more.
     */
    @Test
    public void pullToRefreshAddsTheFiveOlderMessagesOldestFirst() throws Exception {
        other = signUp("Bea Other", "BLUE", null);
        me = signUp("Al Me", "RED", null);
        groupId = "grp" + UUID.randomUUID().toString().replace("-", "");
        storeChats(groupId, 12);
        ChatActivity chat = open(new Intent().putExtra("groupid", groupId));
        assertEquals("[m7, m8, m9, m10, m11]", texts(ChatActivity.realmListChat).toString());

        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // fetches it and onRefresh is called directly instead of through a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh =
                (SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.swipeRefreshLayout));
        refresh.onRefresh();
        assertEquals("[m2, m3, m4, m5, m6, m7, m8, m9, m10, m11]", texts(ChatActivity.realmListChat).toString());
        refresh.onRefresh();
        assertEquals(12, ChatActivity.realmListChat.size());
        assertEquals("m0", ChatActivity.realmListChat.get(0).getText());
        refresh.onRefresh();
        assertEquals(12, ChatActivity.realmListChat.size());

        // After another ChatActivity is created for an empty group, the first activity's adapter
        // must still report its 12 items.
        open(new Intent().putExtra("groupid", "grp" + UUID.randomUUID()));
        assertEquals(12, ((RecyclerView) chat.findViewById(R.id.conversation_view)).getAdapter().getItemCount());
    }

    /**
     * With a member array plus chatgroupid, tempGroupId is the given chatgroupid rather than an id
     * built from the members. With only a string id and groupName, the title shows groupName and
     * messages are stored under that string.
     */
    @Test
    public void groupChatsUseTheirGroupIdAndTitle() throws Exception {
        other = signUp("Bea Other", "BLUE", null);
        ParseUser third = signUp("Cy Third", "YELLOW", null);
        me = signUp("Al Me", "RED", null);
        String memberGroup = "grp" + UUID.randomUUID().toString().replace("-", "");
        ChatActivity members = open(new Intent().putExtra("groupid", new String[]{me.getObjectId(),
                other.getObjectId(), third.getObjectId()}).putExtra("chatgroupid", memberGroup).putExtra("groupName", "Trio"));
        assertEquals(memberGroup, ChatActivity.tempGroupId);
        ((EditText) members.findViewById(R.id.input_msg)).setText("to the trio");
        members.findViewById(R.id.input_msg_button).performClick();
        // The GET returns null until something exists under the path.
        waitFor("group message", () -> firebase("GET", "Message/" + memberGroup, null) != null);

        String plainGroup = "grp" + UUID.randomUUID().toString().replace("-", "");
        ChatActivity named = open(new Intent().putExtra("groupid", plainGroup).putExtra("groupName", "Fans"));
        assertEquals(plainGroup, ChatActivity.tempGroupId);
        assertEquals("Fans", ((TextView) named.findViewById(R.id.chatRecipientNameId)).getText().toString());
        ((EditText) named.findViewById(R.id.input_msg)).setText("to the fans");
        named.findViewById(R.id.input_msg_button).performClick();
        waitFor("plain group message", () -> firebase("GET", "Message/" + plainGroup, null) != null);
        assertEquals("[to the fans]", storedTexts(plainGroup).toString());
    }

    /**
     * Stored order is own text, an image with no user, then an image by the other member, who has
     * an uploaded avatar. Image rows hide the text view (GONE). Tapping an image opens the
     * full-image popup, and tapping an avatar starts the profile screen for that user.
     */
    @Test
    public void rowsShowPicturesAndAvatarsAndTapsOpenThePopupAndTheProfile() throws Exception {
        ParseFile picture = new ParseFile("avatar.jpg", jpeg(8, 8));
        picture.save();
        other = signUp("Bea Other", "BLUE", null);
        other.put("picture", picture);
        other.save();
        me = signUp("Al Me", "RED", null);
        groupId = Utils.orderGroupId(new String[]{me.getObjectId(), other.getObjectId()});
        RealmChat text = chat("mine", me.getObjectId(), "Al Me");
        RealmChat image = chat(null, other.getObjectId(), "Bea Other");
        image.setType("image");
        image.setPicture(picture.getUrl());
        RealmChat noUser = chat(null, null, null);
        noUser.setType("image");
        noUser.setPicture(picture.getUrl());
        storeGroup(groupId, text, noUser, image);
        ChatActivity chatActivity = open(new Intent().putExtra("groupid", new String[]{me.getObjectId(), other.getObjectId()}));

        assertEquals(View.VISIBLE, row(0).findViewById(R.id.sender_message).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.recipient_image).getVisibility());
        final View recipient = row(2);
        assertEquals(View.GONE, recipient.findViewById(R.id.recipient_message).getVisibility());
        assertEquals(View.VISIBLE, recipient.findViewById(R.id.recipient_image).getVisibility());
        // The avatar is loaded by Glide in the background; the test polls until the ImageView
        // holds a Glide drawable.
        waitFor("avatar", () -> ((ImageView) recipient.findViewById(R.id.avatar)).getDrawable()
                instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);

        recipient.findViewById(R.id.recipient_image).performClick();
        // The popup's fragment transaction runs on the main looper, so the looper is idled before
        // the fragment is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImagePopupDialog popup = (ImagePopupDialog) chatActivity.getSupportFragmentManager().findFragmentByTag("popup-full-image");
        assertEquals(picture.getUrl(), popup.getArguments().getString("imageUrl"));

        recipient.findViewById(R.id.avatar).performClick();
        Intent profile = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals(Poke_UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.getObjectId(), profile.getStringExtra("userobjectid"));
    }

    /**
     * A company 0.1 degrees of latitude from the user, about 11 km, is inside the 50 km radius, so
     * its banner is fetched for a located user. A user without a location gets all banners, which
     * also include this one. The random offset places each run at a fresh spot.
     */
    @Test
    public void bannersOfCompaniesWithin50kmOrElseAllBannersAreFetched() throws Exception {
        ParseGeoPoint here = new ParseGeoPoint(-33.9 + Math.random(), 18.4 + Math.random());
        ParseObject near = new ParseObject("Company");
        near.put("location", new ParseGeoPoint(here.getLatitude() + 0.1, here.getLongitude()));
        near.save();
        ParseObject banner = new ParseObject("Banners");
        banner.put("IdCompany", near);
        banner.put("imageFile", new ParseFile("banner.jpg", jpeg(4, 4)));
        banner.save();

        signUp("Near Banner", "RED", here);
        open(new Intent().putExtra("groupid", "grp" + UUID.randomUUID()));
        waitFor("near banner", () -> ChatActivity.urlAddList.contains(banner.getParseFile("imageFile").getUrl()));

        // urlAddList is static and keeps its contents across activities, so it is emptied before
        // the second case.
        ChatActivity.urlAddList.clear();
        signUp("No Location", "RED", null);
        open(new Intent().putExtra("groupid", "grp" + UUID.randomUUID()));
        waitFor("all banners", () -> ChatActivity.urlAddList.contains(banner.getParseFile("imageFile").getUrl()));
        assertTrue(ChatActivity.urlAddList.size() >= 1);
    }

    /**
     * Opens the add-image dialog and chooses the given list item. It idles the main looper so the
     * resulting started activity is recorded, then hands back RESULT_OK with the given intent as
     * that activity's result.
     */
    private static void pick(ChatActivity chat, int item, Intent result) {
        chat.findViewById(R.id.add_image_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, result);
    }

    /**
     * Looks up a row of the static ChatActivity.conversationView through the inherited
     * two-argument row helper.
     */
    private static View row(int position) {
        return row(ChatActivity.conversationView, position);
    }

    /**
     * Each chat gets a random key so stored chats never share one.
     */
    private RealmChat chat(String text, String userId, String name) {
        RealmChat chat = new RealmChat();
        chat.setType("text");
        chat.setText(text);
        chat.setUserId(userId);
        chat.setName(name);
        chat.setKey("-k" + UUID.randomUUID());
        return chat;
    }

    /**
     * Stores chats m0..m(count-1) in order, all authored by other, so other must be signed up
     * first; the highest index is the newest in the tests' expectations.
     */
    private void storeChats(String group, int count) {
        RealmChat[] chats = new RealmChat[count];
        for (int i = 0; i < count; i++) {
            chats[i] = chat("m" + i, other.getObjectId(), "Bea Other");
        }
        storeGroup(group, chats);
    }

    private static void storeGroup(String group, RealmChat... chats) {
        RealmList<RealmChat> list = new RealmList<>();
        java.util.Collections.addAll(list, chats);
        RealmGroupId realmGroupId = new RealmGroupId();
        realmGroupId.setGroupId(group);
        realmGroupId.setRealmChat(list);
        Realm.getDefaultInstance().copyToRealm(realmGroupId);
    }

    private static List<String> texts(List<RealmChat> chats) {
        List<String> texts = new ArrayList<>();
        for (RealmChat chat : chats) {
            texts.add(chat.getText());
        }
        return texts;
    }

    /**
     * Returns an empty list when the group is not stored yet, so waitFor conditions can poll
     * before the first message arrives.
     */
    private static List<String> storedTexts(String group) {
        RealmGroupId stored = Realm.getDefaultInstance().where(RealmGroupId.class).equalTo("groupId", group).findFirst();
        return stored == null ? new ArrayList<String>() : texts(stored.getRealmChat());
    }

    /**
     * Fetches the whole Recent tree and keeps only the entries whose groupId matches.
     */
    private static List<JSONObject> recents(String group) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONObject all = (JSONObject) firebase("GET", "Recent", null);
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            JSONObject recent = all.getJSONObject(keys.next());
            if (group.equals(recent.optString("groupId"))) {
                found.add(recent);
            }
        }
        return found;
    }

    /**
     * Returns null when the user has no Recent in groupId.
     */
    private JSONObject recentOf(String userId) throws Exception {
        for (JSONObject recent : recents(groupId)) {
            if (userId.equals(recent.getString("userId"))) {
                return recent;
            }
        }
        return null;
    }

    /**
     * The phone's media store: one file for image URIs, one for video URIs.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Keyed by the URI's second path segment ("images" or "video") and filled by the media
         * test before the provider is registered.
         */
        static final java.util.Map<String, String> paths = new java.util.HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{paths.get(uri.getPathSegments().get(1))});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
