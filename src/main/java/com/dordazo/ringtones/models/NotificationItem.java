/*
 * Holds one notification's id, date, message, image and url strings, all set by the constructor.
 */
package com.dordazo.ringtones.models;

public class NotificationItem {

    public String id, date, msg, image, url;

    public NotificationItem(String id, String date, String msg, String image, String url) {
        this.id = id;
        this.date = date;
        this.msg = msg;
        this.image = image;
        this.url = url;
    }
}
