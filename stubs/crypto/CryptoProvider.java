// Stand-in for the "Crypto" SecureRandom provider the JVM lacks: hands SHA1PRNG on to the JDK's own.
package crypto;

import java.security.Provider;

/** Listed in java.security.properties so SecureRandom.getInstance("SHA1PRNG", "Crypto") resolves. */
public final class CryptoProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG SecureRandom handed on to the JDK");
		put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
	}
}
