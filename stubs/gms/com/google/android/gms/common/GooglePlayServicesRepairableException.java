// Stand-in for Google Play services: thrown when the services need a repair by the user.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
