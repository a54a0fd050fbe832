/*
 * Pairs a number id with its display name.
 */
package com.velnevik.icolleague2.wcservice.bean;

public class WCVoteNumberSelectBean {
    public int mNumberId;
    public String mNumberName;
}
