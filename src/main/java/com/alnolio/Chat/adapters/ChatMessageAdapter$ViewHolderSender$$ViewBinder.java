/*
 * Fills the four view fields of a sender chat row holder by resource id from the row's layout, and
 * clears them again on unbind.
 */
package com.alnolio.Chat.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.alnolio.R;

public class ChatMessageAdapter$ViewHolderSender$$ViewBinder<T extends ChatMessageAdapter.ViewHolderSender> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The avatar id is also used by the recipient row, so both layouts must define it; a missing
    // id fails here with the quoted field name.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.sender_message, "field 'senderMessageTextView'");
    target.senderMessageTextView = finder.castView(view, R.id.sender_message, "field 'senderMessageTextView'");
    view = finder.findRequiredView(source, R.id.sender_image, "field 'senderImageView'");
    target.senderImageView = finder.castView(view, R.id.sender_image, "field 'senderImageView'");
    view = finder.findRequiredView(source, R.id.chatBubble, "field 'bubbleChatSender'");
    target.bubbleChatSender = finder.castView(view, R.id.chatBubble, "field 'bubbleChatSender'");
  }

  /**
   * Only the four bound fields are cleared; the holder's string fields stay as they are.
   */
  @Override public void unbind(T target) {
    target.avatar = null;
    target.senderMessageTextView = null;
    target.senderImageView = null;
    target.bubbleChatSender = null;
  }
}
