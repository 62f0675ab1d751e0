package com.Eltero.unseenmessenger.model;

/**
 * One stored notification as the screens show it. dateTime is the "yyyy.MM.dd-HH:mm" text the
 * fragments and ChatActivity format from the stored epoch milliseconds.
 */
public class NotificationModel {

    private String packageName;
    private String title;
    private String body;
    private String dateTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
