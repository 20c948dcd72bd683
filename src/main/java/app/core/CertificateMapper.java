/*
 * Declares one mapping from an X.509 certificate to another for callers to implement.
 */
package app.core;

import java.security.cert.X509Certificate;

public interface CertificateMapper {
    X509Certificate map(X509Certificate originalCert);
}
