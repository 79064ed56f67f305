/*
 * Builds the OkHttp clients used for API calls. createBaseBuilder chooses the TLS setup by Android
 * version. Below Lollipop it builds an SSLContext on the platform's default trust manager and
 * wraps the context's socket factory in TlsSocketFactory. From Lollipop on it restricts
 * connections to a single ConnectionSpec. createClient adds 15-second connect, read and write
 * timeouts on top, and AccountStore builds a fresh client from it for each request.
 */
package app.core;

import android.os.Build;

import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class HttpClientFactory {

    public static OkHttpClient.Builder createBaseBuilder() {
        OkHttpClient.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder = new OkHttpClient.Builder();
            // If any lookup or init below throws, the exception is only printed, and the builder
            // keeps OkHttp's default socket factory.
            try {
                // Use the platform's default trust manager, which validates certificate chains
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's installed CA certificates.
                trustManagerFactory.init((KeyStore) null);
                // Takes the first trust manager and casts it to X509TrustManager. OkHttp needs
                // this same object passed alongside the socket factory.
                final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                TrustManager[] trustManagers = new TrustManager[]{defaultTrustManager};
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                // Create an ssl socket factory checked by the default trust manager
                builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), defaultTrustManager);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

        } else {
            // Starting from MODERN_TLS, the spec narrows the protocols to TLS 1.1 and 1.2 and the
            // ciphers to five AES-GCM suites. Since this is the only spec in the list, plain http
            // URLs and servers that offer none of these suites cannot connect.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384)
                    .build();

            builder = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec));
        }
        // Host setting of the stand-in server (stubs/): every host name resolves to the loopback
        // address named by this property (read on each lookup). Unset, the system Dns stays.
        if (System.getProperty("standin.address") != null) {
            builder.dns(hostname -> Collections.singletonList(InetAddress.getByName(System.getProperty("standin.address"))));
        }
        return builder;
    }

    /**
     * Returns a new builder on each call, so a caller can adjust it before build without affecting
     * other clients.
     */
    public static OkHttpClient.Builder createClient() {
        return createBaseBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
    }
}
