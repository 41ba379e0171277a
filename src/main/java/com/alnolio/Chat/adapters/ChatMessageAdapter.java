/*
 * Renders a chat as a RecyclerView list of sender and recipient rows read from a RealmList of
 * RealmChat. getItemViewType picks the row kind from each message's user id, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills in text or picture, name and avatar.
 * The picture URL travels on the hidden text view's tag, where the holders' click listeners read
 * it to open a full-size popup. loadingAd switches touch blocking on and off for the parent
 * activity's window.
 */
package com.alnolio.Chat.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.alnolio.Chat.fragments.ImagePopupDialog;
import com.alnolio.Chat.models.ChatMessageType;
import com.alnolio.Poke_UserProfile;
import com.alnolio.R;
import com.alnolio.RealmDataBase.models.RealmChat;
import com.alnolio.utils.ParseUtils;
import com.firebase.client.Query;
import com.parse.ParseImageView;

import io.realm.RealmList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Shows RealmChat messages as sender or recipient rows, from the list given to this adapter.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.BaseViewHolder> {
    private static final String TAG = ChatMessageAdapter.class.getSimpleName();
    /**
     * Read on every bind and count; the adapter keeps the reference it was given and reads that
     * list directly.
     */
    public RealmList<RealmChat> realmListChat;

    /**
     * The two view type values only need to differ from each other; they are matched in
     * onCreateViewHolder and onBindViewHolder.
     */
    private static final int SENDER_ITEM_VIEW_TYPE = 11;
    private static final int RECIPIENT_ITEM_VIEW_TYPE = 21;

    /**
     * Messages whose user id equals this one are shown as sender rows.
     */
    private final String currentUserObjectId;
    /**
     * Supplies the fragment manager for the image popups, the context for launching the profile
     * screen, and the window whose touch flags loadingAd changes.
     */
    private final AppCompatActivity parentActivity;

    public ChatMessageAdapter(String currentUserId, Query query, final AppCompatActivity parentActivity, RealmList<RealmChat> mRealmListChat) {
        this.currentUserObjectId = currentUserId;
        this.realmListChat = mRealmListChat;
        this.parentActivity = parentActivity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case RECIPIENT_ITEM_VIEW_TYPE:
                View viewRecipient = inflater.inflate(ViewHolderRecipient.LAYOUT, parent, false);
                viewHolder = new ViewHolderRecipient(viewRecipient, parentActivity);
                break;
            // Any view type other than the recipient one gets the sender layout.
            default:
                View viewSender = inflater.inflate(ViewHolderSender.LAYOUT, parent, false);
                viewHolder = new ViewHolderSender(viewSender, parentActivity);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {

        // A null or empty list leaves the holder as it was.
        if (realmListChat == null || realmListChat.size() == 0) {
            return;
        }
        final Context context = viewHolder.itemView.getContext();
        RealmChat realmMessage = realmListChat.get(position);
        // Stays true for the first row and whenever the previous message's name is null or differs
        // ignoring case; only then is the recipient name shown. For example, a previous "Ann"
        // followed by "ann" sets it false and hides the name.
        boolean isSameAuthor = true;
        if (position >= 1) {
            RealmChat previousMessage = realmListChat.get(position - 1);
            // A message from a user with no full name has no name, and the next name shows.
            if (previousMessage.getName() != null && previousMessage.getName().equalsIgnoreCase(realmMessage.getName())) {
                isSameAuthor = false;
            }
        }
        switch (viewHolder.getItemViewType()) {
            case RECIPIENT_ITEM_VIEW_TYPE:
                ViewHolderRecipient viewHolderRecipient = (ViewHolderRecipient) viewHolder;
                if (isSameAuthor) {
                    viewHolderRecipient.recipientName.setText(realmMessage.getName());
                    viewHolderRecipient.recipientName.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the name but keeps its space in the layout.
                    viewHolderRecipient.recipientName.setVisibility(View.INVISIBLE);
                }
                if (realmMessage.whichType() == ChatMessageType.TEXT) {
                    viewHolderRecipient.recipientMessageTextView.setVisibility(View.VISIBLE);
                    viewHolderRecipient.recipientImageView.setVisibility(View.GONE);
                    viewHolderRecipient.chatBubbleRecipient.setVisibility(View.VISIBLE);
                    // Set in both branches because the avatar click listener opens the profile for
                    // this id.
                    viewHolderRecipient.imgAdsUserIdRecipient = realmMessage.getUserId();
                    viewHolderRecipient.recipientMessageTextView.setText(realmMessage.getText());
                } else {
                    viewHolderRecipient.recipientMessageTextView.setVisibility(View.GONE);
                    viewHolderRecipient.recipientImageView.setVisibility(View.VISIBLE);
                    // The bubble is hidden for picture messages but still takes its space.
                    viewHolderRecipient.chatBubbleRecipient.setVisibility(View.INVISIBLE);
                    // The picture URL is kept on the hidden text view's tag; the image click
                    // listener reads it from there to build the popup.
                    viewHolderRecipient.recipientMessageTextView.setTag(realmMessage.getPicture());
                    viewHolderRecipient.imgObjectIdRecipient = realmMessage.getPictureObjectId();
                    viewHolderRecipient.imgAdsUserIdRecipient = realmMessage.getUserId();

                    // Pictures from this fixed user id get 1 pixel of padding on white and rounded
                    // corners with radius 60 and margin 15; all other pictures are fitted to the
                    // view and cross-faded in.
                    if ("aFeIrWYiOx".equalsIgnoreCase(viewHolderRecipient.imgAdsUserIdRecipient)) {
                        viewHolderRecipient.recipientImageView.setBackgroundColor(Color.WHITE);
                        viewHolderRecipient.recipientImageView.setPadding(1, 1, 1, 1);
                        Glide.with(context).load(realmMessage.getPicture()).bitmapTransform(new RoundedCornersTransformation(context, 60, 15)).into(viewHolderRecipient.recipientImageView);
                    } else {
                        viewHolderRecipient.recipientImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        viewHolderRecipient.recipientImageView.setBackgroundColor(Color.WHITE);
                        Glide.with(context).load(realmMessage.getPicture()).crossFade().into(viewHolderRecipient.recipientImageView);
                    }
                }
                // The avatar is loaded for every recipient row, whether it holds text or a
                // picture.
                ParseUtils.loadProfilePicture(context, realmMessage.getUserId(), viewHolderRecipient.avatar);

                break;
            case SENDER_ITEM_VIEW_TYPE:

                ViewHolderSender viewHolderSender = (ViewHolderSender) viewHolder;

                // Sender rows never show a name, so only the text and picture views are switched
                // here.
                if (realmMessage.whichType() == ChatMessageType.TEXT) {
                    viewHolderSender.senderMessageTextView.setVisibility(View.VISIBLE);
                    viewHolderSender.senderImageView.setVisibility(View.GONE);
                    viewHolderSender.bubbleChatSender.setVisibility(View.VISIBLE);
                    viewHolderSender.senderMessageTextView.setText(realmMessage.getText());
                } else {
                    // The tag carries the URL for the sender image's click listener, as in the
                    // recipient branch.
                    viewHolderSender.senderMessageTextView.setTag(realmMessage.getPicture());
                    viewHolderSender.senderImageView.setVisibility(View.VISIBLE);
                    viewHolderSender.senderMessageTextView.setVisibility(View.GONE);
                    viewHolderSender.bubbleChatSender.setVisibility(View.INVISIBLE);
                    viewHolderSender.imgObjectIdSender = realmMessage.getPictureObjectId();
                    viewHolderSender.imgAdsUserIdSender = realmMessage.getUserId();
                    if (viewHolderSender.imgAdsUserIdSender.equalsIgnoreCase("aFeIrWYiOx")) {
                        viewHolderSender.senderImageView.setPadding(1, 1, 1, 1);
                        viewHolderSender.senderImageView.setBackgroundColor(Color.WHITE);
                        Glide.with(context).load(realmMessage.getPicture()).bitmapTransform(new RoundedCornersTransformation(context, 60, 15)).into(viewHolderSender.senderImageView);
                    } else {
                        viewHolderSender.senderImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        viewHolderSender.senderImageView.setBackgroundColor(Color.WHITE);
                        Glide.with(context).load(realmMessage.getPicture()).crossFade().into(viewHolderSender.senderImageView);
                    }
                }
                ParseUtils.loadProfilePicture(context, realmMessage.getUserId(), viewHolderSender.avatar);

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        RealmChat realmMessage = realmListChat.get(position);
        // && binds before ||, so a row is a sender row when its user id is non-empty and equals
        // the current user, or when it is the fixed id; for example a null user id gives a
        // recipient row.
        return (!TextUtils.isEmpty(realmMessage.getUserId()) && realmMessage.getUserId().equals(currentUserObjectId)
                || "aFeIrWYiOx".equals(realmMessage.getUserId())) ? SENDER_ITEM_VIEW_TYPE : RECIPIENT_ITEM_VIEW_TYPE;
    }

    /**
     * Common supertype that lets the adapter return either holder kind from one method.
     */
    protected static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return realmListChat.size();
    }

    /**
     * While true, FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches until this is
     * called again with false.
     */
    public void loadingAd(boolean value) {
        if (value) {
            parentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Holder for the current user's rows; its image id fields are written during bind.
     */
    protected class ViewHolderSender extends BaseViewHolder {
        public static final int LAYOUT = R.layout.sender_message;
        public String imgObjectIdSender;
        public String imgAdsUserIdSender;

        @Bind(R.id.avatar)
        public ParseImageView avatar;

        @Bind(R.id.sender_message)
        public TextView senderMessageTextView;

        @Bind(R.id.sender_image)
        public ImageView senderImageView;

        @Bind(R.id.chatBubble)
        public ImageView bubbleChatSender;

        public ViewHolderSender(View itemView, final AppCompatActivity parentActivity) {
            super(itemView);
            // ButterKnife.bind has to run before the listener is attached, because it is what
            // fills senderImageView.
            ButterKnife.bind(this, itemView);
            senderImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set when a picture message is bound, and text rows hide this
                    // image view, so the popup opens only on picture rows.
                    ImagePopupDialog.build(senderMessageTextView.getTag().toString()).show(parentActivity.getSupportFragmentManager(), "popup-full-image");
                }
            });
        }
    }

    protected class ViewHolderRecipient extends BaseViewHolder {
        public static final int LAYOUT = R.layout.recipient_message;
        public String imgObjectIdRecipient;
        public String imgAdsUserIdRecipient;

        @Bind(R.id.avatar)
        public ParseImageView avatar;

        @Bind(R.id.chatBubbleRecipient)
        public ImageView chatBubbleRecipient;

        @Bind(R.id.recipientNameId)
        public TextView recipientName;

        @Bind(R.id.recipient_message)
        public TextView recipientMessageTextView;

        @Bind(R.id.recipient_image)
        public ImageView recipientImageView;

        public ViewHolderRecipient(View itemView, final AppCompatActivity parentActivity) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            recipientImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the URL that bind placed on the hidden text view's tag.
                    ImagePopupDialog.build(recipientMessageTextView.getTag().toString()).show(parentActivity.getSupportFragmentManager(), "popup-full-image");
                }
            });
            // Opens the profile screen for the user id stored by the latest bind, passed as the
            // "userobjectid" extra.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(parentActivity, Poke_UserProfile.class);
                    i.putExtra("userobjectid", imgAdsUserIdRecipient);
                    parentActivity.startActivity(i);
                }
            });
        }
    }

}
