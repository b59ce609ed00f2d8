/*
 * Base class for a Binder object that is also its own IInterface, which subclasses extend by
 * implementing dispatchTransaction. For system transaction codes, onTransact first lets Binder try
 * the call. For user codes it checks the interface token. Any call still unhandled goes to
 * dispatchTransaction.
 */
package com.google.android.gms.internal.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzb extends Binder implements IInterface {
    protected zzb(String descriptor) {
        // Registers this object under the descriptor, so an in-process queryLocalInterface returns
        // it and getInterfaceDescriptor reports the descriptor.
        attachInterface(this, descriptor);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // Codes above the last user transaction are system transactions handled by Binder itself
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException when the caller's interface token does not match this
            // descriptor, so a mismatched call never reaches dispatchTransaction.
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (handled) {
            return true;
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    public IBinder asBinder() {
        return this;
    }

    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) 
        throws RemoteException;
}
