/*
 * Uploads the device's messaging token to the server's profile endpoint until the server accepts
 * it. A saved flag in SharedPref gates the upload. The flag is set only on a response with error
 * code 0, and MyFirebaseMessagingService clears it when a new token arrives. Each call to check
 * therefore retries until one upload succeeds.
 */
package com.ixbeza.nikipoo.firebase;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIInterface;
import com.ixbeza.nikipoo.api.RetrofitClientInstance;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseToken {

    public static void check(Context context) {

        if (SharedPref.isFirebaseTokenSaved(context)) {
            return;
        }

        String firebaseToken = SharedPref.getFirebaseToken(context);
        String accessToken = SharedPref.getAccessToken(context);

        updateFirebaseToken(context, accessToken, firebaseToken);
    }

    /**
     * The token is the only field of the updateProfile JSON body, sent with the stored access
     * token as a Bearer header and the flavor id.
     */
    private static void updateFirebaseToken(final Context context, String accessToken, String firebaseToken) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("firebaseToken", firebaseToken);

        RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class).updateProfile(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken,
                jsonObject
        ).enqueue(new Callback<NikiPooResponse<User>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<User>> call, Response<NikiPooResponse<User>> response) {
                try {

                    // A null body throws and is caught, and onFailure does nothing. In both cases
                    // the flag stays false, so the next check sends the token again.
                    if (response.body().getErrorCode() == 0) {
                        SharedPref.setFirebaseTokenSaved(context, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse<User>> call, Throwable t) {

            }
        });

    }
}
