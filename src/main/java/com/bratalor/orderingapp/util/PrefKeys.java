/*
 * Central string names, including the PreferenceStore keys the fcm services use for the device
 * token. A key's text is what stored data is found by, so changing a value here hides data saved
 * under the old text.
 */
package com.bratalor.orderingapp.util;

public class PrefKeys {

    /**
     * preference keys & values
     */

    public static String deviceToken = "deviceToken";
    public static String customerFacebookId = "customerFacebookId";
    public static String deviceType = "deviceType";
    public static String deviceModel = "deviceModel";
    public static String deviceId = "deviceId";
    public static String osVersion = "osVersion";
    public static String appVersion = "appVersion";
    public static String macAddress = "macAddress";
    public static String imei = "imei";
    /**
     * These are key names only; DefaultConfig keeps the default coordinate strings in separate
     * fields.
     */
    public static String latitude = "latitude";
    public static String longitude = "longitude";
    public static String language = "language";
    public static String mobileNumber = "mobileNumber";
    public static String firstName = "firstName";
    public static String lastName = "lastName";
    public static String email = "email";
    public static String areaCode = "areaCode";

    /**
     * A separate key from deviceToken; the fcm services read and write only deviceToken.
     */
    public static String token = "token";
    public static String areaId = "areaId";
    public static String slug = "slug";
    public static String limit = "limit";
    public static String page = "page";
    public static String restaurantId = "restaurantId";
    public static String restaurant = "restaurant";
    public static String password = "password";
    public static String countryCode = "countryCode";
    public static String otpCode = "otpCode";

    /**
     * Holds the same text as password, so both names address one and the same key.
     */
    public static String passwordAlt = "password";
    public static String promoCode = "promoCode";

    public static String profileImage = "profileImage";
    /**
     * Six separate keys, one for each pairing of marketing or status with notification, SMS or
     * email, so each is read and written independently.
     */
    public static String marketingNotification = "marketingNotification";
    public static String marketingSMS = "marketingSMS";
    public static String marketingEmail = "marketingEmail";
    public static String statusNotification = "statusNotification";
    public static String statusSMS = "statusSMS";
    public static String statusEmail = "statusEmail";
    public static String languageType = "languageType";
    public static String items = "items";

    public static String cuisinesId = "cuisinesId";

    public static String branchId = "branchId";
    public static String itemsId = "itemsId";
    public static String quantity = "quantity";
    public static String comment = "comment";
    public static String questionsId = "questionsId";
    public static String answersId = "answersId";
    /**
     * These differ from answersId and questionsId only by suffix, and each names a different key.
     */
    public static String answers= "answers";
    public static String questions= "questions";
    public static String additionalInfo= "additionalInfo";
    public static String deliveryComment = "deliveryComment";
    public static String countryId = "countryId";
    public static String cityId = "cityId";
    public static String title = "title";
    public static String landmark = "landmark";
}
