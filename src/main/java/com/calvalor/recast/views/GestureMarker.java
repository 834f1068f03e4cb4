/*
 * Declares an empty interface, so implementing it adds a type but requires no methods.
 */
package com.calvalor.recast.views;

public interface GestureMarker {
}
