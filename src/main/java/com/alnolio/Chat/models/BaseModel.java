/*
 * Abstract base for models that receive an external key through setKey.
 */
package com.alnolio.Chat.models;

public abstract class BaseModel {
    public abstract void setKey(String key);
}
