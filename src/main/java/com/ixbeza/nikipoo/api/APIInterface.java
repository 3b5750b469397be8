/*
 * Declares the server's HTTP endpoints for Retrofit, which turns each method into a Call whose
 * path is resolved against the base URL that RetrofitClientInstance builds. Creating a Call sends
 * nothing; the request goes out on execute or enqueue, and enqueue's callbacks run on the main
 * thread through that client's executor. POST methods send their fields as a Gson JsonObject body,
 * and GET methods send none. The Gson converter decodes each answer into a NikiPooResponse that
 * wraps the model type named in the signature. The token from registerAnonymous, refreshToken or
 * validateCode is what the Authorization parameter of the other calls carries.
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The server's API. Each call sends the accepted type, the app's flavor and, but for
 * registration and token refresh, the user's access token.
 */
public interface APIInterface {

    /**
     * Needs no token, so it is the call that can give a token to a user who has none yet; the
     * answer's BasicUser holds the new id and token.
     */
    @POST("user/registerAnonymous")
    Call<NikiPooResponse<BasicUser>> registerAnonymous(@Header("Accept") String accept, @Header("Flavor") String flavor, @Body JsonObject body);

    /**
     * Needs no Authorization header either, so it still works after the old token stops being
     * accepted; what the body must contain is set by the server.
     */
    @POST("user/refreshToken")
    Call<NikiPooResponse<BasicUser>> refreshToken(@Header("Accept") String accept, @Header("Flavor") String flavor, @Body JsonObject body);

    /**
     * A GET with only the token, so the server can tell which user to return only from the
     * Authorization value, which is passed through as given.
     */
    @GET("user/info")
    Call<NikiPooResponse<User>> getSubscribedUserInfo(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization);

    /**
     * Returns the full User after the change, so the caller can replace its copy without calling
     * getSubscribedUserInfo again.
     */
    @POST("user/updateProfile")
    Call<NikiPooResponse<User>> updateProfile(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @POST("user/validateNumber")
    Call<NikiPooResponse<PhoneNumberResponse>> validateNumber(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    /**
     * CodeValidationResponse carries a userId and token of its own, and the caller may need to use
     * them in place of the ones it had.
     */
    @POST("user/validateCode")
    Call<NikiPooResponse<CodeValidationResponse>> validateCode(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    /**
     * Asks for no body and answers with the same PhoneNumberResponse type as validateNumber.
     */
    @GET("user/resendCode")
    Call<NikiPooResponse<PhoneNumberResponse>> resendCode(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization);

    @GET("user/avatars")
    Call<NikiPooResponse<List<Avatar>>> getAvatars(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization);

    /**
     * A POST rather than a GET, because the body carries the query's parameters.
     */
    @POST("user/rankings")
    Call<NikiPooResponse<List<Ranking>>> getRankings(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @POST("user/plusDetails")
    Call<NikiPooResponse<List<PlusDetail>>> getPlusDetails(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @GET("content/champions")
    Call<NikiPooResponse<List<Champion>>> getChampions(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization);

    /**
     * Answers with summaries only; getContentFullInfo gives a single item's ContentDetail.
     */
    @POST("content/list")
    Call<NikiPooResponse<List<Content>>> getContentsInfo(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @POST("content/fullInfo")
    Call<NikiPooResponse<ContentDetail>> getContentFullInfo(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    /**
     * The answer's payload is a plain String.
     */
    @POST("content/played")
    Call<NikiPooResponse<String>> setContentPlayed(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @GET("content/purchased")
    Call<NikiPooResponse<ArrayList<Content>>> getUserPurchasedContents(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization);

    /**
     * Declared with the raw NikiPooResponse, so no payload type is given to the converter.
     */
    @POST("nikipool/consume")
    Call<NikiPooResponse> reportNikipoolConsumption(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @POST("nikipool/increase")
    Call<NikiPooResponse> increaseUserNikipool(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @GET("payment/packages")
    Call<NikiPooResponse<List<SubscriptionPlan>>> getSubscriptionPackages(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization);

    /**
     * Answers with the same SubscriptionPlan list as getSubscriptionPackages, but picked from the
     * fields sent in the body.
     */
    @POST("payment/packagesWithInput")
    Call<NikiPooResponse<List<SubscriptionPlan>>> getSubscriptionPackagesWithInput(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @POST("payment/discount")
    Call<NikiPooResponse<Discount>> validateDiscountCode(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    /**
     * Both payment routes, bank and market, answer with PaymentCodeResponse.
     */
    @POST("payment/bank")
    Call<NikiPooResponse<PaymentCodeResponse>> getBankPaymentCode(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    @POST("payment/market")
    Call<NikiPooResponse<PaymentCodeResponse>> getMarketPaymentCode(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);

    /**
     * The Void payload means only the response's own status tells the caller whether the purchase
     * was accepted.
     */
    @POST("payment/verifyMarket")
    Call<NikiPooResponse<Void>> verifyMarketPayment(@Header("Accept") String accept, @Header("Flavor") String flavor, @Header("Authorization") String authorization, @Body JsonObject body);
}
