package com.alnolio.Chat.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alnolio.R;
import com.parse.ParseImageView;

public class RecentChatsAdapter$RecentViewHolder$$ViewBinder<T extends RecentChatsAdapter.RecentViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View)finder.findRequiredView(source, R.id.avatar, "field \'avatarImageView\'");
        target.avatarImageView = (ParseImageView)finder.castView(view, R.id.avatar, "field \'avatarImageView\'");
        view = (View)finder.findRequiredView(source, R.id.userName, "field \'userNameTextView\'");
        target.userNameTextView = (TextView)finder.castView(view, R.id.userName, "field \'userNameTextView\'");
        view = (View)finder.findRequiredView(source, R.id.lastMessage, "field \'lastMessageTextView\'");
        target.lastMessageTextView = (TextView)finder.castView(view, R.id.lastMessage, "field \'lastMessageTextView\'");
        view = (View)finder.findRequiredView(source, R.id.dateTime, "field \'dateTimeTextView\'");
        target.dateTimeTextView = (TextView)finder.castView(view, R.id.dateTime, "field \'dateTimeTextView\'");
        view = (View)finder.findRequiredView(source, R.id.counterNotMainId, "field \'counterText\'");
        target.counterText = (TextView)finder.castView(view, R.id.counterNotMainId, "field \'counterText\'");
        view = (View)finder.findRequiredView(source, R.id.counterNotImgMainId, "field \'counterImg\'");
        target.counterImg = (ImageView)finder.castView(view, R.id.counterNotImgMainId, "field \'counterImg\'");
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
