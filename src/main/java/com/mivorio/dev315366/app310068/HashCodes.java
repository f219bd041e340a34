/*
 * Folds an object into a running hash with multiplier 37. A null adds 0, and arrays, nested ones
 * included, are folded element by element via reflection, so an empty array leaves the hash
 * unchanged.
 */
package com.mivorio.dev315366.app310068;

import java.lang.reflect.Array;

public final class HashCodes {
    public static int hash(int hash, Object obj) {
        if (obj == null) {
            return hash * 37 + 0;
        }
        if (!obj.getClass().isArray()) {
            return (hash * 37) + obj.hashCode();
        }
        for (int i = 0; i < Array.getLength(obj); i++) {
            hash = hash(hash, Array.get(obj, i));
        }
        return hash;
    }
}
