package io.github.norvedor.openvpnssl.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

// The service's control interface; the service runs in the app's process, so its binder is handed on as it is.
public interface IOpenVPNService {
    void stop(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNService {
        public static IOpenVPNService fromBinder(IBinder binder) {
            return (IOpenVPNService) binder;
        }
    }
}
