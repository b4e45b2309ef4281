package com.sap.support.connectivity.b1.connection;

import com.sap.support.connectivity.b1.util.Context;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the Windows keystore for the purpose of getting the
 * certificate chain for further processing.
 */
public class WindowsKeystoreManager {
	/**
	 * Writes to the shared "global" logger, so these entries mix with the rest of the
	 * application's log output.
	 */
	final static Logger				LOGGER	= Logger.getLogger("global");
	private static KeyStore			windowsKeyStore;

	static {
		// The store is loaded once, when the class loads. If loading fails, the error is logged
		// and windowsKeyStore stays null.
		windowsKeyStore = WindowsKeystoreManager.getInstance();
	}

	private final static KeyStore getInstance() {
		KeyStore ks = null;
		try {
			// "Windows-MY" through the SunMSCAPI provider is the current user's personal
			// certificate store. Both exist only on Windows JREs.
			ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			// A keystore must be loaded before use. The MSCAPI store takes no stream or password,
			// so both are null.
			ks.load(null, null);
		} catch (KeyStoreException | NoSuchProviderException
				| NoSuchAlgorithmException | CertificateException | IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return ks;
	}

	/**
	 * @param alias
	 * @return the X509 certificate chain for a given key alias
	 */
	public final static X509Certificate[] getCertificateChain(final String alias) {
		try {
			@SuppressWarnings("unused")
			final X509Certificate[] chain = (X509Certificate[]) windowsKeyStore
					.getCertificateChain(alias);
			// Returns null if the alias is missing or has no certificate chain.
			return (X509Certificate[]) windowsKeyStore
					.getCertificateChain(alias);
		} catch (final KeyStoreException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * @return valid certificate for s-user or not
	 */
	public final static boolean findValidSUserSAPPassportInWindowsKeystore() {
		try {
			final Enumeration<String> aliases = windowsKeyStore.aliases();
			while (aliases.hasMoreElements()) {
				// Aliases are trimmed before comparing. The match is exact and case-sensitive.
				final String alias = aliases.nextElement().trim();
				Certificate cert = null;
				// The first alias equal to the S-user decides the result. If that certificate is
				// expired or not yet valid, the exception ends the loop and false is returned, so
				// later aliases are never checked.
				if (Context.getSUser().trim().equals(alias)) {
					cert = windowsKeyStore.getCertificate(alias);
					((X509Certificate) cert).checkValidity(); // throws
																// CertificateExpiredException
																// or
																// CertificateNotYetValidException
					return true;
				}
			}
		} catch (KeyStoreException | CertificateExpiredException
				| CertificateNotYetValidException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * @param issuers
	 * @return all aliases and certificates that are valid and issued by one of the given
	 *         issuer(s)
	 */
	public final static Map<String, X509Certificate> getAllValidCertsForIssuer(
			final Principal[] issuers) {
		final Map<String, X509Certificate> aliasMap = new HashMap<>();
		try {
			final Enumeration<String> aliases = windowsKeyStore.aliases();
			// The certificates of each chain are checked in order. The first one whose issuer DN
			// string equals any requested issuer's getName() decides that alias: if it is
			// currently valid it is kept, otherwise the alias is skipped. No match is made if the
			// two names are formatted differently. An empty issuers array gives an empty map.
			nextAlias: while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement().trim();
				final Certificate[] chain = windowsKeyStore
						.getCertificateChain(alias);
				// An entry without a private key has no chain and is skipped.
				if (chain == null)
					continue;
				for (final Certificate cert : chain) {
					final String issuerCert = ((X509Certificate) cert).getIssuerX500Principal().getName();

					for (final Principal issuer : issuers) {
						final String issuerServer = issuer.getName();
						if (issuerServer.equals(issuerCert)) {
							try {
								((X509Certificate) cert).checkValidity();
								// throws
								// CertificateExpiredException or
								// CertificateNotYetValidException
							} catch (CertificateExpiredException | CertificateNotYetValidException e) {
								continue nextAlias;
							}
							// The stored certificate is the matching chain element, which need not
							// be the leaf. Aliases that are equal after trimming overwrite each
							// other.
							aliasMap.put(alias,(X509Certificate) cert);
							continue nextAlias;
						}
					}
				}
			}
		} catch (final KeyStoreException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}

		return aliasMap;
	}

	/**
	 * @param issuers
	 * @return all aliases that are issued by one of the given
	 *         issuer(s)
	 */
	public final static String[] getAllCertsAliasesForIssuer(
			final Principal[] issuers) {
		final List<String> aliasList = new ArrayList<>();
		try {
			final Enumeration<String> aliases = windowsKeyStore.aliases();
			// Same issuer matching as getAllValidCertsForIssuer but with no validity check. The
			// continue adds each alias at most once.
			nextAlias: while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement().trim();
				final Certificate[] chain = windowsKeyStore
						.getCertificateChain(alias);
				// An entry without a private key has no chain and is skipped.
				if (chain == null)
					continue;
				for (final Certificate cert : chain) {
					final String issuerCert = ((X509Certificate)cert).getIssuerX500Principal().getName();
					for (final Principal issuer : issuers) {
						final String issuerServer = issuer.getName();
						if (issuerServer.equals(issuerCert)) {
							aliasList.add(alias);
							continue nextAlias;
						}
					}
				}
			}
		} catch (final KeyStoreException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		// Gives an empty array when nothing matches or the store cannot be read.
		return aliasList.toArray(new String[0]);
	}
}
