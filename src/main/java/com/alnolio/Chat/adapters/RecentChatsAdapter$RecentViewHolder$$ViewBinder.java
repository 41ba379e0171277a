/*
 * Wires the six views of a recent-chat row into the holder's fields by resource id, and clears
 * them again on unbind. bind finds each required view in source, casts it to the field's type and
 * stores it. unbind sets every field back to null, so the holder no longer references the row's
 * views.
 */
package com.alnolio.Chat.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.alnolio.R;

public class RecentChatsAdapter$RecentViewHolder$$ViewBinder<T extends RecentChatsAdapter.RecentViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is not in the
        // inflated layout, so each id bound here must exist in the row layout.
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatarImageView'");
        target.avatarImageView = finder.castView(view, R.id.avatar, "field 'avatarImageView'");
        view = finder.findRequiredView(source, R.id.userName, "field 'userNameTextView'");
        target.userNameTextView = finder.castView(view, R.id.userName, "field 'userNameTextView'");
        view = finder.findRequiredView(source, R.id.lastMessage, "field 'lastMessageTextView'");
        target.lastMessageTextView = finder.castView(view, R.id.lastMessage, "field 'lastMessageTextView'");
        view = finder.findRequiredView(source, R.id.dateTime, "field 'dateTimeTextView'");
        target.dateTimeTextView = finder.castView(view, R.id.dateTime, "field 'dateTimeTextView'");
        view = finder.findRequiredView(source, R.id.counterNotMainId, "field 'counterText'");
        target.counterText = finder.castView(view, R.id.counterNotMainId, "field 'counterText'");
        view = finder.findRequiredView(source, R.id.counterNotImgMainId, "field 'counterImg'");
        target.counterImg = finder.castView(view, R.id.counterNotImgMainId, "field 'counterImg'");
    }

    @Override
    public void unbind(T target) {
        target.avatarImageView = null;
        target.userNameTextView = null;
        target.lastMessageTextView = null;
        target.dateTimeTextView = null;
        target.counterText = null;
        target.counterImg = null;


    }
}
