package org.velreren.basecore.f;

/** Permission requests of basecore; c_2 is told the outcome of one. */
public final class a_2 {
    private a_2() {
    }

    public interface c_2 {
    }
}
