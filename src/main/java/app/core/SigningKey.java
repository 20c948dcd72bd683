package app.core;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import okio.ByteString;

/**
 * The device's request-signing key: an EC P-256 key kept in the Android Keystore (created on first
 * use). keyId is the hex SHA-256 of its public key. Failures surface as IllegalStateException.
 */
public final class SigningKey {
    static final String ALIAS = "app_request_signing";

    public String keyId;
    public PrivateKey privateKey;

    public void load() {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            if (!store.containsAlias(ALIAS)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .build());
                generator.generateKeyPair();
            }
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) store.getEntry(ALIAS, null);
            privateKey = entry.getPrivateKey();
            keyId = ByteString.of(entry.getCertificate().getPublicKey().getEncoded()).sha256().hex();
        } catch (Exception e) {
            throw new IllegalStateException("device signing key unavailable", e);
        }
    }

    /** Returns the base64 SHA256withECDSA signature of the UTF-8 text. */
    public String sign(String text) {
        if (privateKey == null) {
            load();
        }
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException("signing failed", e);
        }
    }
}
