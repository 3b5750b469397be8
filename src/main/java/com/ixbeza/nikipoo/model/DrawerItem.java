/*
 * Pairs a text label with an int resource id.
 */
package com.ixbeza.nikipoo.model;

public class DrawerItem {

    public DrawerItem(String txt, int resourceId) {
        this.txt = txt;
        this.resourceId = resourceId;
    }

    public String txt;
    public int resourceId;

}
