/*
 * Setter contract for pingback options: whether default params are added, a send delay, and the
 * request method.
 */
package org.velreren.android.corejar.pingback;

public interface IpingBack
{
    public abstract void setAddDefaultParams(boolean addDefaultParams);

    public abstract void setPbDealy(Long delay);

    public abstract void setPbMethod(PbMethod pbMethod);
}
