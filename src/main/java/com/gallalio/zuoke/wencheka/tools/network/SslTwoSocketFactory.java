/*
 * Loads a password-protected PKCS12 client certificate from an Android raw resource and turns it
 * into a TLS context for HTTPS connections where the client presents a certificate. The static
 * helper runs first, from inside the super call, so the parent factory is built with a finished
 * context and a strict host name verifier.
 */
package com.gallalio.zuoke.wencheka.tools.network;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import khandroid.ext.apache.http.conn.ssl.SSLSocketFactory;

// 使用PKCS12客户端证书的https连接
class SslTwoSocketFactory extends SSLSocketFactory {
	public SslTwoSocketFactory(Context context, int keyResId, String password)
			throws GeneralSecurityException {
		// The strict verifier rejects a server certificate whose names do not match the host being
		// connected to.
		super(createSSLContext(context, keyResId, password),
				STRICT_HOSTNAME_VERIFIER);
	}

	private static SSLContext createSSLContext(Context context, int keyResId,
			String password) throws GeneralSecurityException {
		SSLContext sslContext = null;
		try {
			// Asking for the "BC" provider by name makes loading fail if that provider is not
			// registered.
			KeyStore keystore = KeyStore
					.getInstance("PKCS12", "BC");
			keystore.load(context.getResources().openRawResource(keyResId),
					password.toCharArray());

			KeyManagerFactory factory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The one password both opens the keystore and unlocks the private key inside it, so
			// the two must match in the certificate file.
			factory.init(keystore, password.toCharArray());
			KeyManager[] keyManagers = factory.getKeyManagers();

			// Passing null trust managers to init leaves the system default trust store in charge
			// of checking the server.
			sslContext = SSLContext.getInstance("TLS");
			// 服务端证书由系统默认的信任管理器校验
			sslContext.init(keyManagers, null, new SecureRandom());

		} catch (Exception e) {
			// Any failure here, such as a missing resource, a wrong or null password, or an
			// unknown provider, is rethrown as GeneralSecurityException with the original as its
			// cause.
			throw new GeneralSecurityException("SSL context", e);
		}

		return sslContext;
	}
}
