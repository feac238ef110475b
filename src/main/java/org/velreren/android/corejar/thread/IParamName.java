package org.velreren.android.corejar.thread;

/**
 * Marks the classes that hold the names of request parameters.
 */
public interface IParamName {
}
