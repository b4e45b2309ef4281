/*
 * Stand-in for SunMSCAPI, the Java provider of the Windows certificate store: it serves the store
 * "Windows-MY" (the user's personal certificates with their keys) from the PKCS12 file
 * B1_HOME/Windows-MY.p12 (password changeit) that stubs/usercert.sh fills. As in the Windows
 * store, an entry is named by its certificate (here the subject's CN) and its key is read without
 * a password. Without that file the store cannot be loaded. stubs/run.sh and the tests register
 * it through stubs/mscapi/java.security.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SunMSCAPI extends Provider {

	public SunMSCAPI() {
		super("SunMSCAPI", "1.0", "Windows certificate store (stand-in)");
		put("KeyStore.Windows-MY", WindowsMY.class.getName());
	}

	/** the store "Windows-MY", read-only */
	public static final class WindowsMY extends KeyStoreSpi {

		private static final char[] PASSWORD = "changeit".toCharArray();
		private final Map<String, Certificate[]> chains = new LinkedHashMap<>();
		private final Map<String, PrivateKey> keys = new LinkedHashMap<>();

		@Override
		public void engineLoad(InputStream stream, char[] password) throws IOException {
			chains.clear();
			keys.clear();
			try (InputStream in = Files.newInputStream(Paths.get(System.getenv("B1_HOME"), "Windows-MY.p12"))) {
				KeyStore file = KeyStore.getInstance("PKCS12");
				file.load(in, PASSWORD);
				for (String alias : Collections.list(file.aliases())) {
					Certificate[] chain = file.getCertificateChain(alias);
					String name = ((X509Certificate) chain[0]).getSubjectX500Principal().getName().replaceFirst("^CN=([^,]*).*", "$1");
					chains.put(name, chain);
					keys.put(name, (PrivateKey) file.getKey(alias, PASSWORD));
				}
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return keys.get(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return chains.get(alias);
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return chains.containsKey(alias) ? chains.get(alias)[0] : null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(chains.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return chains.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return chains.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			for (Map.Entry<String, Certificate[]> entry : chains.entrySet()) {
				if (entry.getValue()[0].equals(cert)) {
					return entry.getKey();
				}
			}
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException("read-only");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException("read-only");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException("read-only");
		}

		@Override
		public void engineDeleteEntry(String alias) {
			throw new UnsupportedOperationException("read-only");
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("read-only");
		}
	}
}
