/*
 * Device stand-in: Android's host here is Robolectric, so this is the "phone" the start command runs.
 * It starts the backend stand-in (stubs/server) when that is on the class path, then runs DeviceSession,
 * which launches the app's launcher activity and takes typed commands from standard input.
 */
package app.stub.device;

import java.lang.reflect.Method;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Device {
    private Device() {
    }

    public static void main(String[] args) throws Exception {
        Object server = startServer(Integer.getInteger("stub.server.port", 18443));
        Result result = new JUnitCore().run(DeviceSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("device: " + failure.getTrace());
        }
        if (server instanceof AutoCloseable) {
            System.out.println("device: the backend stand-in answered " + server.getClass().getMethod("requests").invoke(server));
            ((AutoCloseable) server).close();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static Object startServer(int port) {
        try {
            Class<?> type = Class.forName("app.stub.server.StubServer");
            Method start = type.getMethod("start", int.class);
            Object handle = start.invoke(null, port);
            System.out.println("device: backend stand-in on https://127.0.0.1:" + port);
            return handle;
        } catch (ClassNotFoundException e) {
            System.out.println("device: no backend stand-in on the class path");
            return null;
        } catch (ReflectiveOperationException e) {
            System.out.println("device: backend stand-in did not start: " + e.getCause());
            return null;
        }
    }
}
