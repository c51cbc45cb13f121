/*
 * Supplies address suggestions to an auto-complete field by geocoding the typed text over HTTP.
 * The Filter's performFiltering runs the blocking fetchAddresses off the UI thread and returns a
 * new list. publishResults then replaces suggestions as a whole; getCount and getItem read only
 * that list. A failed request or no match installs an empty list and invalidates the data set.
 */
package com.bratalor.orderingapp.geocode;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.bratalor.orderingapp.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAutoCompleteAdapter extends ArrayAdapter implements Filterable {
	private ArrayList<String> suggestions;
	private Context context;
	
	@Override
	public Object getItem(int position) {
		// Returns the String at position from suggestions, the same list getCount sizes, not
		// ArrayAdapter's own storage.
		return getSuggestion(position);
	}

	public AddressAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		suggestions = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	public String getSuggestion(int index) {
		return suggestions.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves count at 0, so publishResults clears the list.
				if (constraint != null) {
					// Kept apart from suggestions, which only publishResults swaps, on the UI
					// thread that reads it; a failed lookup (null) counts as none found.
					ArrayList<String> found = fetchAddresses(constraint.toString());
					// Assign the data to the FilterResults
					filterResults.values = found;
					filterResults.count = found == null ? 0 : found.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A count of 0 covers both a failed lookup and a reply with no results.
				if (results != null && results.count > 0) {
					suggestions = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					suggestions = new ArrayList<String>();
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * Returns null when the URL is malformed or I/O fails, or when parsing fails before the list
	 * is built. A JSON error partway through the loop returns the addresses read so far.
	 */
	private ArrayList<String> fetchAddresses(String text) {
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			String apiKey = context.getString(R.string.map_direction_key);
			// The system property bratalor.geocode.url, when set, replaces the base URL.
			StringBuilder sb = new StringBuilder(System.getProperty("bratalor.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json"));
			sb.append("?sensor=false");
			sb.append("&key=" + apiKey);
			// The address is URL-encoded, e.g. "12 Main St & 2nd" becomes "12+Main+St+%26+2nd".
			sb.append("&address=" + URLEncoder.encode(text, "UTF-8"));
			
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			
			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads the whole body in 1024-char chunks before parsing; the reader uses the
			// platform default charset.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
			
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			// Disconnects on success and failure alike, since the finally block runs before either
			// return.
			if (conn != null) {
				conn.disconnect();
			}
		}
		ArrayList<String> resultList = null;
		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predictionsJsonArray = jsonObj.getJSONArray("results");
			// Extract the formatted addresses from the results
			resultList = new ArrayList<String>(predictionsJsonArray.length());
			for (int i = 0; i < predictionsJsonArray.length(); i++) {
				resultList.add(predictionsJsonArray.getJSONObject(i).getString("formatted_address"));
			}
			return resultList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultList;
	}
}
