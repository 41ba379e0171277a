/*
 * Looks up the five views of a recipient chat row by resource id and stores each one, cast to its
 * field's type, on the matching ViewHolderRecipient field; unbind clears those same fields.
 * ButterKnife.bind in the holder's constructor fills the fields this way.
 */
package com.alnolio.Chat.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.alnolio.R;

public class ChatMessageAdapter$ViewHolderRecipient$$ViewBinder<T extends ChatMessageAdapter.ViewHolderRecipient> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when an id is missing from the row, so
    // every id here must exist in the recipient layout.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.recipientNameId, "field 'recipientName'");
    target.recipientName = finder.castView(view, R.id.recipientNameId, "field 'recipientName'");
    view = finder.findRequiredView(source, R.id.chatBubbleRecipient, "field 'chatBubbleRecipient'");
    target.chatBubbleRecipient = finder.castView(view, R.id.chatBubbleRecipient, "field 'chatBubbleRecipient'");
    view = finder.findRequiredView(source, R.id.recipient_message, "field 'recipientMessageTextView'");
    target.recipientMessageTextView = finder.castView(view, R.id.recipient_message, "field 'recipientMessageTextView'");
    view = finder.findRequiredView(source, R.id.recipient_image, "field 'recipientImageView'");
    target.recipientImageView = finder.castView(view, R.id.recipient_image, "field 'recipientImageView'");
  }

  /**
   * Nulling the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.avatar = null;
    target.recipientName = null;
    target.chatBubbleRecipient = null;
    target.recipientMessageTextView = null;
    target.recipientImageView = null;
  }
}
