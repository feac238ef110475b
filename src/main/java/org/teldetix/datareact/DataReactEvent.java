/*
 * Mutable event that carries a type string, an optional id, a typed payload, and flags for
 * priority, stickiness and consumption. The id and data setters return the event itself so calls
 * can be chained, while the flag setters return nothing.
 */
package org.teldetix.datareact;

public class DataReactEvent<T> {

    private String type;
    /**
     * Readable only within the package or by subclasses, because getId is protected.
     */
    private Object id;
    private T data;
    private int priority;
    private boolean sticky;
    private boolean consumed;

    public DataReactEvent(String type) {
        this.type = type;
    }

    public DataReactEvent(String type, Object id, T data) {
        this.type = type;
        this.id = id;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the raw type, so a chained call after it no longer knows the payload type T.
     */
    public DataReactEvent setId(Object id) {
        this.id = id;
        return this;
    }

    protected Object getId() {
        return id;
    }

    public DataReactEvent setData(T data) {
        this.data = data;
        return this;
    }

    public T getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isConsumed() {
        return consumed;
    }

    /**
     * A consumed event is not handed on to the listeners after the one that consumed it.
     */
    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    @Override
    public String toString() {
        // Prints the type, id and data only; priority, sticky and consumed are left out.
        return "mType:" + type + " mId:" + id + " mData:" + data;
    }
}
