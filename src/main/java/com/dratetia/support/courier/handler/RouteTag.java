/*
 * Empty marker interface that declares no methods or constants.
 */
package com.dratetia.support.courier.handler;

public interface RouteTag {
}
