/*
 * Binds the chat screen's views to ChatActivity's fields and clears them again. bind looks up each
 * required view id in the source and casts it to the field's type, except rootView, which stays a
 * plain View; unbind sets the same five fields back to null.
 */
package com.alnolio.Chat.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.alnolio.R;

public class ChatActivity$$ViewBinder<T extends com.alnolio.Chat.activities.ChatActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the source, and the quoted field text is
   * what its error names.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.input_msg, "field 'inputMsgView'");
    target.inputMsgView = finder.castView(view, R.id.input_msg, "field 'inputMsgView'");
    view = finder.findRequiredView(source, R.id.emoji_btn, "field 'emojiImageView'");
    target.emojiImageView = finder.castView(view, R.id.emoji_btn, "field 'emojiImageView'");
    view = finder.findRequiredView(source, R.id.input_msg_button, "field 'inputMsgButton'");
    target.inputMsgButton = finder.castView(view, R.id.input_msg_button, "field 'inputMsgButton'");
    view = finder.findRequiredView(source, R.id.add_image_button, "field 'addImageButton'");
    target.addImageButton = finder.castView(view, R.id.add_image_button, "field 'addImageButton'");
  }

  /**
   * Nulls each field that bind set, so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.rootView = null;
    target.inputMsgView = null;
    target.emojiImageView = null;
    target.inputMsgButton = null;
    target.addImageButton = null;
  }
}
