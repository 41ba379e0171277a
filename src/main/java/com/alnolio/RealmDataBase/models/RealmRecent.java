/*
 * Plain Realm fields with getters and setters, except date, which is stored as a Date but set from
 * text that setDate parses with DateTimeUtils. members holds the chat's member ids, one Members
 * row per id.
 */
package com.alnolio.RealmDataBase.models;

import android.util.Log;

import com.alnolio.utils.DateTimeUtils;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.text.ParseException;
import java.util.Date;

/**
 * A recent chat kept on the phone: the local copy of a Recent row.
 */
public class RealmRecent extends RealmObject {

    private String recentId;
    private String groupId;
    private String groupName;
    private String userId;
    private String profileId;
    private String description;
    private String lastMessage;
    private String lastUser;
    private String type;
    /**
     * A Date rather than text, so readers get a time value; null until setDate first succeeds.
     */
    private Date date;
    private int counter;
    private RealmList<Members> members;

    public String getRecentId() {
        return recentId;
    }

    public void setRecentId(String recentId) {
        this.recentId = recentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Takes the date as DateTimeUtils writes it; text it can't read leaves the date as it was.
     */
    public void setDate(String date) {
        try {
            // parse's result is turned into a Date with getTime before it is stored.
            this.date = DateTimeUtils.parse(date).getTime();
        } catch (ParseException e) {
            // The failure is only logged: the caller is not told, and the field keeps its earlier
            // value, which is null on a new row.
            Log.e(RealmRecent.class.getSimpleName(), "setDate()", e);
        }
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public RealmList<Members> getMembers() {
        return members;
    }

    public void setMembers(RealmList<Members> members) {
        this.members = members;
    }
}
