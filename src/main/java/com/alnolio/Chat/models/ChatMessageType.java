/*
 * Lists the kinds of content a chat message can carry.
 */
package com.alnolio.Chat.models;

public enum ChatMessageType {
    TEXT,
    AUDIO,
    IMAGE,
    VIDEO,
    POSITION
}
