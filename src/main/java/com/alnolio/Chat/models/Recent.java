/*
 * Models one recent-chat entry: unread counter, date string, display texts, group and profile ids,
 * members and the entry's own key. Fields are package-private so the Parcel wrapper in this
 * package can read and write them directly. Unknown JSON properties are ignored when
 * deserialising. between builds a fresh entry for a chat, and updateWith advances it when a
 * message arrives.
 */
package com.alnolio.Chat.models;

import com.alnolio.utils.DateTimeUtils;
import com.alnolio.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.parse.ParseUser;

import java.util.GregorianCalendar;

import org.parceler.Parcel;

/**
 * Class to Represent a Recent chat, made parcelable through Parceler.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Parcel
public class Recent extends BaseModel{

    private static final String TAG = Recent.class.getSimpleName();
    int counter;
    String date;
    String description;
    String groupId;
    String groupName;
    String lastMessage;
    String lastUser;
    String [] members;
    String profileId;

    String recentId;
    String type;
    String userId;


    /**
     * The external key is stored as recentId, so setKey and setRecentId write the same field.
     */
    @Override
    public void setKey(String key) {
        this.recentId = key;
    }

    public int getCounter() {
        return counter;
    }



    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastUser() {
        return lastUser;
    }

    public void setLastUser(String lastUser) {
        this.lastUser = lastUser;
    }

    public String[] getMembers() {
        return members;
    }

    public void setMembers(String [] members) {
        this.members = members;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getRecentId() {
        return recentId;
    }

    public void setRecentId(String recentId) {
        this.recentId = recentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupName(String setGroupName){
        this.groupName = setGroupName;
    }

    public String getGroupName(){
        return groupName;
    }

    /**
     * Returns the value before the increment, like counter++. For example, counter 3 returns 3 and
     * leaves 4, so callers that want the new count must call getCounter.
     */
    public int incrementCounter(){
        int old = counter;
        counter = counter + 1;
        return old;
    }

    public static Recent between(String chatGroupId, String otherUsername, String... users) {
        // Needs a logged-in Parse user. If users[0] equals the current user's object id, ignoring
        // case, the other party is users[1], otherwise users[0]. For example, users {"me","x"}
        // with "me" current gives profileId "x".
        String anotherId = (users[0].equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId()) ? users[1] : users[0]);
        Recent recent = new Recent();
        recent.setMembers(users);
        recent.setCounter(0);
        recent.setType("text");
        recent.setLastMessage("");
        recent.setDate(DateTimeUtils.formatDateTime(GregorianCalendar.getInstance().getTime()));
        // users[0] becomes both lastUser and userId, whichever user was picked as the profile
        // above.
        recent.setLastUser(users[0]);
        recent.setUserId(users[0]);
        recent.setProfileId(anotherId);
        recent.setDescription(otherUsername);
        recent.setGroupId(Recent.getGroupIdForUsers(chatGroupId, users));
        return recent;
    }

    /**
     * Adds one to the unread counter, stamps the current time and takes the message text. It
     * returns this for chaining and does not store the change anywhere.
     */
    public Recent updateWith(ChatMessage chatMessage) {
        this.incrementCounter();
        this.setDate(DateTimeUtils.formatDateTime(GregorianCalendar.getInstance().getTime()));
        this.setLastMessage(chatMessage.getText());
        return this;
    }

    public static String getGroupIdForUsers(String chatGroupId, String... users) {
        // With users {"b","a"} the id comes from Utils.orderGroupId and the given chatGroupId is
        // ignored; with three users the given id is returned unchanged.
        if (users.length <= 2) {
            chatGroupId = Utils.orderGroupId(users);
        }
        return chatGroupId;
    }

}
