/*
 * Plain public-field holder for one send request: phone address, message or its split parts, and
 * single or per-part sent and delivery pending intents.
 */
package com.velnevik.icolleague2.emmmain.entity;

import android.app.PendingIntent;

import java.io.Serializable;
import java.util.ArrayList;

public class SendSmsEntity implements Serializable {

    public String phoneAddress;
    public String message;
    public ArrayList<String> parts;
    public PendingIntent sentIntent;
    public PendingIntent deliveryIntent;
    public ArrayList<PendingIntent> sentIntents;
    public ArrayList<PendingIntent> deliveryIntents;
}
