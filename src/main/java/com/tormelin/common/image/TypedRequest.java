/*
 * Abstract LoadCallback base that stores one integer kind fixed at construction; the KIND
 * constants are not checked against it.
 */
package com.tormelin.common.image;

public abstract class TypedRequest<T> implements LoadCallback<T> {

    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;

    public TypedRequest(int type) {
        this.type = type;
    }

    private int type;

    public int getType() {
        return type;
    }
}
