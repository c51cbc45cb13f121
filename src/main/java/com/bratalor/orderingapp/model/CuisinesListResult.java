/*
 * Extends BaseModel with the list under the JSON key cuisinesList, which starts empty. The setter
 * replaces the whole list, and toString prints success and the list but not error.
 */
package com.bratalor.orderingapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CuisinesListResult extends BaseModel {

	@Expose

	@SerializedName("cuisinesList")
	private ArrayList<CuisinesList> cuisinesList = new ArrayList<>();

	public ArrayList<CuisinesList> getCuisinesList() {
		return cuisinesList;
	}

	public void setCuisinesList(ArrayList<CuisinesList> cuisinesList) {
		this.cuisinesList = cuisinesList;
	}


	@Override
	public String toString() {
		return "ClassPojo [success = " + success + ", cuisinesList = " + cuisinesList + "]";
	}
	
}
