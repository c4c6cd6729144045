/*
 * Builds and wraps an Apache HttpClient for single-task use. newInstance assembles a
 * one-connection manager with plain and TLS socket factories, a request config with uniform
 * timeouts, and a builder with extra handling switched off. It then keeps both the built client
 * and the manager. Every HttpClient method forwards to the built client, and close releases the
 * manager's idle connection before closing the client.
 */
package com.jalrodex.myaudience.util.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HttpClient for one task at a time: its own single-connection manager ("http" on plain sockets,
 * "https" on the platform's default TLS sockets, which check the server's certificate and host
 * name), routes through the JVM's proxy settings (http.proxyHost/http.proxyPort,
 * https.proxyHost/https.proxyPort; an https request tunnels through the proxy), follows no
 * redirects, keeps no cookies, leaves response headers and bodies as sent (no decompression), and
 * times out after 60 s. Close it when done.
 */
public final class AndroidHttpClient implements HttpClient {

    /**
     * One value, in milliseconds, for the connect, pool-wait and socket read timeouts.
     */
    private static final int TIMEOUT_MS = 60 * 1000;

    private final CloseableHttpClient mDelegate;

    /**
     * Kept beside the delegate so close can reach the idle connection directly.
     */
    private final BasicHttpClientConnectionManager mManager;

    private AndroidHttpClient(CloseableHttpClient delegate,
            BasicHttpClientConnectionManager manager) {
        mDelegate = delegate;
        mManager = manager;
    }

    /**
     * Creates a new client sending the given User-Agent (none when null).
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        // Own socket factories: the android-all jar shadows httpclient's SSL classes, so the
        // builder's default (SSL-aware) connection manager cannot be built.
        BasicHttpClientConnectionManager manager = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        // connectionRequestTimeout bounds the wait for the manager's single connection;
        // socketTimeout bounds each wait for data once connected.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MS)
                .setConnectionRequestTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS)
                .build();
        // disableRedirectHandling returns a 3xx response to the caller as it is, with its Location
        // header left for the caller to follow.
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setConnectionManager(manager)
                .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                .setDefaultRequestConfig(config)
                .disableRedirectHandling()
                .disableCookieManagement()
                .disableContentCompression();
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }
        // The manager is passed along as well, since close needs it after the builder is gone.
        return new AndroidHttpClient(builder.build(), manager);
    }

    /**
     * TLS over a plain connection or a proxy tunnel, with the default SSLSocketFactory and the
     * standard https host name check.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            // Returns an unconnected plain socket; connectSocket does the connecting and adds the
            // TLS layer.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                HttpContext context) throws IOException {
            // Connects TCP first through the plain factory, keeping its timeout and local address.
            // It then starts TLS over that socket with the target host name, which the handshake
            // checks the certificate against.
            return createLayeredSocket(PlainConnectionSocketFactory.getSocketFactory().connectSocket(
                    connectTimeout, socket, host, remoteAddress, localAddress, context),
                    host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port,
                HttpContext context) throws IOException {
            // autoClose true makes closing the TLS socket close the underlying one too. httpclient
            // also calls this method directly after a proxy CONNECT, so tunnelled https gets the
            // same checks.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(
                    socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            // With the HTTPS algorithm set, the handshake itself fails when the certificate does
            // not match the host name.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            return ssl;
        }
    }

    /**
     * Releases the connection; the client cannot be used afterwards.
     */
    public void close() {
        try {
            // An idle connection is closed gracefully first; shutting down alone resets it.
            mManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
            // Closing the delegate also shuts down the manager it was built with.
            mDelegate.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public HttpParams getParams() {
        return mDelegate.getParams();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager() {
        return mDelegate.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException,
            ClientProtocolException {
        // All execute overloads forward unchanged, so the timeouts, proxy routing and disabled
        // redirects apply to each. Since the manager holds one connection, a response body must be
        // consumed or closed before the next request.
        return mDelegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return mDelegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException,
            ClientProtocolException {
        return mDelegate.execute(target, request);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return mDelegate.execute(target, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        // The ResponseHandler forms consume the entity after the handler returns, which frees the
        // single connection for the next request.
        return mDelegate.execute(request, responseHandler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler,
            HttpContext context) throws IOException, ClientProtocolException {
        return mDelegate.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        return mDelegate.execute(target, request, responseHandler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        return mDelegate.execute(target, request, responseHandler, context);
    }
}
