/*
 * Marker for classes whose names and members must survive shrinking, such as models read by
 * reflection; it declares nothing.
 */
package com.quavatro.ingkee.base.utils;

public interface ProguardKeep {
}
