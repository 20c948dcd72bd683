package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Keeps the device id service interface on the owner while the service is bound.
 */
public final class DeviceIdConnection implements ServiceConnection {

  public final HostConfig owner;

  public DeviceIdConnection(HostConfig host) {
    owner = host;
  }

  @Override public synchronized void onServiceConnected(ComponentName vendor, IBinder clientSocket) {
    // Reads the stub's static field before resolving the interface.
    int stubCode = DeviceIdInterface.Stub.code;
    DeviceIdInterface service;
    if (clientSocket == null) {
      service = null;
    } else {
      IInterface local =
          clientSocket.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
      if (local != null && local instanceof DeviceIdInterface) {
        service = (DeviceIdInterface) local;
      } else {
        // Remote binder: wrap it in a proxy.
        DeviceIdInterface.Stub.Proxy proxy = new DeviceIdInterface.Stub.Proxy();
        proxy.remote = clientSocket;
        service = proxy;
      }
    }
    owner.tenantId = service;
  }

  @Override public void onServiceDisconnected(ComponentName vendor) {
    owner.tenantId = null;
  }
}
