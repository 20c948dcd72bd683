package app.core;

import java.net.InetAddress;

/**
 * The virtual device's network addresses: its own addresses with their prefix lengths, the peer's, and the excluded
 * ones (gateway first, then DNS).
 */
public final class AddressFilterConfig {
    public final InetAddress[] allowedAddresses;
    public final int[] prefixLengths;
    public final InetAddress[] trustedAddresses;
    public final InetAddress[] excludedAddresses;

    public AddressFilterConfig(InetAddress[] allowedAddresses, int[] prefixLengths, InetAddress[] trustedAddresses,
                               InetAddress[] excludedAddresses) {
        this.allowedAddresses = allowedAddresses;
        this.prefixLengths = prefixLengths;
        this.trustedAddresses = trustedAddresses;
        this.excludedAddresses = excludedAddresses;
    }
}
