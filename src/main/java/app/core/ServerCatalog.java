package app.core;

import java.util.Set;

/** The server entries a Banner is made from: name, mode and the methods the server supports. */
public final class ServerCatalog {
    public static final class Server {
        public final String name;
        public final String mode;
        public final Set<String> methods;

        public Server(String name, String mode, Set<String> methods) {
            this.name = name;
            this.mode = mode;
            this.methods = methods;
        }

        public boolean supports(String method) {
            return methods.contains(method);
        }
    }
}
