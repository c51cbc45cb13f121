/*
 * Extends BaseModel with two order lists read from the JSON keys pastOrder and recentOrder, each
 * starting empty. The setters replace a whole list rather than adding to it, and toString prints
 * both lists but neither the inherited success nor error.
 */
package com.bratalor.orderingapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderListResult extends BaseModel {
	@Expose

	@SerializedName("pastOrder")
	private ArrayList<PastOrder> pastOrder = new ArrayList<>();

	@Expose

	@SerializedName("recentOrder")
	private ArrayList<RecentOrder> recentOrder = new ArrayList<>();

	public ArrayList<PastOrder> getPastOrder() {
		return pastOrder;
	}

	public void setPastOrder(ArrayList<PastOrder> pastOrder) {
		this.pastOrder = pastOrder;
	}

	public ArrayList<RecentOrder> getRecentOrder() {
		return recentOrder;
	}

	public void setRecentOrder(ArrayList<RecentOrder> recentOrder) {
		this.recentOrder = recentOrder;
	}

	@Override
	public String toString() {
		return "OrderListResult{" +
				"pastOrder=" + pastOrder +
				", recentOrder=" + recentOrder +
				'}';
	}
}
