/*
 * onCreateFinished fills the list from the local store at once. It then starts a Firebase query on
 * the Recent node for rows whose user id equals the current Parse user, so a logged-in Parse user
 * is needed before this screen opens. notifyAdapter is static and can be called from outside to
 * re-read the store into the adapter's shared list and redraw it.
 */
package com.alnolio.MainScreen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alnolio.Chat.activities.BaseActivity;
import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.Chat.adapters.FirebaseBaseAdapter;
import com.alnolio.Chat.adapters.RecentChatsAdapter;
import com.alnolio.Chat.models.Recent;
import com.alnolio.R;
import com.alnolio.RealmDataBase.RealmHandler;
import com.alnolio.utils.Constants;
import com.alnolio.utils.ParseUtils;
import com.firebase.client.Firebase;
import com.parse.ParseUser;

import io.realm.Realm;

/**
 * The recent chats, newest first, from the phone's store. The store follows the current user's
 * Recent rows in Firebase.
 */
public class MainMenuActivity extends BaseActivity {

    public static boolean isBackPressed;

    @Override
    protected int getLayout() {
        return R.layout.activity_main_menu;
    }

    @Override
    protected void onCreateFinished(Bundle savedInstanceState) {
        RecyclerView recentList = (RecyclerView) findViewById(R.id.recent_list);
        recentList.setLayoutManager(new LinearLayoutManager(this));
        recentList.setAdapter(ParseUtils.giveRecentChatAdapter());
        // Shows what the store already holds, before Firebase answers.
        notifyAdapter();

        // updateRealmRecentDB writes through ChatActivity's Realm.
        ChatActivity.mRealm = Realm.getDefaultInstance();
        // This adapter is never set on a list; it exists only for the data it receives from the
        // query, so its view methods below do nothing.
        new FirebaseBaseAdapter<Recent, RecyclerView.ViewHolder>(new Firebase(Constants.FIREBASE_URL)
                .child(Constants.Recent.NODE).orderByChild(Constants.Recent.USER_ID)
                .equalTo(ParseUser.getCurrentUser().getObjectId()), Recent.class, getApplicationContext()) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
    }

    /**
     * Reloads the list from the store; does nothing before the list was first shown.
     */
    public static void notifyAdapter() {
        RecentChatsAdapter adapter = ParseUtils.currentRecentChatAdapter;
        if (adapter != null) {
            // realmListRecent is a static field of the adapter class; here it is replaced with a
            // fresh read of the store before every redraw.
            RecentChatsAdapter.realmListRecent = RealmHandler.getRecentRealm(Realm.getDefaultInstance());
            adapter.notifyDataSetChanged();
        }
    }
}
