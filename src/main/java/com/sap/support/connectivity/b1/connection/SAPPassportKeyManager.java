/*
 * Wraps a key manager. The server-side calls and the lookups of chain and key pass straight
 * through to it. The client alias is taken from the CertificateDialog selection and cached in
 * alias, so the same choice is reused.
 */
package com.sap.support.connectivity.b1.connection;

import com.sap.support.connectivity.b1.util.Context;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Key manager of the Windows key store that lets the user choose the client
 * certificate (CertificateDialog) among those valid for the server's issuers.
 * The chosen alias is kept for the following connections.
 */
public class SAPPassportKeyManager extends X509ExtendedKeyManager {

	private final X509KeyManager keyManager;
	private String alias;

	public SAPPassportKeyManager(X509KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// The dialog opens only while no alias is cached. An empty selection stores null, so the
		// next handshake asks again and this one sends no client certificate.
		if (alias == null) {
			String selected = CertificateDialog.getSelectedCertName(issuers);
			alias = selected.isEmpty() ? null : selected;
			// Context receives the raw selection, the empty string included.
			Context.setSelectedCertName(selected);
		}
		return alias;
	}

	@Override
	public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
		// The engine variant shares the socket path and its cache; chooseClientAlias never reads
		// the socket, so null is harmless.
		return chooseClientAlias(keyType, issuers, null);
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return keyManager.getClientAliases(keyType, issuers);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return keyManager.chooseServerAlias(keyType, issuers, socket);
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return keyManager.getServerAliases(keyType, issuers);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		return keyManager.getCertificateChain(alias);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		return keyManager.getPrivateKey(alias);
	}
}
