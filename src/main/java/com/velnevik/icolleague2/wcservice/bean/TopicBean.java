/*
 * Carries a topic's numeric id and name, and treats two topics as equal when their names match
 * ignoring case.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;

public class TopicBean implements Serializable{

    /**
     * topicId : 1
     * topicName : 你好啊
     */

    public int topicId;
    public String topicName;
    @Override
    public boolean equals(Object o) {
        try{
            if (o == null) return false;
            TopicBean tmp= (TopicBean) o;
            // A null name leaves nothing to compare, so identity decides; otherwise "Work" equals
            // "WORK" while the ids are never looked at.
            if (this.topicName == null) return super.equals(o);
            return this.topicName.equalsIgnoreCase(tmp.topicName);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
