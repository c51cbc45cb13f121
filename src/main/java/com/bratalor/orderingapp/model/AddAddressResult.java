/*
 * Wraps the address returned under the JSON key address, together with the success and error
 * inherited from BaseModel; toString prints address and success but not error.
 */
package com.bratalor.orderingapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddAddressResult extends BaseModel {
	@Expose

	@SerializedName("address")
	private Addaddress address;

	public Addaddress getAddress() {
		return address;
	}

	public void setAddress(Addaddress address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "ClassPojo [address = " + address + ", success = " + success + "]";
	}
}
