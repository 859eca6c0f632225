/*
 * Posts like HttpUtils2 but over HTTPS, trusting only the certificate bundled as the raw resource
 * server. sendPostMessage installs the socket factory of an SSLContext that getSslContext builds
 * once. It then reuses HttpUtils2.post, so replies, timeouts and the two error strings match the
 * plain HTTP path.
 */
package com.dorvilin.lavo.util;

import android.content.Context;

import com.dorvilin.lavo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsUtils {

    /**
     * Built lazily under the class lock and shared by every call; if building fails it stays null,
     * so the next call tries again.
     */
    private static SSLContext sslContext;

    /**
     * HTTPS POST, 只信任应用自带的服务器证书 (res/raw/server.cer).
     */
    public static String sendPostMessage(Context context, String path, String body, String encode) {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
            conn.setSSLSocketFactory(getSslContext(context).getSocketFactory());
            return HttpUtils2.post(conn, body, encode);
        } catch (SocketTimeoutException e) {
            return "Network timeout";
        } catch (IOException e) {
            return "Network Anomaly";
        }
    }

    private static synchronized SSLContext getSslContext(Context context) throws IOException {
        if (sslContext == null) {
            try {
                InputStream in = context.getResources().openRawResource(R.raw.server);
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty key store; setCertificateEntry throws on a
                // store that was never loaded.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
                in.close();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                SSLContext ctx = SSLContext.getInstance("TLS");
                // With no key managers the client presents no certificate, and the trust managers
                // accept only chains ending at the one stored certificate.
                ctx.init(null, tmf.getTrustManagers(), null);
                sslContext = ctx;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // Certificate and key-store errors are wrapped as IOException, so sendPostMessage
                // reports them as "Network Anomaly".
                throw new IOException(e);
            }
        }
        return sslContext;
    }
}
