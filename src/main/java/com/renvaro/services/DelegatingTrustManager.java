/*
 * Wraps the first X509 trust manager that a default-algorithm TrustManagerFactory yields for a
 * given key store, and forwards every certificate check and issuer query to it unchanged. The
 * constructor must succeed before any other method runs, because each of them dereferences the
 * delegate that the constructor sets.
 */
package com.renvaro.services;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wrapper class that delegates all calls to an internal
 * {@link X509TrustManager}.
 */
class DelegatingTrustManager
	implements
	X509TrustManager
{
	/**
	 * Set once in the constructor, and non-null afterwards, because a null lookup result throws
	 * instead.
	 */
	private X509TrustManager delegate;

	// Builds the delegate from a trust manager factory initialised with the given key store
	DelegatingTrustManager( KeyStore keystore )
		throws
		SslTrustInitialisationException
	{
		try
		{
			final TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance( TrustManagerFactory
					.getDefaultAlgorithm( ) );

			trustManagerFactory
				.init( keystore );

			delegate =
				SslTrustSetup
					.findX509TrustManager( trustManagerFactory );

			// findX509TrustManager returns null when the factory offers no X509TrustManager.
			if( delegate == null )
			{
				throw new SslTrustInitialisationException( "The default X509TrustManager could not be found" );
			}
		}
		catch( GeneralSecurityException e )
		{
			// Failures in the algorithm lookup and in the factory init both surface as the same
			// checked initialisation error, with the cause kept.
			throw new SslTrustInitialisationException( "Error initialising the trust manager",
				e );
		}
	}

	@Override
	public void checkClientTrusted( X509Certificate[] certificates, String authType )
		throws
		CertificateException
	{
		delegate
			.checkClientTrusted( certificates,
				authType );
	}

	@Override
	public void checkServerTrusted( X509Certificate[] certificates, String authType )
		throws
		CertificateException
	{
		delegate
			.checkServerTrusted( certificates,
				authType );
	}

	@Override
	public X509Certificate[] getAcceptedIssuers( )
	{
		return delegate
			.getAcceptedIssuers( );
	}
}
