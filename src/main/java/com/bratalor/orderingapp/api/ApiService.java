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

import okhttp3.aa;
import okhttp3.v;

import retrofit2.Call;
import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.f;
import retrofit2.b.l;
import retrofit2.b.o;
import retrofit2.b.q;
import retrofit2.b.r;
import retrofit2.b.u;

/**
 * Each method returns a Retrofit Call that sends nothing until it is executed or enqueued.
 * Instances come from RetrofitClient.getApiService, so every call carries the token header added
 * there.
 */
public interface ApiService {

    @e
    @o(a = "addressAdd")
    Call<AddAddressResult> addAddress(@d Map<String, String> params);

    /**
     * login, verifyOtp, confirmProfileMigrated and facebookLogin all share LoginResult, so a
     * change to that model affects all four.
     */
    @e
    @o(a = "login")
    Call<LoginResult>login(@d Map<String, String> parameters);

    /**
     * updateProfile and updateProfileMigrated take the same arguments and return the same model,
     * so keep the two signatures in step.
     */
    @o(a = "updateProfile")
    @l
    Call<UpdateProfileResult>updateProfile(@r Map<String, aa> params,
                                         @q v.b avatar);

    @e
    @o(a = "signUp")
    Call<RegisterResult>signUp(@d Map<String, String>parameters);


    @o(a = "updateProfileMigrated")
    @l
    Call<UpdateProfileResult>updateProfileMigrated(@r Map<String, aa> params,
                                         @q v.b avatar);


    @e
    @o(a = "forgetPassword")
    Call<ForgotPasswordResult>forgetPassword(@d Map<String, String> params);

    @e
    @o(a = "otpVerification")
    Call<LoginResult>verifyOtp(@d Map<String, String> params);

    @e
    @o(a = "confirmProfileMigrated")
    Call<LoginResult>confirmProfileMigrated(@d Map<String, String> params);

    @e
    @o(a = "changeMobileNumber")
    Call<ChangeNumberResult>changeMobileNumber(@d Map<String, String> params);

    @e
    @o(a = "updatePassword")
    Call<UpdatePasswordResult>updatePassword(@d Map<String, String> params);

    @e
    @o(a = "otpVerificationPassword")
    Call<ForgotPasswordOtpResult>verifyPasswordOtp(@d Map<String, String> params);

    @e
    @o(a = "promotionsGet")
    Call<AllPromotionsResult>getPromotions(@d Map<String, String> params);

    @e
    @o(a = "promotionsAdd")
    Call<AddPromotionsResult>addPromotions(@d Map<String, String> params);

    @e
    @o(a = "cms")
    Call<ContentResult>getContent(@d Map<String, String> params);

    @f(a = "restaurantsList")
    Call<RestaurantListResult>getRestaurants(@u Map<String, String> params);

    @e
    @o(a = "restaurantsDetail")
    Call<RestaurantDetailsResult>getRestaurantDetails(@d Map<String, String> params);

    @e
    @o(a = "orderList")
    Call<OrderListResult>getOrders(@d Map<String, String> params);

    @f(a = "getCuisinesList")
    Call<CuisinesListResult>getCuisines(@u Map<String, String>params);

    @e
    @o(a = "verifyPassword")
    Call<VerifyPasswordResult>verifyPassword(@d Map<String, String> params);

    @e
    @o(a = "updateSetting")
    Call<SettingsResult>updateSettings(@d Map<String, String> params);

    @e
    @o(a = "facebookLogin")
    Call<LoginResult>facebookLogin(@d Map<String, String> params);

    @e
    @o(a = "getLocations")
    Call<GetLocationsResult>getLocations(@d Map<String, String> params);

    @e
    @o(a = "tokenRefresh")
    Call<RefreshTokenResult>refreshToken(@d Map<String, String> params);

    @e
    @o(a = "cartCalculation")
    Call<CartCalculationResult>calculateCart(@d Map<String, String> params);

    @e
    @o(a = "resend")
    Call<ResendOtpResult>resendOtp(@d Map<String, String> params);

    @e
    @o(a = "resendOtpPaasword")
    Call<ResendOtpResult>resendOtpPassword(@d Map<String, String> params);

    @f(a = "notificationList")
    Call<NotificationListResult>getNotifications(@u Map<String, String> params);

    /**
     * placeOrder returns the bare BaseModel rather than a dedicated result type.
     */
    @e
    @o(a = "placeOrder")
    Call<BaseModel>placeOrder(@d Map<String, String> params);

    @f(a = "signOut")
    Call<SignOutResult>signOut(@u Map<String, String> params);

}
