/*
 * Declares a single recycle() operation for implementers.
 */
package org.velreren.android.corejar.pingback;

public interface Recyclable
{

    public abstract void recycle();
}
