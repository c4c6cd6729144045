/*
 * Tests query the server through its stderr log, kept in a temp file and reread on every call by
 * overTls and phoneCode. Only stop undoes the JVM-wide proxy settings the constructor makes and
 * deletes the log; down kills the process and nothing else.
 */
package com.jalrodex.myaudience.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs stubs/server/audience_server.py on a free port and points the JVM's http and https proxy
 * settings at it, so the app's fixed backend hosts reach it; the JVM trusts the stand-in's test
 * certificate (stubs/server/audience_server.pem) for https.
 */
public class BackendServer {
    private final Process mProcess;
    private final File mLog;

    public BackendServer(String... args) throws Exception {
        // Port 0 lets the script pick a free port, and the caller's flags go after it.
        List<String> cmd = new ArrayList<String>(Arrays.asList("python3", "stubs/server/audience_server.py", "--port", "0"));
        cmd.addAll(Arrays.asList(args));
        mLog = File.createTempFile("audience-server", ".log");
        mProcess = new ProcessBuilder(cmd).redirectError(mLog).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the script prints its port as the first stdout line; if the script exits
        // first, readLine gives null and the trim below throws, so construction fails.
        String port = out.readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port.trim());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port.trim());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty in-memory store, so the certificate added next is the
        // only one the default TLS context accepts; hosts that present any other certificate fail
        // validation.
        trusted.load(null, null);
        try (InputStream pem = new FileInputStream("stubs/server/audience_server.pem")) {
            trusted.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509").generateCertificate(pem));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Both the JVM default context and HttpsURLConnection's default factory are replaced,
        // which covers clients that take either one.
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Whether the server had this request (e.g. "POST /uch/ios/login.php") inside a TLS tunnel. */
    public boolean overTls(String request) throws Exception {
        // The trailing space after the request stops "POST /a" from matching a logged "POST /ab".
        return new String(Files.readAllBytes(mLog.toPath()), StandardCharsets.UTF_8).contains("TLS \"" + request + " ");
    }

    /** The last code the server sent to this phone (it prints each one on stderr). */
    public String phoneCode(String phone) throws Exception {
        String code = null;
        Matcher m = Pattern.compile("phone code " + phone + " (\\S+)").matcher(
                new String(Files.readAllBytes(mLog.toPath()), StandardCharsets.UTF_8));
        // Keeps the last match: if "1111" and then "2222" were logged for phone "123", it returns
        // "2222". It returns null when no code was logged.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Stops the server but leaves the app pointed at its port, so each request fails at once. */
    public void down() {
        mProcess.destroy();
    }

    public void stop() {
        mProcess.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        mLog.delete();
    }
}
