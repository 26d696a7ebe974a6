/*
 * Loads a BKS trust store from a raw app resource and wraps it in a CompositeTrustManager. It then
 * installs a TLS socket factory built on that manager, together with Apache's browser-compatible
 * hostname verifier, as the process-wide defaults for HttpsURLConnection. initialise must run
 * before the HTTPS connections that should use this trust are opened. findX509TrustManager is
 * shared with DelegatingTrustManager to pick an X509 manager out of an initialised factory.
 */
package com.renvaro.services;

import android.content.Context;
import android.util.Log;

import com.renvaro.selfservice.centralbeds.R;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Code to initialise SSL trust providers.
 */
public final class SslTrustSetup
{
	private final static String LOG_TAG = SslTrustSetup.class.getSimpleName( );
	
	private SslTrustSetup( )
	{
	}

	/**
	 * Returns the first X509TrustManager in the factory's array, or null when there is none,
	 * including an empty array. The factory must already be initialised, since getTrustManagers
	 * throws IllegalStateException otherwise.
	 */
	static X509TrustManager findX509TrustManager( TrustManagerFactory trustManagerFactory )
	{
		final TrustManager[] tmArray =
			trustManagerFactory
				.getTrustManagers( );

		for( int i = 0; i < tmArray.length; i++ )
		{
			if( tmArray[ i ] instanceof X509TrustManager )
			{
				return (X509TrustManager)tmArray[ i ];
			}
		}

		return null;
	}

	/**
	 * Installs the application's trust store as the default SSL trust
	 * for {@link HttpsURLConnection}.
	 */
	public static void initialise( Context context )
		throws
		SslTrustInitialisationException
	{
Log.i( LOG_TAG, "*** initialiseTrustManager: log 100 ***" );	
		final KeyStore ks = loadKeyStore( context );
Log.i( LOG_TAG, "*** initialiseTrustManager: log 101 ***" );		
		final CompositeTrustManager trustManager = new CompositeTrustManager( ks );
Log.i( LOG_TAG, "*** initialiseTrustManager: log 102 ***" );
		
		final TrustManager[] trustManager2 = new TrustManager[]{ trustManager };
Log.i( LOG_TAG, "*** initialiseTrustManager: log 200 ***" );		

		try
		{
			final SSLContext sc = SSLContext.getInstance( "TLS" );
			// Null key managers and a null SecureRandom leave client keys and randomness to the
			// provider's defaults, so only the trust side is replaced.
			sc.init( null, trustManager2, null );
Log.i( LOG_TAG, "*** initialiseTrustManager: log 300 ***" );			
			// Both defaults are set only after init succeeds, so a failure leaves the previous
			// defaults in place.
			HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory( ) );
			HttpsURLConnection.setDefaultHostnameVerifier( new BrowserCompatHostnameVerifier( ) );
		}
		catch( GeneralSecurityException e )
		{
			throw new SslTrustInitialisationException( "An error occurred initialising the trust manager",
				e );
		}
Log.i( LOG_TAG, "*** initialiseTrustManager: log 400 ***" );		
	}

	private static KeyStore loadKeyStore( Context context )
		throws
		SslTrustInitialisationException
	{
		// Every failure here, including a missing resource or a wrong store password, is rethrown
		// as the checked initialisation error.
		try
		{
			final KeyStore trustStore = KeyStore.getInstance( "BKS" );
			final InputStream inputStream =
					context.getResources( )
						.openRawResource( R.raw.firsttouchkeystore );

			try
			{
				trustStore.load( inputStream,
					context.getString( R.string._keystorekey ).toCharArray( ) );
			}
			finally
			{
				// Runs whether or not load succeeds, so the resource stream is always released.
				inputStream.close( );
			}

			return trustStore;
		}
		catch( Throwable e )
		{
			throw new SslTrustInitialisationException( "An error occurred while loading the trust store",
				e );
		}
	}
}
