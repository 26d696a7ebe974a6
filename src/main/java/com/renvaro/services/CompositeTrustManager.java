/*
 * Decides whether a certificate chain is trusted by asking the platform's default X509 trust
 * manager first and, only when that throws a CertificateException, asking a DelegatingTrustManager
 * built over the supplied keystore. The constructor builds both managers and then merges their
 * accepted issuers into one array, which getAcceptedIssuers returns unchanged. Both check methods
 * use the same platform-then-fallback order, so the fallback's verdict is final whenever the
 * platform rejects a chain.
 */
package com.renvaro.services;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509 trust environment that first checks the platform defined certificates and falls back to a custom keystore.
 *
 */
class CompositeTrustManager implements X509TrustManager {

    private X509TrustManager platformTrustManager;
    private X509TrustManager fallbackTrustManager;

    /**
     * Issuer snapshot taken once in the constructor: platform issuers first, then fallback
     * issuers, with duplicates kept.
     */
    private X509Certificate[] acceptedIssuers;

    /**
     * Creates a new instance of {@link CompositeTrustManager}.
     *
     * @param keystore The keystore contains the additional self-signed
     *        certificates or custom root CAs.
     * @throws SslTrustInitialisationException
     */
    public CompositeTrustManager(KeyStore keystore) throws SslTrustInitialisationException {
       // Both managers must exist before collectIssuers runs, because it dereferences each field.
       initPlatformTrustManager();
       initFallbackTrustManager(keystore);

       List<X509Certificate> issuersList = new ArrayList<X509Certificate>();
       collectIssuers(issuersList, this.platformTrustManager);
       collectIssuers(issuersList, this.fallbackTrustManager);
       this.acceptedIssuers = issuersList.toArray(new X509Certificate[issuersList.size()]);
    }
    
    private void collectIssuers(List<X509Certificate> issuers, X509TrustManager trustManager) {
        X509Certificate[] tmCerts = trustManager.getAcceptedIssuers();

        for (X509Certificate cert : tmCerts) {
            issuers.add(cert);
        }
    }

    private void initPlatformTrustManager() throws SslTrustInitialisationException {
        try {
            TrustManagerFactory platformTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store instead of
            // a custom one.
            platformTrustFactory.init((KeyStore) null);
            this.platformTrustManager = SslTrustSetup.findX509TrustManager(platformTrustFactory);
            
            // A null result from findX509TrustManager becomes SslTrustInitialisationException, so
            // no instance exists without a platform manager.
            if (this.platformTrustManager == null) {
                throw new SslTrustInitialisationException("The default X509TrustManager could not be found");
            }
            
        } catch (NoSuchAlgorithmException e) {
            throw new SslTrustInitialisationException("Error initialising the trust manager", e);
        } catch (KeyStoreException e) {
            throw new SslTrustInitialisationException("Error initialising the trust manager", e);
        }
    }
    
    private void initFallbackTrustManager(KeyStore keyStore) throws SslTrustInitialisationException {
        this.fallbackTrustManager = new DelegatingTrustManager(keyStore);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            this.platformTrustManager.checkClientTrusted(chain, authType);

        } catch (CertificateException ce) {
            // The platform's exception is dropped; if the fallback also rejects the chain, its
            // CertificateException is the one the caller sees. Exceptions from the platform of any
            // other type are not caught and skip the fallback.
            this.fallbackTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        try {
            this.platformTrustManager.checkServerTrusted(chain, authType);

        } catch (CertificateException ce) {
            // Same order as the client check: a chain accepted by either manager passes.
            this.fallbackTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the array built at construction rather than a copy, so a caller that modifies it
        // changes what later calls return.
        return this.acceptedIssuers;
    }
}
