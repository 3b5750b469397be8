/*
 * Wraps the app's server endpoints as asynchronous Retrofit calls whose results are pushed to a
 * single ToView receiver instead of being returned. Every public method builds an APIInterface
 * proxy from the shared Retrofit instance and sends the JSON content type and Utils.getFlavorId()
 * headers, most also a Bearer credential and often a Gson JsonObject body, then enqueues the call
 * and returns at once. When the answer arrives, the NikiPooResponse envelope is classified by its
 * error code: 0, and also -16 for two endpoints, is reported to toView.updateView as SUCCESS, any
 * other code as ERROR. Transport failures and exceptions while reading the answer are turned into
 * a fresh envelope with error code -1 and reported as ERROR. The caller's request code is passed
 * through untouched, so one receiver can tell several concurrent answers apart; setContentPlayed
 * never reports, and verifyMarketPayment reports only when asked to.
 */
package com.ixbeza.nikipoo.api;

import com.google.gson.JsonObject;
import com.ixbeza.nikipoo.model.Avatar;
import com.ixbeza.nikipoo.model.BasicUser;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.CodeValidationResponse;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.ContentDetail;
import com.ixbeza.nikipoo.model.Discount;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.PaymentCodeResponse;
import com.ixbeza.nikipoo.model.PhoneNumberResponse;
import com.ixbeza.nikipoo.model.PlusDetail;
import com.ixbeza.nikipoo.model.Ranking;
import com.ixbeza.nikipoo.model.SubscriptionPlan;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no per-request state, so one instance can have many calls in flight at once; all of their
 * answers go to the same receiver and are told apart only by the request code each call was given.
 */
public class APIMethods {

    /**
     * Status argument of updateView for answers whose error code counts as success; the envelope
     * is passed along with it, so a receiver can still read the server's exact code.
     */
    public static final int SUCCESS = 1;
    /**
     * Status argument for server-reported errors, transport failures and unreadable answers alike;
     * the last two arrive in a fresh envelope whose error code is -1 and whose other fields this
     * class leaves unset.
     */
    public static final int ERROR = 0;

    /**
     * Read when each callback runs, not when the request starts, so assigning a different receiver
     * while calls are in flight sends their results to the new receiver.
     */
    public ToView toView;

    /**
     * Binds every later callback of this instance to the given receiver; nothing is sent to the
     * server here.
     */
    public APIMethods(ToView toView) {
        this.toView = toView;
    }

    /**
     * Sends only headers, no body; on success the avatar list envelope reaches the receiver
     * exactly as it was deserialized.
     */
    public void getAvatars(int requestFrom, String accessToken) {

        // A new proxy is created on every call, here and in every other method, so no proxy is
        // kept between requests.
        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        // The credential is built by concatenation, so a null token is sent as the literal text
        // "Bearer null" rather than causing an exception.
        Call<NikiPooResponse<List<Avatar>>> call = apiInterface.getAvatars("application/json", Utils.getFlavorId(), "Bearer " + accessToken);
        // enqueue returns immediately; the result only ever reaches the caller later through one
        // of the two callbacks, as an updateView on toView.
        call.enqueue(new Callback<NikiPooResponse<List<Avatar>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<List<Avatar>>> call, Response<NikiPooResponse<List<Avatar>>> response) {
                // Retrofit's Response.body() is null when the HTTP status is not successful;
                // getErrorCode() then throws a NullPointerException, which lands in the catch
                // below and is reported as error -1 instead of passing a null envelope on.
                try {
                    NikiPooResponse body = response.body();
                    // Only code 0 is success here; an envelope with, say, error code 3 goes out as
                    // updateView(requestFrom, ERROR, body), so the receiver still gets the
                    // server's own code.
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestFrom, SUCCESS, body);
                    } else {
                        toView.updateView(requestFrom, ERROR, body);
                    }
                } catch (Exception e) {
                    // A fresh envelope is built so the receiver always gets a non-null object; -1
                    // marks a failure that happened on this side rather than a code taken from the
                    // server.
                    NikiPooResponse body = new NikiPooResponse<>();
                    body.setErrorCode(-1);
                    toView.updateView(requestFrom, ERROR, body);
                    e.printStackTrace();
                }

            }

            // Retrofit calls this when no HTTP answer could be obtained or turned into an object;
            // the Throwable is not passed on, so the receiver sees the same -1 as for an
            // unreadable body.
            @Override
            public void onFailure(Call<NikiPooResponse<List<Avatar>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestFrom, ERROR, body);
            }
        });
    }

    /**
     * Same request shape and classification as getAvatars; the difference is that on success every
     * champion's picture path is rewritten before the receiver sees the list.
     */
    public void getChampions(int requestFrom, String accessToken) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        Call<NikiPooResponse<List<Champion>>> call = apiInterface.getChampions("application/json", Utils.getFlavorId(), "Bearer " + accessToken);
        call.enqueue(new Callback<NikiPooResponse<List<Champion>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<List<Champion>>> call, Response<NikiPooResponse<List<Champion>>> response) {
                try {
                    NikiPooResponse body = response.body();
                    if (body.getErrorCode() == 0) {
                        //add server address to champion pic
                        ArrayList<Champion> responseList = (ArrayList) body.getResponse();
                        // The unchecked cast above assumes the deserialized list is an ArrayList;
                        // any other List type throws ClassCastException, which is caught and
                        // reported as -1. A null list skips the rewrite and a null response is set
                        // back, and an empty list passes through with nothing to change.
                        if (responseList != null) {
                            if (!responseList.isEmpty()) {
                                for (Champion champion : responseList) {
                                    // Plain string concatenation of the Retrofit base URL and the
                                    // stored path: if the base URL prints as B and pic is
                                    // "img/7.png", pic becomes B + "img/7.png", with no slash
                                    // added or removed.
                                    champion.setPic(RetrofitClientInstance.getRetrofitInstance().baseUrl() + champion.getPic());
                                }
                            }
                        }
                        // Sets back the same list object that was changed in place, so the
                        // receiver gets the champions with the rewritten paths.
                        body.setResponse(responseList);

                        toView.updateView(requestFrom, SUCCESS, body);
                    } else {
                        toView.updateView(requestFrom, ERROR, body);
                    }
                } catch (Exception e) {
                    // Any exception during the rewrite, including a failed cast or a null body,
                    // ends here, so a partly rewritten list is never delivered as SUCCESS.
                    NikiPooResponse body = new NikiPooResponse<>();
                    body.setErrorCode(-1);
                    toView.updateView(requestFrom, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<List<Champion>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestFrom, ERROR, body);
            }
        });
    }

    /**
     * Posts a one-field body identifying the content and reports the ContentDetail envelope with
     * the usual rule that only code 0 is success.
     */
    public void getContentFullDetail(int requestFrom, String accessToken, int contentId) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        // The request body is a JsonObject with the single key "contentId"; the callbacks use the
        // name responseBody for the answer.
        JsonObject body = new JsonObject();
        body.addProperty("contentId", contentId);
        Call<NikiPooResponse<ContentDetail>> call = apiInterface.getContentFullInfo("application/json", Utils.getFlavorId(), "Bearer " + accessToken, body);
        call.enqueue(new Callback<NikiPooResponse<ContentDetail>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<ContentDetail>> call, Response<NikiPooResponse<ContentDetail>> response) {
                try {
                    NikiPooResponse responseBody = response.body();
                    if (responseBody.getErrorCode() == 0) {
                        toView.updateView(requestFrom, SUCCESS, responseBody);
                    } else {
                        toView.updateView(requestFrom, ERROR, responseBody);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestFrom, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<ContentDetail>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestFrom, ERROR, body);
            }
        });
    }

    /**
     * Sends a content type and id and notifies nobody: neither callback calls toView, so the
     * caller receives no updateView for this request, whatever the outcome.
     */
    public void setContentPlayed(int requestFrom, String accessToken, int contentType, int contentId) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("contnetType", contentType);
        body.addProperty("contentId", contentId);
        // Sent with the same three headers as the other authenticated calls; the answer envelope
        // is typed to carry a String.
        Call<NikiPooResponse<String>> call = apiInterface.setContentPlayed("application/json", Utils.getFlavorId(), "Bearer " + accessToken, body);
        call.enqueue(new Callback<NikiPooResponse<String>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<String>> call, Response<NikiPooResponse<String>> response) {
                try {
                    NikiPooResponse responseBody = response.body();
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse<String>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
            }
        });
    }

    /**
     * Reports use of a number of items for one content item, given as three integer fields in the
     * body, and receives an untyped envelope.
     */
    public void reportNikipoolConsumption(int requestFrom, String accessToken, int contentId, int nikipoolPaymentType, int nikipoolCount) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("contentId", contentId);
        body.addProperty("nikipoolPaymentType", nikipoolPaymentType);
        body.addProperty("nikipoolCount", nikipoolCount);
        // The raw NikiPooResponse type means the receiver gets whatever response value was
        // deserialized, with no element type fixed by this call.
        Call<NikiPooResponse> call = apiInterface.reportNikipoolConsumption(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken,
                body);
        call.enqueue(new Callback<NikiPooResponse>() {
            @Override
            public void onResponse(Call<NikiPooResponse> call, Response<NikiPooResponse> response) {
                try {
                    NikiPooResponse responseBody = response.body();
                    // Both 0 and -16 count as success here; an envelope with error code -16 goes
                    // out as updateView(requestFrom, SUCCESS, responseBody), so a receiver that
                    // must tell the two apart has to read getErrorCode() itself.
                    if (responseBody.getErrorCode() == 0 ||
                            responseBody.getErrorCode() == -16) {
                        toView.updateView(requestFrom, SUCCESS, responseBody);
                    } else {
                        toView.updateView(requestFrom, ERROR, responseBody);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestFrom, ERROR, body);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestFrom, ERROR, body);
            }
        });
    }

    /**
     * The request code is passed through unchanged, playing the same role as requestFrom in the
     * other methods; a successful answer carries a Discount.
     */
    public void checkDiscountCode(int requestCode, String accessToken, String discountCode) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        // The code is sent exactly as given; Gson's addProperty turns a null string into a JSON
        // null for that key.
        body.addProperty("discountCode", discountCode);
        Call<NikiPooResponse<Discount>> call = apiInterface.validateDiscountCode("application/json", Utils.getFlavorId(), "Bearer " + accessToken, body);
        call.enqueue(new Callback<NikiPooResponse<Discount>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<Discount>> call, Response<NikiPooResponse<Discount>> response) {
                try {
                    NikiPooResponse responseBody = response.body();
                    if (responseBody.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, responseBody);
                    } else {
                        toView.updateView(requestCode, ERROR, responseBody);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<Discount>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    //it has 2 inputs: accessToken and body which has initialized before
    public void updateUserInfo(int requestFrom, Object... inputs) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        // Both casts run on the caller's thread before anything is enqueued and outside the try:
        // fewer than two inputs throws ArrayIndexOutOfBoundsException and a wrong type throws
        // ClassCastException, straight to the caller. The JsonObject is sent as given, so the
        // caller chooses which fields go out.
        Call<NikiPooResponse<User>> call = apiInterface.updateProfile("application/json", Utils.getFlavorId(), "Bearer " + (String) inputs[0], (JsonObject) inputs[1]);
        call.enqueue(new Callback<NikiPooResponse<User>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<User>> call, Response<NikiPooResponse<User>> response) {
                try {
                    NikiPooResponse body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestFrom, SUCCESS, body);
                    } else {
                        toView.updateView(requestFrom, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestFrom, ERROR, body);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse<User>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestFrom, ERROR, body);
            }
        });

    }

    /**
     * One of two calls here that send no Authorization header, the other being refreshToken; the
     * successful answer carries a BasicUser.
     */
    public void registerAnonymous(int requestCode, String androidId, String channelName) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("androidId", androidId);
        // projectId is fixed at 2, the same value refreshToken sends; the next key is sent with
        // the capital C exactly as written.
        body.addProperty("projectId", 2);
        body.addProperty("ChannelName", channelName);
        // Only the content type and flavor headers are passed, unlike the authenticated calls,
        // which add a Bearer value.
        Call<NikiPooResponse<BasicUser>> call = apiInterface.registerAnonymous("application/json", Utils.getFlavorId(), body);
        call.enqueue(new Callback<NikiPooResponse<BasicUser>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<BasicUser>> call, Response<NikiPooResponse<BasicUser>> response) {
                try {
                    NikiPooResponse body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse<BasicUser>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });

    }

    /**
     * Builds the same request and applies the same classification as
     * getUserSubscribedUserInfoUpdate and getUserSubscribedUserInfo; the three differ only in
     * name, so results can be told apart only by the request code passed in.
     */
    public void getUserSubscribedUserInfoMain(int requestCode, String accessToken, int userAppVersion) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("userAppVersion", userAppVersion);
        // The call carries only the three headers, and the answer envelope is typed to carry a
        // User.
        Call<NikiPooResponse<User>> call = apiInterface.getSubscribedUserInfo("application/json", Utils.getFlavorId(), "Bearer " + accessToken);
        call.enqueue(new Callback<NikiPooResponse<User>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<User>> call, Response<NikiPooResponse<User>> response) {
                try {
                    NikiPooResponse<User> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse<User>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });

    }

    /**
     * Same request and handling as getUserSubscribedUserInfoMain; the caller's request code is
     * what tells this result apart.
     */
    public void getUserSubscribedUserInfoUpdate(int requestCode, String accessToken, int userAppVersion) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("userAppVersion", userAppVersion);
        Call<NikiPooResponse<User>> call = apiInterface.getSubscribedUserInfo("application/json", Utils.getFlavorId(), "Bearer " + accessToken);
        call.enqueue(new Callback<NikiPooResponse<User>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<User>> call, Response<NikiPooResponse<User>> response) {
                try {
                    NikiPooResponse<User> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse<User>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });

    }

    /**
     * Sent without a Bearer header. userId goes out under "userId" and phoneNo under
     * "phoneNo", along with projectId 2.
     */
    public void refreshToken(int requestCode, String userId, String phoneNo) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty("phoneNo", phoneNo);
        body.addProperty("projectId", 2);
        // Unauthenticated call, like registerAnonymous; the answer carries a BasicUser, which the
        // receiver gets on code 0.
        Call<NikiPooResponse<BasicUser>> call = apiInterface.refreshToken("application/json", Utils.getFlavorId(), body);
        call.enqueue(new Callback<NikiPooResponse<BasicUser>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<BasicUser>> call, Response<NikiPooResponse<BasicUser>> response) {
                try {
                    NikiPooResponse<BasicUser> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NikiPooResponse<BasicUser>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });

    }

    /**
     * The second method here, besides reportNikipoolConsumption, that treats -16 as well as 0 as
     * success.
     */
    public void getUserPurchasedContents(int requestCode, String accessToken) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        // The answer is declared with ArrayList rather than List, so the envelope's response holds
        // an ArrayList of Content.
        Call<NikiPooResponse<ArrayList<Content>>> call = apiInterface.getUserPurchasedContents("application/json", Utils.getFlavorId(), "Bearer " + accessToken);
        call.enqueue(new Callback<NikiPooResponse<ArrayList<Content>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<ArrayList<Content>>> call, Response<NikiPooResponse<ArrayList<Content>>> response) {
                try {
                    NikiPooResponse body = response.body();
                    /*
                     * the server may answer -16, which is not an error here,
                     * so both of responses will show SUCCESS to user views and the activity has to
                     * check the error code to show appropriate text
                     * */
                    if (body.getErrorCode() == 0 ||
                            body.getErrorCode() == -16) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<ArrayList<Content>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * The access token is sent as the Bearer credential. The phone number travels
     * in the body as "mobileNumber".
     */
    public void validateNumber(int requestCode, String phoneNumber, String accessToken) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("mobileNumber", phoneNumber);
        Call<NikiPooResponse<PhoneNumberResponse>> call = apiInterface.validateNumber(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken,
                body);
        // A successful answer carries a PhoneNumberResponse, the same type that resendCode
        // receives.
        call.enqueue(new Callback<NikiPooResponse<PhoneNumberResponse>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<PhoneNumberResponse>> call, Response<NikiPooResponse<PhoneNumberResponse>> response) {
                try {
                    NikiPooResponse<PhoneNumberResponse> body = response.body();
                    // Only code 0 is success; any other server code is passed on with ERROR
                    // together with the server's envelope.
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<PhoneNumberResponse>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * accessToken is used only for the Authorization header and is not put in the body. The device
     * fields are sent as strings exactly as given, so a null argument becomes a JSON null for that
     * key.
     */
    public void validateCode(int requestCode, String code, String accessToken,
                             String deviceId, String os, String deviceModel,
                             String osVersion, String appVersion) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("deviceId", deviceId);
        body.addProperty("os", os);
        body.addProperty("deviceModel", deviceModel);
        body.addProperty("osVersion", osVersion);
        body.addProperty("appVersion", appVersion);
        // The request uses the same three headers as the other authenticated calls; the six body
        // keys are the only data the server gets besides the token.
        Call<NikiPooResponse<CodeValidationResponse>> call = apiInterface.validateCode(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken,
                body);
        call.enqueue(new Callback<NikiPooResponse<CodeValidationResponse>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<CodeValidationResponse>> call, Response<NikiPooResponse<CodeValidationResponse>> response) {
                try {
                    NikiPooResponse<CodeValidationResponse> body = response.body();
                    // A CodeValidationResponse reaches the receiver on code 0; every other code,
                    // including a null body turned into -1, is reported as ERROR.
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }
                 
            }

            @Override
            public void onFailure(Call<NikiPooResponse<CodeValidationResponse>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * Sends no body, only the headers, so the token alone determines the request; the answer
     * shares its type with validateNumber.
     */
    public void resendCode(int requestCode, String accessToken) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        // Arguments are spread over several lines but are the same three headers used by
        // getAvatars.
        Call<NikiPooResponse<PhoneNumberResponse>> call = apiInterface.resendCode(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken);
        call.enqueue(new Callback<NikiPooResponse<PhoneNumberResponse>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<PhoneNumberResponse>> call, Response<NikiPooResponse<PhoneNumberResponse>> response) {
                try {
                    NikiPooResponse<PhoneNumberResponse> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<PhoneNumberResponse>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * The reward type is sent under the JSON key "type", and a list of Ranking entries comes back
     * on success.
     */
    public void getRankings(int requestCode, String accessToken, int rewardType) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        // Integer property, so the value goes out as a JSON number.
        body.addProperty("type", rewardType);
        Call<NikiPooResponse<List<Ranking>>> call = apiInterface.getRankings(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken,
                body);
        call.enqueue(new Callback<NikiPooResponse<List<Ranking>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<List<Ranking>>> call, Response<NikiPooResponse<List<Ranking>>> response) {
                try {
                    NikiPooResponse<List<Ranking>> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<List<Ranking>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * Sends no body; androidId is put where other methods put the access token, giving the header
     * "Bearer " + androidId.
     */
    public void getSubscriptionPackages(int requestCode, String androidId) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        // A successful answer carries the list of SubscriptionPlan entries unchanged.
        Call<NikiPooResponse<List<SubscriptionPlan>>> call = apiInterface.getSubscriptionPackages(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + androidId);
        call.enqueue(new Callback<NikiPooResponse<List<SubscriptionPlan>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<List<SubscriptionPlan>>> call, Response<NikiPooResponse<List<SubscriptionPlan>>> response) {
                try {
                    NikiPooResponse<List<SubscriptionPlan>> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<List<SubscriptionPlan>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * Same headers and answer type as getSubscriptionPackages, with marketId and saleType added as
     * integer body fields.
     */
    public void getSubscriptionPackagesWithInput(int requestCode, String androidId, int marketId, int saleType) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        // Both values go out as JSON numbers under the keys "marketId" and "saleType".
        body.addProperty("marketId", marketId);
        body.addProperty("saleType", saleType);
        Call<NikiPooResponse<List<SubscriptionPlan>>> call = apiInterface.getSubscriptionPackagesWithInput(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + androidId,
                body);
        call.enqueue(new Callback<NikiPooResponse<List<SubscriptionPlan>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<List<SubscriptionPlan>>> call, Response<NikiPooResponse<List<SubscriptionPlan>>> response) {
                try {
                    NikiPooResponse<List<SubscriptionPlan>> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<List<SubscriptionPlan>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * Builds the request for a bank payment code; the answer carries a PaymentCodeResponse and
     * follows the usual rule that only code 0 is success.
     */
    public void getPaymentCode(int requestCode, String androidId, long paymentCode, int planId, String discountCode) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        // The long argument named paymentCode is sent under the key "amount", and planId under
        // "subcriptionPackagesId" on the next line.
        body.addProperty("amount", paymentCode);
        body.addProperty("subcriptionPackagesId", planId);
        // The discount code is optional as far as this method goes: a null argument becomes a JSON
        // null for "discountCode".
        body.addProperty("discountCode", discountCode);
        Call<NikiPooResponse<PaymentCodeResponse>> call = apiInterface.getBankPaymentCode(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + androidId,
                body);
        call.enqueue(new Callback<NikiPooResponse<PaymentCodeResponse>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<PaymentCodeResponse>> call, Response<NikiPooResponse<PaymentCodeResponse>> response) {
                try {
                    NikiPooResponse<PaymentCodeResponse> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<PaymentCodeResponse>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    public void getUserSubscribedUserInfo(int requestCode, String accessToken, int userAppVersion) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("userAppVersion", userAppVersion);
        Call<NikiPooResponse<User>> call = apiInterface.getSubscribedUserInfo("application/json", Utils.getFlavorId(), "Bearer " + accessToken);
        call.enqueue(new Callback<NikiPooResponse<User>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<User>> call, Response<NikiPooResponse<User>> response) {
                try {
                    NikiPooResponse<User> body = response.body();
                    if (body.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, body);
                    } else {
                        toView.updateView(requestCode, ERROR, body);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<User>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * Same body keys as getPaymentCode minus the discount code, sent to the market payment
     * endpoint instead of the bank one.
     */
    public void payByMarket(int requestCode, String androidId, long paymentCode, int planId) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        // The long value named paymentCode goes out under "amount", matching getPaymentCode's
        // body.
        body.addProperty("amount", paymentCode);
        body.addProperty("subcriptionPackagesId", planId);
        // Answer type and classification are the same as getPaymentCode, so the receiver handles
        // both in the same way apart from the request code.
        Call<NikiPooResponse<PaymentCodeResponse>> call = apiInterface.getMarketPaymentCode(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + androidId,
                body);
        call.enqueue(new Callback<NikiPooResponse<PaymentCodeResponse>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<PaymentCodeResponse>> call, Response<NikiPooResponse<PaymentCodeResponse>> response) {
                try {
                    NikiPooResponse<PaymentCodeResponse> resp = response.body();
                    if (resp.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, resp);
                    } else {
                        toView.updateView(requestCode, ERROR, resp);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<PaymentCodeResponse>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * Reports a market purchase outcome to the server; mustRespond decides whether the receiver
     * hears about the result at all, on all three paths.
     */
    public void verifyMarketPayment(int requestCode, String androidId, boolean mustRespond,
                                    long paymentId, String orderId, String token, int responseCode,
                                    boolean isSucceed) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        // Five body fields: the payment id as a number, order id and token as strings, the
        // response code as a number under the key spelled "responsE_CODE", and isSucceed as a JSON
        // boolean.
        body.addProperty("paymentId", paymentId);
        body.addProperty("orderId", orderId);
        body.addProperty("token", token);
        body.addProperty("responsE_CODE", responseCode);
        body.addProperty("isSucceed", isSucceed);
        // The answer is typed NikiPooResponse<Void>, so only the envelope's error code carries
        // information.
        Call<NikiPooResponse<Void>> call = apiInterface.verifyMarketPayment(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + androidId,
                body);
        call.enqueue(new Callback<NikiPooResponse<Void>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<Void>> call, Response<NikiPooResponse<Void>> response) {
                try {
                    NikiPooResponse<Void> respBody = response.body();
                    // With mustRespond false the answer is dropped; e.g. a server code of 5 then
                    // produces no updateView, and neither does a success.
                    if (mustRespond) {
                        if (respBody.getErrorCode() == 0) {
                            toView.updateView(requestCode, SUCCESS, respBody);
                        } else {
                            toView.updateView(requestCode, ERROR, respBody);
                        }
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    // Only the stack trace is printed when mustRespond is false, so an unreadable
                    // answer leaves no other trace.
                    if (mustRespond)
                        toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<Void>> call, Throwable t) {
                // The fallback envelope is built only when it will be delivered; a failed call
                // with mustRespond false is silent.
                if (mustRespond) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                }
            }
        });
    }

    /**
     * The caller supplies the whole request body, which is sent unchanged, so its keys and values
     * are entirely the caller's responsibility.
     */
    public void getContentsInfo(int requestCode, String accessToken, JsonObject body) {

        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        // A successful answer carries a List of Content; classification follows the usual rule
        // that only code 0 is success.
        Call<NikiPooResponse<List<Content>>> call = apiInterface.getContentsInfo("application/json", Utils.getFlavorId(), "Bearer " + accessToken, body);
        call.enqueue(new Callback<NikiPooResponse<List<Content>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<List<Content>>> call, Response<NikiPooResponse<List<Content>>> response) {
                try {
                    NikiPooResponse<List<Content>> resp = response.body();
                    if (resp.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, resp);
                    } else {
                        toView.updateView(requestCode, ERROR, resp);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<List<Content>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });

    }

    /**
     * Sends a count as the single integer field "nikipoolCount" and receives an untyped envelope.
     */
    public void increaseUserNikipool(int requestCode, String accessToken, int nikipoolCount) {
        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        body.addProperty("nikipoolCount", nikipoolCount);
        // Raw NikiPooResponse, as in reportNikipoolConsumption, so the response value has no fixed
        // element type.
        Call<NikiPooResponse> call = apiInterface.increaseUserNikipool(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken,
                body);
        call.enqueue(new Callback<NikiPooResponse>() {
            @Override
            public void onResponse(Call<NikiPooResponse> call, Response<NikiPooResponse> response) {
                try {
                    NikiPooResponse resp = response.body();
                    if (resp.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, resp);
                    } else {
                        toView.updateView(requestCode, ERROR, resp);
                    }
                } catch (Exception e) {
                    // Unlike the other catch blocks, no stack trace is printed, so an unreadable
                    // answer shows up only as the -1 envelope given to the receiver.
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

    /**
     * Asks for the PlusDetail list of one content item and reports it with the usual rule that
     * only code 0 is success.
     */
    public void getPlusDetails(int requestCode, String accessToken, int contentId) {
        APIInterface apiInterface = RetrofitClientInstance.getRetrofitInstance().create(APIInterface.class);
        JsonObject body = new JsonObject();
        // The content id is sent under the key "id", not "contentId" as in getContentFullDetail.
        body.addProperty("id", contentId);
        Call<NikiPooResponse<List<PlusDetail>>> call = apiInterface.getPlusDetails(
                "application/json",
                Utils.getFlavorId(),
                "Bearer " + accessToken,
                body);
        // The answer is delivered as a List of PlusDetail on code 0; failures and unreadable
        // bodies become the -1 envelope.
        call.enqueue(new Callback<NikiPooResponse<List<PlusDetail>>>() {
            @Override
            public void onResponse(Call<NikiPooResponse<List<PlusDetail>>> call, Response<NikiPooResponse<List<PlusDetail>>> response) {
                try {
                    NikiPooResponse<List<PlusDetail>> resp = response.body();
                    if (resp.getErrorCode() == 0) {
                        toView.updateView(requestCode, SUCCESS, resp);
                    } else {
                        toView.updateView(requestCode, ERROR, resp);
                    }
                } catch (Exception e) {
                    NikiPooResponse body = new NikiPooResponse();
                    body.setErrorCode(-1);
                    toView.updateView(requestCode, ERROR, body);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<NikiPooResponse<List<PlusDetail>>> call, Throwable t) {
                NikiPooResponse body = new NikiPooResponse();
                body.setErrorCode(-1);
                toView.updateView(requestCode, ERROR, body);
            }
        });
    }

}
