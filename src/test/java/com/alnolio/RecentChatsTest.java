/*
 * Tests the recent-chats list: rows come from Recent entries created on the server through
 * LamdbaHandler, and the list follows later server changes. The first test creates two recents,
 * pushes a new message and then deletes one entry directly through the firebase helper, polling
 * after each step until the RecyclerView reflects it. The second test binds RecentChatsAdapter by
 * hand over rows copied into the default Realm, checking that a rebound view holder keeps the
 * avatar of its latest row.
 */
package com.alnolio;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolio.AWS.LamdbaHandler;
import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.Chat.adapters.RecentChatsAdapter;
import com.alnolio.MainScreen.MainMenuActivity;
import com.alnolio.RealmDataBase.models.Members;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.alnolio.utils.DateTimeUtils;
import com.alnolio.utils.Utils;
import com.parse.ParseUser;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecentChatsTest extends AppTestCase {

    @Test
    public void recentRowsFollowTheServerNewestFirstAndOpenTheirChat() throws Exception {
        ParseUser bea = signUp("Bea Other", "BLUE", null);
        ParseUser cy = signUp("Cy Third", "YELLOW", null);
        final ParseUser me = signUp("Al Me", "RED", null);
        // Bea's chat has two members and Cy's three; Utils.orderGroupId builds each group id from
        // the member ids.
        String withBea = createRecent(me, bea, me, bea);
        final String withCy = createRecent(me, cy, me, bea, cy);

        MainMenuActivity screen = Robolectric.setupActivity(MainMenuActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recent_list);
        waitFor("two recents", () -> list.getAdapter().getItemCount() == 2);
        // There are no unread messages yet, so the counter is hidden, and a date taken just now
        // renders as "now".
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.counterNotMainId).getVisibility());
        assertEquals("now", text(row(list, 0), R.id.dateTime));

        // The pause puts the message timestamp after the creation timestamps, which also come from
        // new Date(), so this message decides the newest-first order.
        Thread.sleep(1000);
        // Bea sends one message into withBea; the count argument 1 is what the row counter then
        // shows.
        LamdbaHandler.invokeUpdateMessage(screen, "sendMessageV2", me.getObjectId(), bea.getObjectId(),
                DateTimeUtils.formatDateTime(new Date()), 1, withBea, "hi Al", "Bea Other: ");
        waitFor("new message", () -> "hi Al".equals(text(row(list, 0), R.id.lastMessage)));
        assertEquals("Bea Other", text(row(list, 0), R.id.userName));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.counterNotMainId).getVisibility());
        assertEquals("1", text(row(list, 0), R.id.counterNotMainId));
        assertEquals("Cy Third", text(row(list, 1), R.id.userName));
        // A two-member chat shows the contact placeholder and a three-member chat the group image.
        waitFor("avatars", () -> avatar(row(list, 0)) == R.drawable.nophotocontacts
                && avatar(row(list, 1)) == R.drawable.groupprofileimg);

        row(list, 0).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(withBea, chat.getStringExtra("chatgroupid"));
        assertEquals("Bea Other", chat.getStringExtra("groupName"));
        // Member order in the extra is not fixed, so both arrays are sorted before comparing.
        String[] members = chat.getStringArrayExtra("groupid");
        Arrays.sort(members);
        String[] expected = {me.getObjectId(), bea.getObjectId()};
        Arrays.sort(expected);
        assertArrayEquals(expected, members);

        // Entry keys are not known to the test, so entries are matched by their groupId and userId
        // fields; only this user's entry for Cy's group is deleted.
        JSONObject all = (JSONObject) firebase("GET", "Recent", null);
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject recent = all.getJSONObject(key);
            if (withCy.equals(recent.optString("groupId")) && me.getObjectId().equals(recent.optString("userId"))) {
                firebase("DELETE", "Recent/" + key, null);
            }
        }
        // The deletion is made outside the app, so this checks that the list follows removals on
        // the server.
        waitFor("removed recent", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bea Other", text(row(list, 0), R.id.userName));
    }

    @Test
    public void aRecycledRowDropsTheAvatarOfTheRowItShowedBefore() throws Exception {
        ParseUser bea = signUp("Bea Other", "BLUE", null);
        // Bea's row has three members and the missing user's row two, so the first binds as a
        // group and the second as a one-to-one chat.
        RealmList<RealmRecent> recents = new RealmList<>();
        recents.add(recent(bea.getObjectId(), 3));
        recents.add(recent("noSuchUser", 2));
        RecyclerView.Adapter adapter = new RecentChatsAdapter(recents);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The same holder is bound to row 0 and then row 1, as a RecyclerView does when it
        // recycles a view, so an avatar load started for row 0 must not land on it afterwards.
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        // A second holder bound to row 0 signals when row 0's avatar work has finished.
        final RecyclerView.ViewHolder group = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(group, 0);
        waitFor("group avatar", () -> avatar(group.itemView) == R.drawable.groupprofileimg);
        // The sleep and the main-looper drain give any late result from the first bind time to
        // reach the recycled view before it is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.nophotocontacts, avatar(recycled.itemView));
    }

    /**
     * Builds a RealmRecent with the given profile id, the current date and members named m0 to
     * m(n-1). It then copies the row into the default Realm and returns the managed copy the
     * adapter will read.
     */
    private static RealmRecent recent(String profileId, int members) {
        RealmRecent recent = new RealmRecent();
        recent.setProfileId(profileId);
        recent.setDate(DateTimeUtils.formatDateTime(new Date()));
        RealmList<Members> list = new RealmList<>();
        for (int i = 0; i < members; i++) {
            list.add(new Members("m" + i));
        }
        recent.setMembers(list);
        return Realm.getDefaultInstance().copyToRealm(recent);
    }

    /**
     * Creates a Recent for user through the createRecentConversation lambda, with its profile set
     * to profile and its group id built from the ordered member ids. It then polls the whole
     * Recent node until that group id appears; for example, (me, bea, me, bea) gives a two-member
     * group.
     */
    private static String createRecent(ParseUser user, ParseUser profile, ParseUser... members) throws Exception {
        String[] ids = new String[members.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = members[i].getObjectId();
        }
        final String groupId = Utils.orderGroupId(ids);
        LamdbaHandler.invokeCreateRecent(null, "createRecentConversation", user.getObjectId(), groupId,
                Arrays.asList(ids), DateTimeUtils.formatDateTime(new Date()),
                profile.getObjectId(), "private", "Al Me", "");
        waitFor("recent of " + groupId, () -> firebase("GET", "Recent", null).toString().contains(groupId));
        return groupId;
    }

    /**
     * Returns the resource id of the row's avatar drawable, or 0 while none is set, so polls can
     * compare it against drawable ids.
     */
    private static int avatar(View row) {
        ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
        return avatar.getDrawable() == null ? 0 : shadowOf(avatar.getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
