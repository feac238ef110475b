/*
 * Callback receiving each Ticker tick with the interval in milliseconds.
 */
package com.velreren.papaqi.utils;

public interface OnTickListener {

	void onTick(int interval);
}
