/*
 * The URL travels in the fragment's arguments: build sets it and onCreateView reads it. Glide then
 * fills a plain ImageView created in code.
 */
package com.alnolio.Chat.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a chat picture full size.
 */
public class ImagePopupDialog extends DialogFragment {

    private static final String IMAGE_URL = "imageUrl";

    public static ImagePopupDialog build(String imageUrl) {
        ImagePopupDialog dialog = new ImagePopupDialog();
        Bundle arguments = new Bundle();
        arguments.putString(IMAGE_URL, imageUrl);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        // Lets the view take the image's aspect ratio instead of leaving empty bands.
        image.setAdjustViewBounds(true);
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(getArguments().getString(IMAGE_URL)).into(image);
        return image;
    }
}
