/*
 * X509 trust manager that passes every check to the platform's default trust manager, looked up
 * again on each call through TrustManagerFactory.
 */
package com.welretor.util.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                // 使用系统默认验证
                defaultManager().checkClientTrusted(chain, authType);
        }

        /**
         * Any CertificateException from the default manager propagates, which rejects the server
         * chain.
         */
        @Override
        public final void checkServerTrusted(X509Certificate[] chain,
                        String authType) throws CertificateException {
                // 使用系统默认验证
                defaultManager().checkServerTrusted(chain, authType);
        }

        /**
         * Returns an empty array instead of throwing when no default manager can be obtained.
         */
        @Override
        public final X509Certificate[] getAcceptedIssuers() {
                try {
                        return defaultManager().getAcceptedIssuers();
                } catch (CertificateException e) {
                        return new X509Certificate[0];
                }
        }

        /**
         * Initialising with a null KeyStore makes the factory load the default trust store, and
         * the first X509TrustManager it offers is returned. A security error, or no such manager,
         * surfaces as CertificateException.
         */
        private static X509TrustManager defaultManager() throws CertificateException {
                try {
                        TrustManagerFactory tmf = TrustManagerFactory
                                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init((KeyStore) null);
                        for (TrustManager tm : tmf.getTrustManagers()) {
                                if (tm instanceof X509TrustManager) {
                                        return (X509TrustManager) tm;
                                }
                        }
                } catch (GeneralSecurityException e) {
                        throw new CertificateException(e);
                }
                throw new CertificateException("No default X509TrustManager");
        }
}
