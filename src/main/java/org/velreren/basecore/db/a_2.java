package org.velreren.basecore.db;

/** A database job run off the calling thread by c_2.a; a() does the work. */
public abstract class a_2 {
    protected final Object tag;

    public a_2(Object tag) {
        this.tag = tag;
    }

    protected abstract void a();
}
