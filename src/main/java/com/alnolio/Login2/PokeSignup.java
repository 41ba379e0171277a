/*
 * First sign-up step: it collects a username and password and, optionally, a profile photo taken
 * with the camera or picked from the gallery. Both photo paths go through Utils.performCrop. The
 * cropped bitmap is scaled to a 140 pixel picture and a 60 pixel thumbnail and stored as JPEG
 * bytes. Text watchers keep length counters that check compares against a five-character minimum.
 * Passing the check hands everything to PokeSignUpPhoto in a Bundle and closes this screen. picUri
 * links the camera launch to the crop step that follows its result.
 */
package com.alnolio.Login2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnolio.Chat.activities.BaseActivity;
import com.alnolio.MyPermissions;
import com.alnolio.R;
import com.alnolio.utils.Utils;

import java.io.ByteArrayOutputStream;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PokeSignup extends BaseActivity {

    private static final String TAG = PokeSignup.class.getSimpleName();
    public MyPermissions myPermissions = new MyPermissions();
    /**
     * Request codes that onActivityResult uses to tell apart the camera, crop and gallery results.
     */
    final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    final int PIC_CROP = 2;
    final int PICK_GALLERY_IMG = 3;
    /**
     * Set together, and only, when a cropped photo arrives; both stay null until then.
     */
    byte [] bytearray;
    byte [] bytearrayThumb;
    Bitmap thumbnail;
    ImageView btnPhoto;
    /**
     * Holds the camera's output entry or the picked gallery item, and is handed to the crop step.
     */
    private Uri picUri;
    EditText usernameEdit;
    EditText passwordEdit;
    /**
     * Refreshed on every edit and read by check in place of the fields' text.
     */
    int counterUsername;
    int counterPassword;

    @Override
    protected int getLayout() {
        return R.layout.layout_pokesignup;
    }

    @Override
    protected void onCreateFinished(Bundle savedInstanceState) {

        configs();

    }

    private void configs() {

        usernameEdit = (EditText) findViewById(R.id.signup_username);
        passwordEdit = (EditText) findViewById(R.id.signup_password);
        ImageView continueBtn = (ImageView)findViewById(R.id.signup_continue);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts the whole field after the edit, not just the inserted characters.
                counterUsername = usernameEdit.getText().toString().length();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                counterPassword = passwordEdit.getText().toString().length();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btnPhoto = (ImageView)findViewById(R.id.signup_photo_btn);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(PokeSignup.this,"Pick a profile picture","  ");
            }
        });


    }


    private void check(){
        // Greater than 4 means at least five characters, and the username is checked first. A
        // four-character username such as "abcd" shows the username message whatever the
        // password's length.
        if(counterUsername>4) {
            if(counterPassword>4){
                nextScreen();
            }else{
                Toast.makeText(PokeSignup.this,"Password need at least 5 letters " ,Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(PokeSignup.this,"Username need at least 5 letters " ,Toast.LENGTH_LONG).show();
        }
    }

    private void nextScreen(){
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        Intent i = new Intent(PokeSignup.this,PokeSignUpPhoto.class);
        Bundle b = new Bundle();
        // Without a cropped photo no image extras are sent, and PokeSignUpPhoto then uploads its
        // default images.
        if(bytearray!=null && bytearrayThumb!=null) {
            b.putByteArray("bytearray", bytearray);
            b.putByteArray("bytearraythumb", bytearrayThumb);
        }
        b.putString("password",password);
        b.putString("username",username);
        i.putExtras(b);
        startActivity(i);
        finish();
    }

    public void showDialog(Activity activity, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null) builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton("Take a photo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                // The camera opens only when checkNormalPermissions returns true for this tap;
                // otherwise nothing more happens here.
                if (myPermissions.checkNormalPermissions(PokeSignup.this, PokeSignup.this.getApplicationContext(), WRITE_EXTERNAL_STORAGE)) {
                    TakePhoto();
                }
            }
        });

        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The gallery opens only when the read permission check returns true.
                if (myPermissions.checkNormalPermissions(PokeSignup.this, PokeSignup.this.getApplicationContext(), READ_EXTERNAL_STORAGE)) {
                    pickGallery();
                }
            }
        });
        builder.show();
    }

    public void TakePhoto(){
        Intent newPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to this new media entry, and its result then carries no URI.
        picUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        newPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(newPhotoIntent,
                CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    public void pickGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose a photo"),
                PICK_GALLERY_IMG);
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera or crop, are ignored and keep any
     * earlier photo.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            try {

                if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

                    // The camera result carries no URI, so the picUri stored in TakePhoto is what
                    // gets cropped.
                    Utils.performCrop(PokeSignup.this, picUri);

                }
                if (requestCode == PIC_CROP) {
                    Bitmap photo = null;


                    // The cropped image arrives as a Bitmap under the "data" extra.
                    Bundle extras = data.getExtras();
                    //get the cropped bitmap
                    photo = (Bitmap) extras.get("data");
                    Utils.getRoundedCornerBitmap(photo);

                    // The 60 by 60 thumbnail is scaled from the already scaled 140 by 140 photo,
                    // not from the crop output.
                    photo = Bitmap.createScaledBitmap(
                            photo, 140, 140, false);
                    thumbnail = Bitmap.createScaledBitmap(
                            photo, 60, 60, false);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // Quality 50 matches the default images that PokeSignUpPhoto generates.
                    photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    bytearray = stream.toByteArray();
                    // the thumbnail must not carry the photo's bytes in front of it
                    stream.reset();
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    bytearrayThumb = stream.toByteArray();
                    // Only the on-screen preview is rounded; the bytes sent on hold the square
                    // image.
                    btnPhoto.setImageBitmap(Utils.getRoundedCornerBitmap(photo));

                }
                if (requestCode == PICK_GALLERY_IMG) {

                    // The gallery result carries its item's URI, which replaces any earlier camera
                    // entry before cropping.
                    picUri = data.getData();
                    Utils.performCrop(PokeSignup.this,picUri);

                }
            }catch(Exception e){
                // The screen stays with what was typed, and the user can pick a photo again.
                Log.d(TAG,"error on camera features " + e);
                Toast.makeText(PokeSignup.this,"The photo could not be used" ,Toast.LENGTH_LONG).show();
            }
        }
    }

}
