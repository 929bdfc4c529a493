/*
 * JSONRPCWebService implements this. Callers never get a return value; the reply reaches them only
 * through the module's handleResponse.
 */
package com.dralatix.webservice;

import com.dralatix.webservice.module.WebServiceModuleInterface;

/**
 * Sends a module's request to the server and hands the reply back to the module.
 */
public interface WebService {
	public void requestAsynchronously(int methodType, WebServiceModuleInterface module, boolean cacheable);
}
