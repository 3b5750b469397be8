/*
 * Reports a played content item through APIMethods.setContentPlayed with request code 0; its
 * ToView callback is empty, so the response is ignored.
 */
package com.ixbeza.nikipoo;

import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.presenter.ToView;

public class ContentPlay {

    public static void played(String accessToken, int contentType, int contentId){
        new APIMethods(new ToView() {
            @Override
            public void updateView(int requestCode, int status, Object... objects) {

            }
        }).setContentPlayed(0, accessToken, contentType, contentId);
    }

}
