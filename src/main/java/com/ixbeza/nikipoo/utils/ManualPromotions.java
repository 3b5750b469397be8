/*
 * Builds a hard-coded list of promoted apps, each a Content with a store page URL, a display title
 * and an icon image URL, with no network or storage access.
 */
package com.ixbeza.nikipoo.utils;

import com.ixbeza.nikipoo.model.Content;

import java.util.ArrayList;

public class ManualPromotions {

    /**
     * Returns a new list with new Content objects on every call, in the order c2, c3, c4, so a
     * caller may modify it without affecting later calls.
     */
    public static ArrayList<Content> get(){
        Content c2 = new Content();
        c2.setUrl("https://cafebazaar.ir/app/com.ixbeza.c.ladybuggirl");
        c2.setTitle("\u062f\u0648\u0631\u0628\u06cc\u0646 \u062f\u062e\u062a\u0631 \u06a9\u0641\u0634\u062f\u0648\u0632\u06a9\u06cc");
        c2.setImageUrl("https://s.cafebazaar.ir/1/icons/com.ixbeza.c.ladybuggirl_512x512.png");


        Content c3 = new Content();
        c3.setUrl("https://cafebazaar.ir/app/com.ixbeza.c.bobi");
        c3.setTitle("\u062f\u0648\u0631\u0628\u06cc\u0646 \u0628\u0627\u0628 \u0627\u0633\u0641\u0646\u062c\u06cc");
        c3.setImageUrl("https://s.cafebazaar.ir/1/icons/com.ixbeza.c.bobi_512x512.png");


        Content c4 = new Content();
        c4.setUrl("https://cafebazaar.ir/app/com.ixbeza.c.papi");
        c4.setTitle("\u062f\u0648\u0631\u0628\u06cc\u0646 \u0633\u06af \u0647\u0627\u06cc \u0646\u06af\u0647\u0628\u0627\u0646");
        c4.setImageUrl("https://s.cafebazaar.ir/1/icons/com.ixbeza.c.papi_512x512.png");

        ArrayList<Content> contents = new ArrayList<>();
        contents.add(c2);
        contents.add(c3);
        contents.add(c4);
        return contents;
    }
}
