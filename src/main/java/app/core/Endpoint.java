/*
 * Immutable network endpoint that pairs a host name with a resolved address, a port and a secure
 * flag. The constructor rejects bad input, so every instance has a non-empty host, a non-null
 * address and a port from 1 to 65535. equals and hashCode compare the raw address bytes rather
 * than the InetAddress objects, and toString joins the host, the formatted address and the port
 * with decoded separators.
 */
package app.core;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Objects;

public final class Endpoint {
    public final String host;
    public final InetAddress address;
    public final int port;
    public final boolean secure;

    public Endpoint(String str, InetAddress inetAddress, int i, boolean z) {
        if (str == null || str.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        if (inetAddress == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        // Port 0 and anything above 65535 are refused: 65536 throws, while 1 and 65535 pass.
        if (i < 1 || i > 65535) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        this.host = str;
        this.address = inetAddress;
        this.port = i;
        this.secure = z;
    }

    public final String formatHost() {
        InetAddress inetAddress = this.address;
        // IPv6 addresses get a decoded prefix and suffix around their text form, while other
        // addresses are returned bare.
        if (inetAddress instanceof Inet6Address) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            sb.append(inetAddress.getHostAddress());
            return StringDecoder.appendDecoded(new byte[]{},
                    new byte[]{}, sb);
        }
        return inetAddress.getHostAddress();
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof Endpoint)) {
            return false;
        }
        Endpoint endpoint = (Endpoint) obj;
        // Addresses are matched by their getAddress bytes, so two InetAddress objects holding the
        // same bytes count as equal here.
        if (this.host.equals(endpoint.host) && Arrays.equals(this.address.getAddress(), endpoint.address.getAddress()) && this.port == endpoint.port && this.secure == endpoint.secure) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        Integer valueOf = Integer.valueOf(this.port);
        Boolean valueOf2 = Boolean.valueOf(this.secure);
        // Hashes the same fields that equals compares, so equal endpoints always share a hash
        // code.
        return Arrays.hashCode(this.address.getAddress()) + (Objects.hash(this.host, valueOf, valueOf2) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.host);
        sb.append(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        sb.append(formatHost());
        sb.append(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        sb.append(this.port);
        return sb.toString();
    }
}
