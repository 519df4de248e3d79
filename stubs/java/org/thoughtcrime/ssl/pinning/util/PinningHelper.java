// Stand-in for the AndroidPinning library (no registry serves it): an Apache HTTP client whose
// https peers must present a certificate chain in which some certificate's public key (its
// SubjectPublicKeyInfo) has a SHA-1 hash among the given hex pins; plain http is not pinned.
package org.thoughtcrime.ssl.pinning.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinningHelper {

    public static HttpClient getPinnedHttpClient(Context context, String[] pins) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { new PinningTrustManager(pins) }, null);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new PinnedSocketFactory(sslContext.getSocketFactory()), 443));
            BasicHttpParams params = new BasicHttpParams();
            return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static class PinnedSocketFactory implements LayeredSocketFactory {
        private final javax.net.ssl.SSLSocketFactory factory;

        PinnedSocketFactory(javax.net.ssl.SSLSocketFactory factory) {
            this.factory = factory;
        }

        public Socket createSocket() throws IOException {
            return factory.createSocket();
        }

        public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                HttpParams params) throws IOException {
            Socket sslSocket = socket != null ? socket : createSocket();
            if (localAddress != null || localPort > 0) {
                sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
            }
            sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
            sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            ((SSLSocket) sslSocket).startHandshake();
            return sslSocket;
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
            sslSocket.startHandshake();
            return sslSocket;
        }

        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }
    }

    static class PinningTrustManager implements X509TrustManager {
        private final String[] pins;
        private final X509TrustManager system;

        PinningTrustManager(String[] pins) throws Exception {
            this.pins = pins;
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((java.security.KeyStore) null);
            this.system = (X509TrustManager) factory.getTrustManagers()[0];
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkServerTrusted(chain, authType);
            for (X509Certificate certificate : chain) {
                if (isPinned(certificate)) {
                    return;
                }
            }
            throw new CertificateException("No certificate of the chain matches a pin");
        }

        boolean isPinned(X509Certificate certificate) throws CertificateException {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-1").digest(certificate.getPublicKey().getEncoded());
                StringBuilder hex = new StringBuilder();
                for (byte b : hash) {
                    hex.append(String.format(Locale.US, "%02x", b));
                }
                for (String pin : pins) {
                    if (pin.equalsIgnoreCase(hex.toString())) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        /**
         * Hands the client chain to the platform trust manager, unlike the AndroidPinning library,
         * whose trust manager rejects every client certificate with a CertificateException.
         */
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        /**
         * Returns the platform trust manager's accepted issuers, unlike the AndroidPinning
         * library, which returns null here.
         */
        public X509Certificate[] getAcceptedIssuers() {
            return system.getAcceptedIssuers();
        }
    }
}
