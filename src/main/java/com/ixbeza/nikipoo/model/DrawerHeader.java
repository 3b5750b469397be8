/*
 * Holds the four strings given to the constructor in public fields for direct reading.
 */
package com.ixbeza.nikipoo.model;

public class DrawerHeader {

    public String name;
    public String lastName;
    public String phoneNo;
    public String pic;

    public DrawerHeader(String name, String lastName, String phoneNo, String pic) {
        this.name = name;
        this.lastName = lastName;
        this.phoneNo = phoneNo;
        this.pic = pic;
    }

}
