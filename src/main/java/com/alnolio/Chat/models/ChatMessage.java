/*
 * A message is built with from and one with-method. Firebase reads and writes it straight through
 * its fields, because Jackson is told to see fields of any visibility and to ignore getters and
 * setters. The field names are therefore the stored keys, picture_width included. Stored keys that
 * match no field are skipped.
 */
package com.alnolio.Chat.models;

import com.alnolio.utils.DateTimeUtils;
import com.alnolio.utils.ParseUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.GregorianCalendar;

/**
 * One chat message as stored under Message/<group id>. Firebase maps it through its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ChatMessage extends BaseModel {

    /**
     * Serialized like the other fields; it is filled through setKey.
     */
    String key;
    String userId;
    String name;
    String date;
    String type;
    String text;
    String picture;
    String pictureObjectId;
    int picture_width;
    int picture_height;
    String video;
    long duration;

    /**
     * A message written now by this user, under the user's name.
     */
    public static ChatMessage from(String userId) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.userId = userId;
        chatMessage.name = ParseUtils.loadUserName(userId);
        // The date is stored as text in DateTimeUtils' format, taken from the phone's clock at the
        // moment from runs.
        chatMessage.date = DateTimeUtils.formatDateTime(GregorianCalendar.getInstance().getTime());
        return chatMessage;
    }

    /**
     * Each with-method sets type and its own fields and returns this, so from(id).withText("hi")
     * gives a text message. Calling a second with-method changes type but keeps the first one's
     * fields.
     */
    public ChatMessage withText(String text) {
        this.type = "text";
        this.text = text;
        return this;
    }

    public ChatMessage withImage(String url, int width, int height) {
        this.type = "image";
        this.picture = url;
        this.picture_width = width;
        this.picture_height = height;
        return this;
    }

    public ChatMessage withVideo(String url, long duration) {
        this.type = "video";
        this.video = url;
        this.duration = duration;
        return this;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getPicture() {
        return picture;
    }

    public String getPictureObjectId() {
        return pictureObjectId;
    }

    public int getPicture_width() {
        return picture_width;
    }

    public int getPicture_height() {
        return picture_height;
    }
}
