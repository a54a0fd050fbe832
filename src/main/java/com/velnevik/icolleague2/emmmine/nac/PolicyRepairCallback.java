/*
 * Callback asked to repair an app, given its package name and download URL.
 */
package com.velnevik.icolleague2.emmmine.nac;

public interface PolicyRepairCallback {

     void repair(String packageName, String downloadURl);
}
