/*
 * Sorts App objects in ascending getIorder order, with equal values returning 0. Non-App arguments
 * make the casts throw ClassCastException.
 */
package com.velnevik.icolleague2.emmmine.util;

import com.lanretia.base.entity.App;

import java.util.Comparator;

public class EMMComparatorApp implements Comparator
{

    @Override
    public int compare(Object o1, Object o2)
    {
        App app1 = (App) o1;
        App app2 = (App) o2;
        if (app1.getIorder() > app2.getIorder()) {
            return 1;
        } else if (app1.getIorder() < app2.getIorder()) {
            return -1;
        } else {
            return 0;
        }
    }
}
