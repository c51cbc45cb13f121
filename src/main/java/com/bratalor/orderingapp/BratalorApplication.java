/*
 * Process-wide holder created once by Android: it keeps the cart (items, its restaurant id and
 * name), cuisines, preparation times and the PreferenceStore, and exposes itself through a static
 * instance so screens share one copy. onCreate sets that instance, starts Crashlytics, builds the
 * preference store and captures the device locale before calling applyLocale, which needs both the
 * store and the locale. onConfigurationChanged refreshes the captured locale that the next
 * applyLocale call reads.
 */
package com.bratalor.orderingapp;

import android.app.Application;
import android.content.res.Configuration;

import com.crashlytics.android.Crashlytics;
import com.bratalor.orderingapp.model.Average_preparation_time;
import com.bratalor.orderingapp.model.CuisinesList;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

// Main class-> to keep the app information in the Application context.keeping the current selection list

public class BratalorApplication extends Application {

    private PreferenceStore preferences;

    public ArrayList<Items> items;

    private String cartRestaurantId;
    public ArrayList<CuisinesList> cuisines;

    private Locale locale = null;

    private String restaurantName;

    /**
     * Static handle set in onCreate; it is null until the Application has been created.
     */
    private static BratalorApplication instance;

    public static boolean enabled = false;

    private Average_preparation_time  preparationTime,averagePreparationTime;

    private String cartRestaurantName;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Fabric.with(this, new Crashlytics());

        preferences = new PreferenceStore(this);
        locale = Locale.getDefault();
        // The cart starts empty with room for ten entries; cuisines has no value until setCuisines
        // is called.
        items = new ArrayList<>(10);
        applyLocale();
    }


    public static  BratalorApplication getInstance(){
        return instance;
    }



    public PreferenceStore getPreferences() {
        return preferences;
    }

    public ArrayList<Items> getItems() {
        return items;
    }

    public String getCartRestaurantId() {
        return cartRestaurantId;
    }

    public void setCartRestaurantId(String cartRestaurantId) {
        this.cartRestaurantId = cartRestaurantId;
    }

    /**
     * Sums each item's count, which is stored as a string: counts "2" and "3" give 5. An empty or
     * null list gives 0, and a non-numeric count makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getTotalItemCount(){
        int totalCount = 0;
        if(items != null && items.size() > 0){
            for (Items item : items){
                totalCount = totalCount + Integer.parseInt(item.getItemCount());
            }
        }
        return totalCount;
    }

    public ArrayList<CuisinesList> getCuisines() {
        return cuisines;
    }

    public void setCuisines(ArrayList<CuisinesList> cuisines) {
        this.cuisines = cuisines;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the captured locale changes; resources are not updated until applyLocale runs
        // again.
        locale = newConfig.locale;
    }

    /**
     * Chooses the UI language from the stored languageType and pushes it into the app's resources
     * configuration. An empty stored value follows the device locale when it is English or Arabic
     * and saves that choice; any other device language falls back to Arabic without saving, so the
     * same check repeats on the next call.
     */
    public void applyLocale() {

        String currentLanguageTemporary = preferences.getString(PrefKeys.languageType, "").toLowerCase().trim();

        if( "".equals( currentLanguageTemporary ) ) {

            // This means its coming from setting.

            // case 1 : if locale language is english or arabic
            if( locale.getLanguage().equalsIgnoreCase("en") || locale.getLanguage().equalsIgnoreCase("ar") ) {

                // set configuration and update preference.
                Configuration config = new Configuration();
                config.locale = locale;
                // Unlike the other branches, this one does not call Locale.setDefault.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                preferences.putString(PrefKeys.languageType, locale.getLanguage());
            }
            // case 2 : if locale language is neither english nor arabic so make default languageType as arabic.
            else{
                // initially, start with ar as default
                String programmaticLanguage = preferences.getString(PrefKeys.languageType, "ar").toLowerCase().trim();
                // Any value other than en or ar, including an empty string, becomes ar, so a
                // French device ends up with Arabic.
                if( !programmaticLanguage.equalsIgnoreCase("en") && !programmaticLanguage.equalsIgnoreCase("ar")){
                    // do fallback to arabic
                    programmaticLanguage = "ar";
                }
                Locale locale = new Locale(programmaticLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }

        }
        // using for specific, not following system settings.
        else{

            String programmaticLanguage = preferences.getString(PrefKeys.languageType, "ar").toLowerCase().trim();
            // A stored value is applied as is with no en/ar check, so a stored "en" yields
            // Locale("en").
            Locale locale = new Locale(programmaticLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }


    // Exposed an interface to update average and prep time.

    public void setPreparationTime(Average_preparation_time preparation_time){
        this.preparationTime = preparation_time;
    }

    public void setRestaurantName(String restaurantName){
        this.restaurantName = restaurantName;

    }

    public Average_preparation_time getAveragePreparationTime() {
        return averagePreparationTime;
    }

    public void setAveragePreparationTime(Average_preparation_time averagePreparationTime) {
        this.averagePreparationTime = averagePreparationTime;
    }

    public String getCartRestaurantName() {
        return cartRestaurantName;
    }

    public void setCartRestaurantName(String cartRestaurantName) {
        this.cartRestaurantName = cartRestaurantName;
    }
}
