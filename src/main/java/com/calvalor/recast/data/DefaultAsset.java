/*
 * Declares no members of its own beyond what LocationQuery provides.
 */
package com.calvalor.recast.data;

public final class DefaultAsset extends LocationQuery
{
}
