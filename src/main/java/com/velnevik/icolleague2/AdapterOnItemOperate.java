/*
 * Callback pair: an item click named by a string with varargs values, and an integer operation
 * flag.
 */
package com.velnevik.icolleague2;

public interface AdapterOnItemOperate {
    void onItemClick(String functionName, Object... values);
    void onItemOperate(int flag);
}
