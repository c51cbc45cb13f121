/*
 * Static default values and key names.
 */
package com.bratalor.orderingapp.util;

public class DefaultConfig {

    /*Default  -115.172813 , 36.114647 */
    public static String restaurantNameKey = "restaurantName";
    public static String restaurantTagsKey = "restaurantTags";
    /**
     * Longitude comes first here; swapping the two strings would move the default location.
     */
    public static String defaultLongitude = "-115.172813";
    public static String defaultLatitude = "36.114647";
    public static String platform = "Android";
    public static String pageLimit = "10";
    /**
     * AppLogger reads BratalorApplication.enabled, not this flag.
     */
    public static boolean enabled = false;
}
