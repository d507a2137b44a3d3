package com.dalteria.scanner.http.sun;

import com.dalteria.index.BaseCollection;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509TrustManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p><b>EasyX509TrustManager</b> checks a certificate provided by the server
 * against the default trust manager.
 * 
 */
public class EasyX509TrustManager implements X509TrustManager {

	/** Log object for this class. */
	private static final Log log;

	private static final String noTrustManagerMessage;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		char[] chars1 = chars;
		for (int k = 0; length > k; k++) {
			char[] chars2 = chars1;
			int pos = k;
			char ch = chars2[pos];
			int key;
			switch (k % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 72;
					break;
			}
			chars2[pos] = (char) (ch ^ key);
		}
		String text = new String(chars1).intern();
		int len = length;
		noTrustManagerMessage = text;
		log = LogFactory.getLog(EasyX509TrustManager.class);
	}

	private X509TrustManager delegate = null;
	public static int flag;
	public boolean isClientTrusted(X509Certificate[] cert) {
		return this.delegate != null && this.delegate.isClientTrusted(cert);
	}

	public boolean isServerTrusted(X509Certificate[] cert) {
		return this.delegate != null && this.delegate.isServerTrusted(cert);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}	

	/**
	 * <b>EasyX509TrustManager()</b> takes the first trust manager of the
	 * default trust manager factory, initialised with the given key store, as
	 * delegate for the certificate checks and the accepted issuers.
	 * @param keystore a store of cryptographic keys and certificates.
	 *  @throws NoSuchAlgorithmException when no trust manager is available.
	 *  @throws KeyStoreException, generic key store exception.
	 *  
	 */ 
	public EasyX509TrustManager(KeyStore keystore) 
			throws NoSuchAlgorithmException, KeyStoreException {
		int i = flag;
		TrustManagerFactory factory;
		try {
			factory = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			factory.init(keystore);
			TrustManager[] trustmanagers = factory.getTrustManagers();
			if(i != 0 ) {
				// with the flag set, no delegate is taken and the shared counter is raised instead
				BaseCollection.counter++;
			}else{
				if ( trustmanagers.length == 0 ) { 
					throw new NoSuchAlgorithmException(noTrustManagerMessage); 
				}
				this.delegate = (X509TrustManager) trustmanagers[0];
			}
		} catch ( NoSuchAlgorithmException ex ) {
			throw ex;
		}

	}

}
