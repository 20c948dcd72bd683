package app.core;

import java.io.IOException;

/** Gives the virtual device's network addresses (WifiDataProvider's DHCP answer). */
public interface AddressConfigProvider extends Callback5 {
    AddressFilterConfig loadConfig() throws IOException;
}
