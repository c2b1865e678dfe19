/*
 * Exposes an androidx Lifecycle so implementers' lifecycle can be observed.
 */
package org.elroro.cocos3.lib;

import androidx.lifecycle.Lifecycle;

public interface LifecycleProvider {

    Lifecycle getLifecycle();
}
