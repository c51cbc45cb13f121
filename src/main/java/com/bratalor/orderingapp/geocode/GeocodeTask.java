package com.bratalor.orderingapp.geocode;

import android.os.AsyncTask;

import com.bratalor.orderingapp.callback.ResultCallback;

import java.io.File;
import java.util.HashMap;

/**
 * Background task that sends the constructor's URL to Downloader and passes a non-empty reply
 * to the listener on the UI thread.
 */
public class GeocodeTask extends AsyncTask {

	private HashMap<String, String> params;
	private HashMap<String, File> files;

	private String url = "";

	ResultCallback listener;

	@Override
	protected Object doInBackground(Object[] params) {
		return lookup();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}	
	
	public GeocodeTask(String url, HashMap<String, String> params, HashMap<String, File> files, ResultCallback listener) {
		this.params = params;
		this.files = files;
		this.url = url;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	
	
	/**
	 * The varargs are ignored; the URL given to the constructor is always what is sent.
	 */
	protected String lookup(String... address) {
		Downloader dl = new Downloader();
		return dl.sendRequest(this.url, params, files);
	}

	protected void deliverResult(String result) {
		super.onPostExecute(result);			
		// A null or empty reply never reaches the listener.
		if(result!=null && !result.equals("")){
			listener.onResult(result);
		}
	}
	
}
