/*
 * Callback contract that receives a single integer status code.
 */
package com.sj4399.pay.wigdet;

public interface StatusListener {
	public void onStatus(int status);
}
