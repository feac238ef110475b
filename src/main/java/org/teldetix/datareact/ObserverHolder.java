/*
 * Package-private pair of an event listener and a data object, both read through getters.
 */
package org.teldetix.datareact;

class ObserverHolder {
    private DataReactListener<DataReactEvent> observer;
    private Object data;

    Object getData() {
        return data;
    }

    DataReactListener<DataReactEvent> getObserver() {
        return observer;
    }
}
