package org.velreren.basecore.utils;

/**
 * A StringBuilder kept for reuse on one thread; acquire() hands it back emptied.
 */
public class BuilderHolder {
    private final StringBuilder builder;
    private final String name;

    public BuilderHolder(int capacity, String name) {
        this.builder = new StringBuilder(capacity);
        this.name = name;
    }

    public StringBuilder acquire() {
        builder.setLength(0);
        return builder;
    }

    @Override
    public String toString() {
        return name;
    }
}
