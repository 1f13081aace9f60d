/*
 * Declares the stop call the service exposes and a Binder base for it; fromBinder only casts, so
 * it works only with a binder from the same process.
 */
package io.github.norvedor.openvpnssl.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNService {
    void stop(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNService {
        public static IOpenVPNService fromBinder(IBinder binder) {
            return (IOpenVPNService) binder;
        }
    }
}
