/*
 * Declares the server endpoints as a Retrofit interface: each method maps a relative path to a
 * typed Call, and the JSON reply is converted into the named result model. Most endpoints post a
 * flat string map as a form-encoded body. Four of them (restaurantsList, getCuisinesList,
 * notificationList, signOut) send the same kind of map as URL query parameters instead. The two
 * profile updates send multipart parts plus an optional image part. Nothing is sent until the
 * caller runs the returned Call with execute or enqueue, and each Call can run only once.
 */
package com.bratalor.orderingapp.api;

import com.bratalor.orderingapp.model.AddAddressResult;
import com.bratalor.orderingapp.model.AddPromotionsResult;
import com.bratalor.orderingapp.model.AllPromotionsResult;
import com.bratalor.orderingapp.model.BaseModel;
import com.bratalor.orderingapp.model.CartCalculationResult;
import com.bratalor.orderingapp.model.ChangeNumberResult;
import com.bratalor.orderingapp.model.ContentResult;
import com.bratalor.orderingapp.model.CuisinesListResult;
import com.bratalor.orderingapp.model.ForgotPasswordOtpResult;
import com.bratalor.orderingapp.model.ForgotPasswordResult;
import com.bratalor.orderingapp.model.GetLocationsResult;
import com.bratalor.orderingapp.model.LoginResult;
import com.bratalor.orderingapp.model.NotificationListResult;
import com.bratalor.orderingapp.model.OrderListResult;
import com.bratalor.orderingapp.model.RefreshTokenResult;
import com.bratalor.orderingapp.model.RegisterResult;
import com.bratalor.orderingapp.model.ResendOtpResult;
import com.bratalor.orderingapp.model.RestaurantDetailsResult;
import com.bratalor.orderingapp.model.RestaurantListResult;
import com.bratalor.orderingapp.model.SettingsResult;
import com.bratalor.orderingapp.model.SignOutResult;
import com.bratalor.orderingapp.model.UpdatePasswordResult;
import com.bratalor.orderingapp.model.UpdateProfileResult;
import com.bratalor.orderingapp.model.VerifyPasswordResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * The map's entries become the form fields of the body. Retrofit rejects a null map, key or
     * value, so callers must leave absent fields out rather than put null.
     */
    @FormUrlEncoded
    @POST("addressAdd")
    Call<AddAddressResult> addAddress(@FieldMap Map<String, String> params);

    /**
     * Shares LoginResult with verifyOtp, confirmProfileMigrated and facebookLogin, so callers can
     * parse all four replies the same way.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResult>login(@FieldMap Map<String, String> parameters);

    /**
     * Text fields travel as RequestBody entries keyed by part name. A null avatar part is left out
     * of the request, so a profile can be updated without sending an image.
     */
    @POST("updateProfile")
    @Multipart
    Call<UpdateProfileResult>updateProfile(@PartMap Map<String, RequestBody> params,
                                         @Part MultipartBody.Part avatar);

    @FormUrlEncoded
    @POST("signUp")
    Call<RegisterResult>signUp(@FieldMap Map<String, String>parameters);


    /**
     * Same multipart shape and result type as updateProfile, only posted to a different path.
     */
    @POST("updateProfileMigrated")
    @Multipart
    Call<UpdateProfileResult>updateProfileMigrated(@PartMap Map<String, RequestBody> params,
                                         @Part MultipartBody.Part avatar);


    @FormUrlEncoded
    @POST("forgetPassword")
    Call<ForgotPasswordResult>forgetPassword(@FieldMap Map<String, String> params);

    /**
     * Answers with the same LoginResult that login returns, unlike verifyPasswordOtp below, which
     * returns ForgotPasswordOtpResult.
     */
    @FormUrlEncoded
    @POST("otpVerification")
    Call<LoginResult>verifyOtp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("confirmProfileMigrated")
    Call<LoginResult>confirmProfileMigrated(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("changeMobileNumber")
    Call<ChangeNumberResult>changeMobileNumber(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("updatePassword")
    Call<UpdatePasswordResult>updatePassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("otpVerificationPassword")
    Call<ForgotPasswordOtpResult>verifyPasswordOtp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("promotionsGet")
    Call<AllPromotionsResult>getPromotions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("promotionsAdd")
    Call<AddPromotionsResult>addPromotions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("cms")
    Call<ContentResult>getContent(@FieldMap Map<String, String> params);

    /**
     * GET endpoint: the map's entries are appended to the URL as query parameters instead of
     * forming a body, and null keys or values are rejected the same way.
     */
    @GET("restaurantsList")
    Call<RestaurantListResult>getRestaurants(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("restaurantsDetail")
    Call<RestaurantDetailsResult>getRestaurantDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("orderList")
    Call<OrderListResult>getOrders(@FieldMap Map<String, String> params);

    @GET("getCuisinesList")
    Call<CuisinesListResult>getCuisines(@QueryMap Map<String, String>params);

    @FormUrlEncoded
    @POST("verifyPassword")
    Call<VerifyPasswordResult>verifyPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("updateSetting")
    Call<SettingsResult>updateSettings(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("facebookLogin")
    Call<LoginResult>facebookLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getLocations")
    Call<GetLocationsResult>getLocations(@FieldMap Map<String, String> params);

    /**
     * RetrofitClient reads the token it attaches to each request from preferences, so whatever the
     * caller stores there from this reply is sent with the following calls.
     */
    @FormUrlEncoded
    @POST("tokenRefresh")
    Call<RefreshTokenResult>refreshToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("cartCalculation")
    Call<CartCalculationResult>calculateCart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("resend")
    Call<ResendOtpResult>resendOtp(@FieldMap Map<String, String> params);

    /**
     * Uses the same ResendOtpResult type as resendOtp but posts to a separate path.
     */
    @FormUrlEncoded
    @POST("resendOtpPaasword")
    Call<ResendOtpResult>resendOtpPassword(@FieldMap Map<String, String> params);

    @GET("notificationList")
    Call<NotificationListResult>getNotifications(@QueryMap Map<String, String> params);

    /**
     * Parsed only into BaseModel, so Gson ignores any reply fields that class does not declare.
     */
    @FormUrlEncoded
    @POST("placeOrder")
    Call<BaseModel>placeOrder(@FieldMap Map<String, String> params);

    /**
     * Sign-out is a GET, so its map goes into the query string.
     */
    @GET("signOut")
    Call<SignOutResult>signOut(@QueryMap Map<String, String> params);

}
