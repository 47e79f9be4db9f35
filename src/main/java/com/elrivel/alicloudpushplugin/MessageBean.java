/*
 * Serializable pairing of an int id with a response string, so a list of them can travel inside a
 * Bundle extra, as PushTest sends one.
 */
package com.elrivel.alicloudpushplugin;

import java.io.Serializable;

/**
 * 通知点击时回传的数据，按 id 与 notifyId 对应
 */
public class MessageBean implements Serializable {
    private int id;
    private String response;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
