/*
 * Holds two values fixed at creation; the private constructor leaves create, which infers both
 * type arguments, as the only way to build one.
 */
package com.jalrodex.myaudience.util;

/**
 * An immutable pair of two values.
 */
public class Pair<F, S> {

    public final F first;

    public final S second;

    private Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
