package app.core;

import android.os.Build;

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

import lb.d0_2;
import lb.l0_2;

public class HttpClientFactory {

    public static d0_2.b_2 createBaseBuilder() {
        d0_2.b_2 builder;
        // Below API 21 the builder gets TlsSocketFactory together with the platform default trust
        // manager. If setup throws, the builder is returned without them.
        if (Build.VERSION.SDK_INT < 21) {
            builder = new d0_2.b_2();
            try {
                // Use the platform's default trust manager, which validates certificate chains
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                TrustManager[] trustManagers = new TrustManager[]{defaultTrustManager};
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                // Create an ssl socket factory checked by the default trust manager
                builder.g(new TlsSocketFactory(), defaultTrustManager);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

        } else {
            // From API 21 this single spec is the only entry in the list passed to the builder. It
            // allows TLS 1.1 and 1.2 plus the listed values.
            lb.n_2 spec = new lb.n_2.a_2(lb.n_2.h)
                    .f(l0_2.TLS_1_1, l0_2.TLS_1_2)
                    .c(
                            lb.k_2.Z0,
                            lb.k_2.d1,
                            lb.k_2.k0,
                            lb.k_2.K0,
                            lb.k_2.d1)
                    .a();

            builder = new d0_2.b_2().d(Collections.singletonList(spec));
        }
        return builder;
    }

    /**
     * Each of the three settings gets 15 seconds, on top of whatever the base builder set.
     */
    public static d0_2.b_2 createClient() {
        return createBaseBuilder()
                .c(15, TimeUnit.SECONDS)
                .f(15, TimeUnit.SECONDS)
                .h(15, TimeUnit.SECONDS);
    }
}
