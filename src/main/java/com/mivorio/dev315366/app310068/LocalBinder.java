/*
 * Binder that holds its owner through a WeakReference, so getOwner returns null once the owner has
 * been garbage collected.
 */
package com.mivorio.dev315366.app310068;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class LocalBinder extends Binder {
    private String TAG = "LocalBinder";
    private WeakReference ownerRef;

    public LocalBinder(Object owner) {
        this.ownerRef = new WeakReference(owner);
    }

    public final Object getOwner() {
        return this.ownerRef.get();
    }
}
