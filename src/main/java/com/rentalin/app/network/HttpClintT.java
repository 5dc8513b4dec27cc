/*
 * Builds the application-wide Retrofit ApiService over an OkHttp client with 300-second connect
 * and read timeouts. init must run first: it stores the Context that getTrustManager uses to open
 * the certificate asset, then creates the client and the static api. The TLS trust check accepts a
 * server chain only if every certificate is currently valid and verifies against the public key of
 * the bundled rentalin.com.crt certificate. The hostname check accepts Constants.SERVER directly
 * and defers to the platform verifier for any other host.
 */
package com.rentalin.app.network;

import android.content.Context;
import android.util.Log;

import com.rentalin.app.app.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class HttpClintT {

    /**
     * Null until init runs; each init call replaces it.
     */
    public static ApiService api;

    public static void init(Context context) {
        // Must be assigned before getUnsafeOkHttpClient runs below, since getTrustManager opens
        // the asset through it.
        mContext = context;
        retrofit = new Retrofit.Builder().baseUrl(Constants.Base_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(getUnsafeOkHttpClient())
                .build();
        api = retrofit.create(ApiService.class);
    }

    private static Context mContext;
    private static Retrofit retrofit;

    public static SSLSocketFactory getTrustManager()  {
        SSLContext context = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            // Read from the app assets and parsed as X.509; the stream is closed in finally
            // whether or not parsing succeeds.
            InputStream cert = new BufferedInputStream(mContext.getAssets().open("rentalin.com.crt"));
            try {
                ca = cf.generateCertificate(cert);
                Log.i("CertCheck", "ca=" + ((X509Certificate) ca).getSubjectDN());
                Log.i("CertCheck", "key=" + ((X509Certificate) ca).getPublicKey());
            } finally {
                cert.close();
            }
            // Requests the AndroidOpenSSL provider by name; if it is absent,
            // NoSuchProviderException is caught below and the method returns null.
            context = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            // Key managers and the random source are left to the provider defaults; the single
            // trust manager below decides server trust.
            context.init(null,new TrustManager[]{new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    // Each certificate in the chain, leaf included, must be currently valid and
                    // signed by the bundled certificate's key. The first failure aborts the
                    // handshake with CertificateException, and checked exceptions from verify are
                    // wrapped the same way.
                    for (X509Certificate cert : chain) {   //验证有效期
                        // Verifying by public key
                        cert.checkValidity();
                        try {
                            cert.verify(((X509Certificate) ca).getPublicKey());
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            throw new CertificateException(e);
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                            throw new CertificateException(e);
                        } catch (NoSuchProviderException e) {
                            e.printStackTrace();
                            throw new CertificateException(e);
                        } catch (SignatureException e) {
                            e.printStackTrace();
                            throw new CertificateException(e);
                        }
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // An empty issuer list, so no acceptable CA names are advertised.
                    return new X509Certificate[0];
                }
            }}, null);

            return context.getSocketFactory();


        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // Reached only after one of the setup exceptions above; getUnsafeOkHttpClient then passes
        // this null to the OkHttp builder.
        return null;
    }


    public static OkHttpClient getUnsafeOkHttpClient() {
        HostnameVerifier hostnameVerifier =  new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // An exact, case-sensitive match on Constants.SERVER returns true at once without
                // the default hostname check.
                if (Constants.SERVER.equals(hostname)) {
                    return true;
                }
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
        SSLSocketFactory sslSocketFactory = getTrustManager();
        // Both timeouts are 300 * 1000 ms, that is five minutes.
        return new OkHttpClient.Builder()
                .hostnameVerifier(hostnameVerifier)
                .connectTimeout(300*1000L,TimeUnit.MILLISECONDS)
                .readTimeout(300*1000L,TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslSocketFactory)
                .build();
    }

    /**
     * Wraps a caller-supplied trust manager in a TLS context. Any setup failure is printed, and
     * the platform default socket factory is returned instead of null.
     */
    public static SSLSocketFactory provideSSLSocketFactory(X509TrustManager x509TrustManager) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { x509TrustManager }, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Use default
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }



}
