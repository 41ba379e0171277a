package com.alnolio.RealmDataBase.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The messages of one chat, oldest first, under the chat's group id.
 */
public class RealmGroupId extends RealmObject {

    private String groupId;
    private RealmList<RealmChat> realmChat;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public RealmList<RealmChat> getRealmChat() {
        return realmChat;
    }

    public void setRealmChat(RealmList<RealmChat> realmChat) {
        this.realmChat = realmChat;
    }
}
