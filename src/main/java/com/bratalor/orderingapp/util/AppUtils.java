/*
 * Shared helpers for screens. An instance wraps one Context, which must be an Activity for the
 * dialog methods because they cast it, and shows a progress dialog, toasts, error and alert
 * dialogs and a camera-or-gallery picker. Static helpers check connectivity, read device and app
 * details, set text gravity from the stored language, format times and numbers and record a
 * throttle timestamp. checkConnectionOrPrompt keeps one no-internet prompt at a time across all
 * activities, using a static flag and a weak reference to the activity that shows it.
 */
package com.bratalor.orderingapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @file AppUtils.java
 *
 * Class has utility functions for network, showing progress/error dialogs.
 *
 */
public class AppUtils {
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Static, so it is shared by every activity: true while the no-internet prompt is on screen,
	 * and cleared by that prompt's two buttons, or by the next check once the prompt's activity has
	 * finished or been destroyed (rotated, say).
	 */
	public static boolean noInternetDialogShowing = false;
	/**
	 * Weak, so holding the prompting activity does not keep it from being garbage collected; a
	 * cleared reference counts as no prompt.
	 */
	private static WeakReference<Activity> noInternetDialogActivity = new WeakReference<>(null);
	/**
	 * Minimum gap, in milliseconds, between recorded throttle times.
	 */
	private static int minThrottleIntervalMs = 2000;
	/**
	 * Last recorded time on the elapsedRealtime clock; starting at 0, the first mark records once
	 * the device has been up two seconds.
	 */
	private static long lastThrottleTimeMs = 0;

	public AppUtils(Context context) {
		this.context = context;
	}

	/**
	 * Helper method to show progress indicator
	 * 
	 * @param message
	 */
	public void showProgress(String message) {
		// Each call builds a new dialog and overwrites the field, so hideProgress reaches only the
		// most recent one. It ignores touches outside and Back, so it stays up until hideProgress
		// dismisses it.
		progressDialog = new ProgressDialog((Activity) context);
		progressDialog.setIndeterminate(true);
		progressDialog.setInverseBackgroundForced(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Helper method to hide progress indicator
	 */
	public void hideProgress() {
		// Does nothing when no dialog was shown or it is already gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Helper method to display Toast
	 * 
	 * @param message
	 * @param duration
	 */
	public void showToast(String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/**
	 * Helper method to check if internet connection is available
	 * 
	 * @return boolean
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) BratalorApplication.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// No active network gives false; otherwise the answer is whether that network is
		// connected. It uses the application object, so it needs no Activity.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * Helper function to print debug message
	 * 
	 * @param message
	 */
	public void logMessage(String message) {
		AppLogger.debug(message);
	}

	/***
	 * Common alert dialog for showing error messages
	 * 
	 * @param message
	 */
	public void showErrorDialog(String message) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle(context.getResources().getString(R.string.app_name));
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = mBuilder.create();
		// Nothing appears when the activity is finishing or the message is empty.
		if (!((Activity) context).isFinishing()&&message.length()>0) {
			dialog.show();
		}
	}

	public void showImagePickerDialog() {
		// The chosen label is matched back against its string. Each choice starts an activity for
		// result, with request code 1 for camera and 2 for gallery, and the activity's
		// onActivityResult must tell the two apart.
		final CharSequence[] items = { context.getString(R.string.camera), context.getString(R.string.gallery) };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.choose_option);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(context.getString(R.string.camera))) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					((Activity) context).startActivityForResult(intent, 1);
				} else if (items[item].equals(context.getString(R.string.gallery))) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					((Activity) context).startActivityForResult(intent, 2);
				}
			}
		});
		builder.show();
	}

	public void showAlertDialog(String title, String message) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle(title);
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = mBuilder.create();
		// Same display rule as showErrorDialog: nothing appears for an empty message or a
		// finishing activity.
		if (!((Activity) context).isFinishing()&&message.length()>0) {
			dialog.show();
		}

	}
	
	/**
	 * Returns true when the caller should not go on: either a prompt is already up on a live
	 * activity, or the device is offline and a new prompt has just been shown. False means
	 * connected. Example: an offline call from activity A shows the prompt and returns true; a
	 * second call while it is up returns true with no new dialog; once A finishes or is destroyed
	 * the flag is reset and the network checked again. While a prompt is up the answer stays true
	 * even if the network has returned.
	 */
	public static boolean checkConnectionOrPrompt(final Activity activity) {
		Activity prompting = noInternetDialogActivity.get();
		if (noInternetDialogShowing && prompting != null && !prompting.isFinishing()
				&& !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && prompting.isDestroyed())) {
			return true;
		}
		noInternetDialogShowing = false;
		if (!isNetworkAvailable()) {
			noInternetDialogShowing = true;
			noInternetDialogActivity = new WeakReference<>(activity);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Not cancelable, so while its activity lasts the flag is reset only by the buttons below.
			builder.setCancelable(false);
			builder.setMessage(activity.getString(R.string.no_internet))
					.setPositiveButton(activity.getString(R.string.turn_on),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									noInternetDialogShowing = false;
									// Opens the system settings screen with request code 0.
									activity.startActivityForResult(
											new Intent(
													android.provider.Settings.ACTION_SETTINGS),
											0);
								}
							})
					.setNegativeButton(activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									noInternetDialogShowing = false;
								}
							});
			builder.create().show();
			return true;
		}
		return false;
	}
	
	/**
	 * Null or empty gives false; otherwise the whole string must match the platform email pattern.
	 */
	public static boolean isValidEmail(String target) {
		if (TextUtils.isEmpty(target)){
			return false;
			} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public static void hideKeyboard(Context context, View view) {
		// Any failure, such as a null view, is printed and swallowed, so callers never see an
		// exception.
		try {
			InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	
	}
	
	//show short toast message
	public static void showToastShort(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 *
	 * @return Unique ID for the current device
	 */
	public static final String getAndroidId(final Context context) {
		// Reads the Android ID from secure settings.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 *
	 * @return SDK version of the current device.
	 * @see android.os.Build.VERSION
	 */
	public static final String getSdkVersion(final Context context) {
		// The context is not read; the SDK level is returned as text.
		return "" + android.os.Build.VERSION.SDK_INT;
	}

	/**
	 *
	 * @return Application's version name from the {@code PackageManager}.
	 */
	public static final String getAppVersionName(final Context context) {
		// Stays null when the package manager cannot find this package.
		String versionName = null;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	/**
	 * Returns the Wi-Fi MAC address of the device.
	 * @return  mac address or a message when it is not available
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// A null address is replaced with a readable message, so callers always get text.
		String macAddr = wifiInf.getMacAddress();
		if(macAddr==null){
			macAddr="Device don't have mac address or wi-fi is disabled";
		}
		return macAddr;
	}
	
	public static String getImei(Context context) {
	    TelephonyManager mTelephonyManager;
	    mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    // Same fallback as getMacAddress when no device ID comes back.
	    String IMEINumber= mTelephonyManager.getDeviceId( );
	    if(IMEINumber==null){
	    	IMEINumber="Device don't have imei";
	    }
	    return IMEINumber;
	}
	
	/**
	 *
	 * @return Current device's name
	 */
	public static final String getDeviceName(Context context) {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker when the model already starts with it: maker "acme" with
		// model "X1" gives "Acme X1", while model "acme X1" gives "Acme X1" alone.
		if (model.startsWith(manufacturer)) {
			return capitalizeFirst(model);
		} else {
			return capitalizeFirst(manufacturer) + " " + model;
		}
	}

	private static String capitalizeFirst(String s) {
		// Null or empty yields an empty string; only the first character is changed.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (!Character.isUpperCase(first)) {
			return Character.toUpperCase(first) + s.substring(1);
		} else {
			return s;
		}
	}
	
	
	/*
	* converting dp to pixel
	*/
	public static float dpToPx(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is Android's baseline density, so 8 dp at 480 dpi becomes 8 × 3 = 24 px.
		float px = dp * (metrics.densityDpi/160f);
		return px;
	}
	
	 public static void setEditTextGravity(EditText edt){
	        // Arabic, the default when no language is stored, right-aligns; any other language
	        // uses START.
	        if( BratalorApplication.getInstance().getPreferences().getString( PrefKeys.languageType,"ar").toLowerCase().trim().equalsIgnoreCase("ar") ){
	            edt.setGravity(Gravity.RIGHT);
	        }
	        else{
	        	edt.setGravity(Gravity.START);
	        }
	    }
	 
	 public static void setLayoutGravity(TextInputLayout layout){
	        // Same language rule as setEditTextGravity, applied to the input layout.
	        if( BratalorApplication.getInstance().getPreferences().getString( PrefKeys.languageType,"ar").toLowerCase().trim().equalsIgnoreCase("ar") ){
	            layout.setGravity(Gravity.RIGHT);
	        }
	        else{
	            layout.setGravity(Gravity.START);
	        }
	    }
	 
	 public static String formatTime(String inputTime){
		 try{ 
			 		// Format of the date defined in the input String
			 SimpleDateFormat sdfinput = new SimpleDateFormat("HH:mm");
			 // Convert it to Date First
		     Date date = sdfinput.parse(inputTime);
		     // Input is parsed as 24-hour time in the default locale and printed as 12-hour time
		     // with US AM/PM text, so "14:05" becomes "02:05 PM". Unparsable input is returned
		     // unchanged.
		     SimpleDateFormat sdfOriginal = new SimpleDateFormat("hh:mm aa", Locale.US);
			 String strDate = sdfOriginal.format(date);
		     System.out.println("" + strDate);
		     inputTime = strDate;
		     return inputTime;
		 
		 }catch(Exception e){
			 e.printStackTrace();
			 return inputTime;
		 }
		 
	 }
	 
	 public static String formatNumber(Context context, String num){
		 String nString = null;
		 try{
			 // Commas are stripped before parsing, then US grouping is applied: "1234567" and
			 // "1,234,567" both give "1,234,567". Decimals or values beyond int range fail to
			 // parse, and the method then returns null.
			 nString = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(num.replace(",", "")));
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return nString;
	 }

	public static void markThrottleTime() {
		// Records a new time only when at least minThrottleIntervalMs have passed since the last
		// one: marks at 5000, 6000 and 7000 ms record 5000 and 7000 but not 6000. elapsedRealtime
		// keeps counting during sleep and ignores wall-clock changes.
		if (SystemClock.elapsedRealtime() - lastThrottleTimeMs  >= minThrottleIntervalMs) {
			lastThrottleTimeMs = SystemClock.elapsedRealtime();
		}
	}
	


}
