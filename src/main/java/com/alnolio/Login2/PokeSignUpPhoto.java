/*
 * Second sign-up step: it takes the username, password and optional JPEG picture and thumbnail
 * bytes from the intent extras and lets the user choose one of three teams. Tapping a team image
 * calls clearTeam, which records the team name and shows only that team's marker. Continue calls
 * saveUser only once a team is chosen. saveUser signs up a Parse account, or reuses one already
 * signed up under the same name, and only then puts picture, thumbnail, full name and team on it
 * and saves. A successful save opens MainMap, closes this screen and associates the user with the
 * device.
 */
package com.alnolio.Login2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnolio.Maps.MainMap;
import com.alnolio.MyPermissions;
import com.alnolio.R;
import com.alnolio.utils.ParseUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.ByteArrayOutputStream;

public class PokeSignUpPhoto extends AppCompatActivity {

    private static final String TAG = PokeSignUpPhoto.class.getSimpleName();
    ImageView imgRedTeam;
    ImageView imgYellowTeam;
    ImageView imgBlueTeam;
    MyPermissions myPermissions = new MyPermissions();
    ImageView selectedBlue;
    ImageView selectedRed;
    ImageView selectedYellow;
    /**
     * JPEG bytes passed in from the previous screen; each stays null when its extra is absent, and
     * a default image is then uploaded instead.
     */
    byte [] bytearray;
    byte [] bytearrayThumb;
    /**
     * Starts empty, so continue only shows "Choose a team" until a team image has been tapped.
     */
    String selectedTeam = "";
    String password;
    String username;
    /**
     * Built in saveUser from the byte arrays and left null when those are null, which sends the
     * save callback to the default images.
     */
    ParseFile pictureParseFile;
    ParseFile thumbnailParseFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pokesignupphoto);

        configs();
    }

    /**
     * Wires the three team images to clearTeam with 1 for blue, 2 for red and 3 for yellow, then
     * reads the extras and wires continue.
     */
    private void configs() {
        imgRedTeam = (ImageView) findViewById(R.id.teamRed);
        imgYellowTeam = (ImageView) findViewById(R.id.teamYellow);
        imgBlueTeam = (ImageView) findViewById(R.id.teamBlue);
        imgBlueTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTeam(1);
            }
        });
        imgRedTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTeam(2);
            }
        });
        imgYellowTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTeam(3);
            }
        });
        selectedBlue = (ImageView) findViewById(R.id.hideBlue);
        selectedRed = (ImageView) findViewById(R.id.hideRed);
        selectedYellow = (ImageView) findViewById(R.id.hideYellow);


        // With no extras, username and password stay null, and the stored full name later falls
        // back to "poketrainer".
        Bundle b = getIntent().getExtras();
        if(b!=null) {
            username = b.getString("username");
            password = b.getString("password");
            bytearray = b.getByteArray("bytearray");
            bytearrayThumb = b.getByteArray("bytearraythumb");
        }

        ImageView btnContinue = (ImageView)findViewById(R.id.signupphoto_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearTeam is the only writer of selectedTeam, so this rejects just the initial
                // empty value.
                if(selectedTeam.equalsIgnoreCase("RED") ||selectedTeam.equalsIgnoreCase("YELLOW") || selectedTeam.equalsIgnoreCase("BLUE") ) {
                    saveUser();
                }else{
                    Toast.makeText(PokeSignUpPhoto.this,"Choose a team",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Any value other than 1 or 2 selects yellow, and each branch leaves exactly one marker
     * visible; clearTeam(2), for example, sets "RED" and shows only selectedRed.
     */
    private void clearTeam (int i){
        if(i==1){
            selectedTeam = "BLUE";
            selectedBlue.setVisibility(View.VISIBLE);
            selectedRed.setVisibility(View.INVISIBLE);
            selectedYellow.setVisibility(View.INVISIBLE);
        }else if(i==2){
            selectedTeam = "RED";
            selectedBlue.setVisibility(View.INVISIBLE);
            selectedRed.setVisibility(View.VISIBLE);
            selectedYellow.setVisibility(View.INVISIBLE);
        }else{
            selectedTeam = "YELLOW";
            selectedBlue.setVisibility(View.INVISIBLE);
            selectedRed.setVisibility(View.INVISIBLE);
            selectedYellow.setVisibility(View.VISIBLE);
        }
    }

    private void saveUser(){

        // After a failed profile save the account that sign-up made is still the current user, so
        // pressing continue again only saves the profile. Any other session still open is ended
        // before the new account is signed up.
        final ParseUser current = ParseUser.getCurrentUser();
        // Reuse needs a current user whose name equals the typed username; a current user under
        // any other name, or a null username, means a fresh sign-up.
        final boolean signedUp = current != null && username != null && username.equals(current.getUsername());
        if (!signedUp) {
            ParseUser.logOut();
        }

        if (bytearray != null) {
            pictureParseFile = new ParseFile("image.jpg", bytearray);
        }
        if (bytearrayThumb != null) {
            thumbnailParseFile = new ParseFile("thumbnail.jpg", bytearrayThumb);
        }

        // When reused, the existing account keeps its credentials, so setUsername and setPassword
        // run only for a new ParseUser.
        final ParseUser newUser = signedUp ? current : new ParseUser();
        if (!signedUp) {
            newUser.setUsername(username);
            newUser.setPassword(password);
        }
        // Sign-up and the profile fields are two requests. The fields are only put and saved after
        // sign-up succeeds, so a failed save leaves an account with no picture, thumbnail or team
        // until continue is pressed again.
        SignUpCallback saveProfile = new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                // A null error means either sign-up succeeded or the reuse path called done(null)
                // directly.
                if (e == null) {

                    // Any exception while putting the uploaded file falls back to the generated
                    // default image, so the field is always set.
                    try {
                        if(pictureParseFile!=null){
                            newUser.put("picture", pictureParseFile);
                        } else {
                            newUser.put("picture", getNoPhotoContact());
                        }
                    }catch(Exception tt){
                        newUser.put("picture", getNoPhotoContact());
                    }

                    try {
                        if(thumbnailParseFile!=null){
                            newUser.put("thumbnail", thumbnailParseFile);
                        } else {
                            newUser.put("thumbnail", getNoThumbContact());
                        }
                    }catch(Exception tt){
                        newUser.put("thumbnail", getNoThumbContact());
                    }


                    // The username doubles as the display name.
                    if(username!=null) {
                        newUser.put("fullname", username);
                    }else{
                        newUser.put("fullname", "poketrainer");
                    }
                    newUser.put("team", selectedTeam);

                    newUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // The map is started before finish, so back from the map does not
                                // return to this screen.
                                Intent i = new Intent(PokeSignUpPhoto.this, MainMap.class);
                                startActivity(i);
                                finish();
                                ParseUtils.associateUserWithDevice();
                                Log.d(TAG, "Done");
                            } else {
                                Toast.makeText(PokeSignUpPhoto.this,"Error Signup : " + e,Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                } else {
                    // No fields were put, and no account exists under this name, so the next
                    // continue tries the whole sign-up again.
                    Log.d(TAG,"Error Signup : " + e);
                    Toast.makeText(PokeSignUpPhoto.this,"Error Signup : " + e,Toast.LENGTH_LONG).show();
                }
            }
        };
        // The reuse path skips the network sign-up and goes straight to putting and saving the
        // profile fields.
        if (signedUp) {
            saveProfile.done(null);
        } else {
            newUser.signUpInBackground(saveProfile);
        }
    }

    /**
     * Decodes the bundled drawable, scales it to 140 by 140 pixels (the size PokeSignup gives a
     * cropped picture) and compresses it as JPEG at quality 50; each call builds a new ParseFile.
     */
    private ParseFile getNoPhotoContact(){
        // PREPARE IMAGE
        ParseFile mFile ;
        Bitmap bitMap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.pokeballicon), 140, 140, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] bytearray = stream.toByteArray();
        mFile = new ParseFile("image.jpg", bytearray);
        return mFile;

    }

    /**
     * Same steps at 60 by 60 pixels, named thumb.jpg rather than the thumbnail.jpg used for a
     * passed-in thumbnail.
     */
    private ParseFile getNoThumbContact(){
        // PREPARE IMAGE
        ParseFile mFile ;
        Bitmap bitMap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.pokeballicon), 60, 60, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] bytearray = stream.toByteArray();
        mFile = new ParseFile("thumb.jpg", bytearray);
        return mFile;

    }


}
