/*
 * Marker interface with no members, implemented by both home section fragments.
 */
package com.fenlara.lib.fragments.home;

public interface HomeSection {
}
