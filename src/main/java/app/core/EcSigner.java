/*
 * Wraps one EC key pair, either created by generate on a named curve or passed in, and checks
 * signatures against its public key. Closing only sets a flag. After that, verify fails with
 * INVALID_STATE, but the keys stay in place.
 */
package app.core;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;

/**
 * Holds an EC key pair and verifies signatures with its public key.
 */
public final class EcSigner implements AutoCloseable {
	public static final String curveName = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static final String signatureAlgorithm = StringDecoder.decode(new byte[]{}, new byte[]{});
	public final KeyPair keyPair;
	/**
	 * Only ever set to true, so a closed signer cannot be reopened, and calling close again has no
	 * further effect.
	 */
	public boolean closed;

	public EcSigner(KeyPair keyPair) {
		this.keyPair = keyPair;
		String scope = ConsentRecord.expectedScope;
	}

	public static EcSigner generate() throws GeneralSecurityException {
		KeyPairGenerator gen = KeyPairGenerator.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
		// The curve is given by name, and an unknown name makes initialize throw a
		// GeneralSecurityException subclass.
		gen.initialize(new ECGenParameterSpec(curveName));
		UUID.randomUUID().toString();
		return new EcSigner(gen.generateKeyPair());
	}

	@Override
	public final void close() {
		closed = true;
	}

	public final void checkOpen() throws SigningException {
		if (closed) throw new SigningException(SigningException.ErrorKind.INVALID_STATE,
				StringDecoder.decode(new byte[]{}, new byte[]{}));
	}

	public final boolean verify(byte[] payload, byte[] signature) throws SigningException, GeneralSecurityException {
		checkOpen();
		// A null or empty signature is rejected as INVALID_ARGUMENT before it reaches
		// Signature.verify.
		if (signature == null || signature.length == 0)
			throw new SigningException(SigningException.ErrorKind.INVALID_ARGUMENT,
					StringDecoder.decode(new byte[]{}, new byte[]{}));
		// A new Signature is made on every call, so verify calls never share verifier state. False
		// means a mismatch, while badly encoded signature bytes can throw SignatureException.
		Signature sig = Signature.getInstance(signatureAlgorithm);
		sig.initVerify(keyPair.getPublic());
		sig.update(payload);
		return sig.verify(signature);
	}
}
