package com.ixbeza.nikipoo;

import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.presenter.ToView;

public class ContentPlay {

    public static void played(String contentID, int itemIndex, int contentType){
        new APIMethods(new ToView() {
            @Override
            public void updateView(int statusCode, int requestCode, Object... objects) {

            }
        }).setContentPlayed(0, contentID, itemIndex, contentType);
    }

}
