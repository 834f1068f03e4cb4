/*
 * GWT RequestFactory client interface with one request context, bound by service name to the
 * server message class. It declares two instance operations on a message proxy, and each resolves
 * to a String.
 */
package com.calvalor.recast.client;

import com.google.web.bindery.requestfactory.shared.InstanceRequest;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.shared.ServiceName;
import com.calvalor.recast.shared.RecastMessageProxy;

/**
 * RequestFactory for acting on these com.calvalor.recast.server messages:
 * <ul>
 * <li>com.calvalor.recast.server.RecastMessage</li>
 * </ul>
 */
public interface RecastRequestFactory extends RequestFactory {
	
	RecastMessageRequest messageRequest();
	/**
	 * Operations to apply against a RecastMessage.
	 * 
	 */
	@ServiceName("com.calvalor.recast.server.RecastMessage")
	public interface RecastMessageRequest extends RequestContext {
		/**
		 * As an InstanceRequest, it is bound to a proxy with using(proxy) and then fired,
		 * returning a String.
		 */
		InstanceRequest<RecastMessageProxy, String> send();
		InstanceRequest<RecastMessageProxy, String> saveVersionUpgrade();
	}

}
