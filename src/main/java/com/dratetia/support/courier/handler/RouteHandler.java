package com.dratetia.support.courier.handler;

import com.dratetia.support.courier.CourierRequest;

/**
 * Subclasses implement handle to process one routed request.
 */
public abstract class RouteHandler {

	/**
	 * 继承该抽象类以处理路由。
	 * @param request 处理路由的参数集合。
	 */
	abstract public void handle(final CourierRequest request);

	/**
	 * Receives the result of a handled request; empty unless the caller wants the result.
	 */
	public void onResult(CourierRequest result) {
	}
	
}
