/*
 * JSONRPCWebService delivers both calls on the main thread. Each one carries the Bundle created
 * for that request.
 */
package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

/**
 * Receives the outcome of a web service request on the main thread.
 */
public interface WebServiceCallback {
	public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle bundle);

	public void webServiceFail(String errorMessage, Bundle bundle);
}
