/*
 * A generic two-method contract: a typed result goes through onResult and completion through
 * onDone.
 */
package com.ads.core;

interface Callback<T> {
	void onDone();
	void onResult(T result);
}
