/*
 * Shows the signed-in user a grid of other users within 3 km of their stored location, each as a
 * round photo with a team-coloured ring and a shortened name, and opens a chat when a photo is
 * tapped. onCreate reads the current user, wires the back arrow and then calls locationOfEvent,
 * whose background query fills listOfUsersNear and passes its size to drawingGridLayout.
 * drawingGridLayout builds each cell from listOfUsersNear with chooseBorder and chooseName, and
 * each photo's tap handler calls startChat with both object ids. The player count label is looked
 * up before the query starts, because the query callback writes to it.
 */
package com.alnolio.Tinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnolio.Chat.activities.ChatActivity;
import com.alnolio.Maps.MainMap;
import com.alnolio.R;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Tinder extends AppCompatActivity {
    static final String TAG = Tinder.class.getSimpleName();
    /**
     * Set in onCreate and read by the query and by every photo's tap handler, so it must be
     * assigned before configs runs.
     */
    ParseObject currentUser;
    /**
     * Appended to by the query callback and read by index in drawingGridLayout and in the tap
     * handlers; nothing here clears it.
     */
    List<ParseObject> listOfUsersNear = new ArrayList<>();
    GridLayout theGrid;

    TextView numberOfPlayers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tinder);
        // Must come before configs, because locationOfEvent dereferences currentUser at once.
        currentUser = ParseUser.getCurrentUser();
        buttons();
        configs();
    }

    private void buttons() {
        ImageView backArrow = (ImageView)findViewById(R.id.backArrowTinderId);


        // Opens the map screen as a new activity; this screen is not finished first.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Tinder.this,MainMap.class);
                startActivity(i);
            }
        });



    }

    private void configs() {
        numberOfPlayers = (TextView)findViewById(R.id.numberOfPlayersId);
        locationOfEvent();


    }

    private void locationOfEvent() {
        // Without a stored location no query runs and only a toast is shown.
        ParseGeoPoint myLoc = (ParseGeoPoint)currentUser.get("location");

        if (myLoc != null) {
            ParseQuery<ParseObject> queryUsers = ParseQuery.getQuery("_User");
            // Keeps users whose location lies within 3 km of the current user's; the next line
            // drops the current user by object id.
            queryUsers.whereWithinKilometers("location",myLoc, 3.0);
            queryUsers.whereNotEqualTo("objectId", currentUser.getObjectId());

            queryUsers.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // An error or an empty result is only logged, so the count label and grid stay
                    // as the layout defines them.
                    if (e == null) {
                        if (objects.size() > 0) {
                            numberOfPlayers.setText("players: "+objects.size());

                            for (int i = 0; i < objects.size(); i++) {
                                listOfUsersNear.add(objects.get(i));
                            }


                            // Runs only after every result is in the list, because
                            // drawingGridLayout reads entries by index up to this size.
                            drawingGridLayout(listOfUsersNear.size());

                        }else Log.d(TAG,"lista vazia");
                    } else Log.d(TAG,"nao apanhou a tabela Users "+e);
                }
            });

        }else {
                Toast toast = Toast.makeText(Tinder.this,"Turn the location on and reset app",Toast.LENGTH_LONG);
                toast.show();
            Log.d(TAG,"nao tem localizacao ligada");
            }

    }




    /**
     * Lays users out four per row, each cell holding a photo, a ring drawn over it and, when the
     * user has a full name, a label below. For 9 users, row is 9 / 4 = 2 and the grid gets 3 rows;
     * c wraps at i = 4 and i = 8, so the ninth user lands in column 0 of row 2.
     */
    private void drawingGridLayout(int gridSize) {
        theGrid = (GridLayout)findViewById(R.id.tinderGridLayout);
        // Removing old views first means a redraw replaces cells instead of stacking new ones on
        // top.
        theGrid.removeAllViews();

        //iterating counter
        int total = gridSize;
        //columns
        int column = 4;
        int row = total / column;

        theGrid.setColumnCount( column );
        // One more row than the count of full rows, so a partial last row still has room.
        theGrid.setRowCount( row + 1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Photo size and name offset are both based on a fifth of this width; on a 1080-pixel-wide
        // screen a photo is 216 pixels square.
        int screenWidth = displayMetrics.widthPixels;


        for(int i =0, c = 0, r = 0; i < total; i++, c++)
        {
            // The loop header has already incremented c, so this wrap runs before c and r are used
            // for the cell position.
            if(c == column)
            {
                c = 0;
                r++;
            }

            final ParseImageView noPhoto = new ParseImageView(Tinder.this);
            // The placeholder stays until a picture file loads, and remains for users without one.
            noPhoto.setImageResource(R.drawable.nophotocontacts);

            TextView name = null;
            String nameReceived = (String)listOfUsersNear.get(i).get("fullname");

            ImageView border = chooseBorder((String)listOfUsersNear.get(i).get("team"));



           if (nameReceived != null){
                name = chooseName(nameReceived);
            }

            // Final copy of i, so the click listener can look up this user when tapped later.
            final int finalI = i;
            noPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChat(currentUser.getObjectId(),listOfUsersNear.get(finalI).getObjectId());

                }
            });

                // The photo and the ring share this params object, so both sit in the same cell,
                // and resizing the photo's params later resizes the ring as well.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                params.width = GridLayout.LayoutParams.WRAP_CONTENT;


                params.rightMargin = 5;
                params.leftMargin = 5;
                params.topMargin = 20;
                params.bottomMargin = 50;
                params.setGravity(Gravity.CENTER);
                params.columnSpec = GridLayout.spec(c);
                params.rowSpec = GridLayout.spec(r);

                noPhoto.setLayoutParams (params);
                border.setLayoutParams(params);

                // Adding the ring after the photo draws it on top, framing the picture.
                theGrid.addView (noPhoto);
                theGrid.addView(border);



            if (name != null){
                GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
                params1.height = GridLayout.LayoutParams.WRAP_CONTENT;
                params1.width = GridLayout.LayoutParams.WRAP_CONTENT;
                // Pushes the label below the photo: on a 1080-pixel screen the margin is 216 + 10
                // = 226 pixels, just past the 216-pixel photo.
                params1.topMargin = screenWidth/5 + 10;
                params1.leftMargin = 10;
                params1.columnSpec = GridLayout.spec(c);
                params1.rowSpec = GridLayout.spec(r);

                name.setLayoutParams(params1);
                theGrid.addView(name);
            }


            // A user with a picture is resized to a fifth of the screen width only when the
            // background load finishes, whether or not it succeeded; a user without one is resized
            // at once.
            if(listOfUsersNear.get(i).get("picture")!= null){
                noPhoto.setParseFile((ParseFile)listOfUsersNear.get(i).get("picture"));
                noPhoto.loadInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        noPhoto.getLayoutParams().height = screenWidth/5;
                        noPhoto.getLayoutParams().width = screenWidth/5;
                        noPhoto.requestLayout();
                    }
                });
            }else {
                noPhoto.getLayoutParams().height = screenWidth/5;
                noPhoto.getLayoutParams().width = screenWidth/5;
                noPhoto.requestLayout();


            }
        }


    }



    /**
     * Matches the team name to a red, yellow or blue ring, ignoring case; a null team gets one of
     * the three at random, and any other text leaves the ImageView with no image.
     */
    private ImageView chooseBorder(String team) {

        ImageView borderReturned = new ImageView(Tinder.this);

        if (team != null){

            if (team.equalsIgnoreCase("RED")) {
                borderReturned.setImageResource(R.drawable.templateroundimgred);
                //vermelho
            }else if (team.equalsIgnoreCase("YELLOW")) {
                borderReturned.setImageResource(R.drawable.templateroundimgyellow);
                //amarelo
            }else if (team.equalsIgnoreCase("BLUE")){
                borderReturned.setImageResource(R.drawable.templateroundimgblue);
                //azul
            }
        }else {
            //gera um numero de 1 a 3
            int numb = randInt(1, 3);

            if (numb == 1){
                borderReturned.setImageResource(R.drawable.templateroundimgred);
            }if (numb == 2){
                borderReturned.setImageResource(R.drawable.templateroundimgyellow);
            }if (numb == 3){
                borderReturned.setImageResource(R.drawable.templateroundimgblue);
            }
        }

        return borderReturned;
    }

    /**
     * Drops the last word of a multi-word name: splitting on word runs gives more than one piece
     * only when there are at least two words, so "first middle last" becomes "first middle", while
     * a single word such as "first" splits to an empty array and is kept whole.
     */
    private TextView chooseName(String name) {

        TextView nameTextView = new TextView(Tinder.this);
        String firstName;
        if(name.split("\\w+").length>1 && name.lastIndexOf(' ') >= 0){
            firstName = name.substring(0,name.lastIndexOf(' '));
        }
        else firstName = name;

        nameTextView.setText(firstName);
        nameTextView.setTextColor(Color.BLACK);
        nameTextView.setTextSize(15);
        nameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);


        return nameTextView;
    }


    /**
     * Returns a value from min to max inclusive: randInt(1, 3) calls nextInt(3), which gives 0 to
     * 2, then adds 1.
     */
    private static int randInt(int min, int max) {


    Random rand = new Random();

    // nextInt is normally exclusive of the top value,
    // so add 1 to make it inclusive
    int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
}

    /**
     * Passes both object ids to the chat screen as the "groupid" extra, with the other user first
     * and the current user second.
     */
    private void startChat(String myObjectId, String otherObjectId) {

        String[] allContacts = {otherObjectId, myObjectId};
        Intent goToChat = new Intent(Tinder.this, ChatActivity.class);
        goToChat.putExtra("groupid", allContacts);
        startActivity(goToChat);
    }
}
