/*
 * Holds the same fields as ChatMessage except video and duration. The message type is kept as text
 * and is turned into a ChatMessageType only when whichType is called.
 */
package com.alnolio.RealmDataBase.models;

import com.alnolio.Chat.models.ChatMessageType;

import io.realm.RealmObject;

/**
 * A chat message kept on the phone, in the list of its RealmGroupId.
 */
public class RealmChat extends RealmObject {

    private String key;
    private String userId;
    private String name;
    private String date;
    private String type;
    private String text;
    private String picture;
    private String pictureObjectId;
    /**
     * Pixel sizes of the picture; 0 when never set.
     */
    private int picture_width;
    private int picture_height;

    /**
     * The type text as ChatMessageType: "text", "image", "video" and so on.
     */
    public ChatMessageType whichType() {
        // Upper-cases the stored text and looks it up by constant name, so "image" gives IMAGE. A
        // null type throws NullPointerException, and text matching no constant throws
        // IllegalArgumentException.
        return ChatMessageType.valueOf(type.toUpperCase());
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPictureObjectId() {
        return pictureObjectId;
    }

    public void setPictureObjectId(String pictureObjectId) {
        this.pictureObjectId = pictureObjectId;
    }

    public void setPicture_width(int picture_width) {
        this.picture_width = picture_width;
    }

    public void setPicture_height(int picture_height) {
        this.picture_height = picture_height;
    }
}
