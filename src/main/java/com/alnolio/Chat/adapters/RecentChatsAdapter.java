/*
 * Shows the recent-chat list in a RecyclerView, one row per RealmRecent taken from a list held in
 * a static field. Each bind fills the row's name, last message, relative time and unread counter
 * straight away. It then looks up the other profile's user record with a cache-first Parse query
 * and sets the avatar when the reply arrives, but only if the holder still shows the same recent.
 * Tapping a row opens ChatActivity with the member names, description and group id as extras.
 */
package com.alnolio.Chat.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.R;
import com.alnolio.RealmDataBase.models.RealmRecent;
import com.alnolio.utils.Constants;
import com.alnolio.utils.DateTimeUtils;
import com.firebase.client.Firebase;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.realm.RealmList;

import java.util.List;

public class RecentChatsAdapter extends RecyclerView.Adapter<RecentChatsAdapter.RecentViewHolder> {

    private static String TAG = RecentChatsAdapter.class.getSimpleName();
    /**
     * Static, so each constructor call replaces the list for every adapter instance; getItemCount
     * and every bind read whichever list was assigned last.
     */
    public static RealmList<RealmRecent> realmListRecent;

    public RecentChatsAdapter(RealmList<RealmRecent> list){
        this.realmListRecent = list;
    }
    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_list_item, parent, false);

        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecentViewHolder holder, int position) {
        final RealmRecent currentRealmRecent = realmListRecent.get(position);
        final Context context = holder.itemView.getContext();

            // A one-element array lets the anonymous callback below assign the thumbnail; each
            // bind gets its own array.
            final ParseFile[] img = {null};
        // A recycled holder drops the avatar of the row it showed before, and the tag tells the
        // query below which row the holder shows when it returns.
        holder.avatarImageView.setParseFile(null);
        holder.avatarImageView.setImageResource(R.drawable.nophotocontacts);
        holder.itemView.setTag(currentRealmRecent);
        ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("_User");
        // CACHE_ELSE_NETWORK answers from the query cache when it holds a result and goes to the
        // server only otherwise, so a row that is bound again usually gets its avatar without a
        // network round trip.
        userQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // objectId is the unique key of a Parse record, so at most one user matches; only the
        // first result is used below.
        userQuery.whereEqualTo("objectId",currentRealmRecent.getProfileId());
        userQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null){
                    // The reply can arrive after the row was recycled or after the Realm object
                    // was deleted. The tag identity check and isValid stop a late reply from
                    // painting another row's avatar or reading a dead object.
                    if(objects.size() > 0 && currentRealmRecent.isValid() && holder.itemView.getTag() == currentRealmRecent){
                        // Two or fewer members is treated as a one-to-one chat and shows the other
                        // user's thumbnail. Larger groups get the fixed group picture, even though
                        // the user lookup succeeded.
                        if(currentRealmRecent.getMembers().size() <= 2){
                            img[0] = (ParseFile) objects.get(0).get("thumbnail");
                            if(img[0] != null){
                                holder.avatarImageView.setParseFile(img[0]);
                                holder.avatarImageView.loadInBackground();
                            } else {
                                holder.avatarImageView.setImageResource(R.drawable.nophotocontacts);
                            }
                        } else {
                            holder.avatarImageView.setImageResource(R.drawable.groupprofileimg);
                        }
                    }
                } else {
                    // On a failed query the placeholder avatar set before the query stays in
                    // place.
                    Log.d(TAG,"Nao está a apanhar a Query User");
                }
            }
        });
      if(currentRealmRecent.getCounter() == 0) { //Se o número de mensagens unread for = 0
            holder.counterImg.setVisibility(View.INVISIBLE); //Então o counter num aparece(visible)
            holder.counterText.setVisibility(View.INVISIBLE);

        } else {
          // The text is only set in this branch; the zero branch leaves the old number in place,
          // but it is hidden.
          holder.counterText.setText(Integer.toString(currentRealmRecent.getCounter()));
          holder.counterImg.setVisibility(View.VISIBLE);
          holder.counterText.setVisibility(View.VISIBLE);
// Caso contrario vai aparecer o circle e mostrar o numero correspondente das mensagens unread
        }

        //Setup de todos as views que estamos a usar na recent list
        holder.userNameTextView.setText(currentRealmRecent.getDescription());
        holder.lastMessageTextView.setText(currentRealmRecent.getLastMessage());
        // The stored date string goes through formatDateTime before
        // getRelativeTimeSpanWithoutExeption turns it into the row's time text.
        holder.dateTimeTextView.setText(DateTimeUtils.getRelativeTimeSpanWithoutExeption(context,
                    DateTimeUtils.formatDateTime(currentRealmRecent.getDate())));

        // A new listener is set on every bind, so a recycled row opens the chat it shows now and
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                Intent intent = new Intent(context, ChatActivity.class);
                // Member names are copied at click time, so the extras reflect the members stored
                // when the row is tapped; three members give an array of length 3.
                final String[] members = new String[currentRealmRecent.getMembers().size()];
                for (int i = 0; i < currentRealmRecent.getMembers().size(); i++)
                    members[i] = currentRealmRecent.getMembers().get(i).getName();
                // The groupid key carries the member-name array and chatgroupid carries the group
                // id; these keys must match the ones the chat screen reads.
                intent.putExtra("groupid", members);
                intent.putExtra("groupName", currentRealmRecent.getDescription());
                intent.putExtra("chatgroupid", currentRealmRecent.getGroupId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so the count follows the list assigned last.
        return realmListRecent.size();
    }

    /**
     * Deletes this recent's child, keyed by recentId, under Constants.Recent.NODE at the Firebase
     * root from Constants. A recent without a recentId is skipped because there is no child key to
     * remove. removeValue is not waited on.
     */
    private void firebaseRemove(int position){
        if (realmListRecent.get(position).getRecentId() != null) {
            Firebase mFirebaseRecent = new Firebase(Constants.FIREBASE_URL).child(Constants.Recent.NODE)
                    .child(realmListRecent.get(position).getRecentId());
            mFirebaseRecent.removeValue();
        }
    }

    protected static class RecentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.avatar) public ParseImageView avatarImageView;
        @Bind(R.id.userName) public TextView userNameTextView;
        @Bind(R.id.lastMessage) public TextView lastMessageTextView;
        @Bind(R.id.dateTime) public TextView dateTimeTextView;
        @Bind(R.id.counterNotMainId) public TextView counterText;
        @Bind(R.id.counterNotImgMainId) public ImageView counterImg;


        public RecentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
