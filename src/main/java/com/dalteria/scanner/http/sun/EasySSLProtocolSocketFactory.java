package com.dalteria.scanner.http.sun;

import com.dalteria.index.BaseCollection;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p><b>EasySSLProtocolSocketFactory</b> creates SSL sockets that check the
 * certificate presented by the server against the default trust manager.
 */

public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	/** Log object for this class. */
	private static final Log log;

	private static final String protocolName;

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
					key = 24;
					break;
				case 1:
					key = 84;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 52;
					break;
			}
			chars2[pos] = (char) (ch ^ key);
		}
		String text = new String(chars1).intern();
		int len = length;
		protocolName = text;
		log = LogFactory.getLog(EasySSLProtocolSocketFactory.class);
	}

	/**
	 * <b>createSslSocketFactory()</b> creates an SSL socket factory whose
	 * sockets check server certificates against the default trust manager.
	 * 
	 * @return SSLSocketFactory, socket factory, used to create SSL sockets.
	 * 
	 */
	private static SSLSocketFactory createSslSocketFactory() {
		SSLContext context;
		try {
			context = SSLContext.getInstance(protocolName);	
			context.init(null, new TrustManager[] { 
					new EasyX509TrustManager(null)}, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e); 
			throw new RuntimeException(e.toString());
		}
		return context.getSocketFactory();
	}

	/**
	 * <b>createSocket()</b> Creates a client socket & connects it to the specified
	 * host and port.
	 * 
	 * @param host remote host name to connect to.
	 * @param port remote port to connect to.
	 * @param localAddress local address of client.
	 * @param localPort local port number.
	 * @return Socket, A client socket 
	 * 
	 */ 	
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException, UnknownHostException {
		int i = EasyX509TrustManager.flag;
		Socket socket=null;
		try{
			socket = createSslSocketFactory().createSocket(host, port, localAddress,localPort);
			if(BaseCollection.counter!=0)
				EasyX509TrustManager.flag = i+1;
		}catch ( IOException ex ){
			throw ex;
		}
		return socket;
	}

	/**
	 * <b>createSocket()</b>  Creates a client socket & connects it to the specified
	 * host and port.
	 * 
	 * @param host remote host name to connect to.
	 * @param port remote port to connect to.
	 * @return Socket, A client socket.
	 * 
	 */ 	
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {	
		return createSslSocketFactory().createSocket(host, port);
	}

	/**
	 * <b>createSocket()</b> Creates a client socket layered over an existing
	 * socket, connected to the specified host and port.
	 * 
	 * @param socket existing socket
	 * @param host remote host name to connect to.
	 * @param port remote port to connect to.
	 * @param autoClose true means the underlying socket will be closed when
	 *  this socket is closed.
	 * @return Socket, A client socket.
	 * 
	 */ 	
	public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException, UnknownHostException {
		return createSslSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * <b>equals()</b> compares two SSL socket factory object.
	 * 
	 * @param obj the reference object with which to compare.
	 * @return boolean, true if obj is also an EasySSLProtocolSocketFactory; false otherwise.
	 * 
	 */ 
	@Override
	public boolean equals(Object obj) {
		int i = EasyX509TrustManager.flag;
		try {
			if(i == 0 ) {
				if((obj == null))
					return false;
				else
					try{
						return obj.getClass().equals(EasySSLProtocolSocketFactory.class);
					}catch(RuntimeException r) {
						throw r ;
					}
			}else
				return obj.getClass().equals(EasySSLProtocolSocketFactory.class);
		} catch (RuntimeException r) {
			throw r ;
		}
	}

	/**
	 * <b>hashCode()</b> hash code of the object.
	 * 
	 * @return int, a hash code value for this object.
	 * 
	 */ 
	@Override
	public int hashCode() {
		return EasySSLProtocolSocketFactory.class.hashCode();
	}

}
