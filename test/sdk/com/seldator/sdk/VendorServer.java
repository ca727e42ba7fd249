/*
 * Stands in for vendor hosts during tests by making this JVM route HTTP and HTTPS through local
 * proxies set in system properties. Plain HTTP is a lazily started HttpServer on a free port,
 * where each registered path returns a fixed body. HTTPS is a one-shot CONNECT tunnel that
 * completes TLS with the key store named by the trust-store property and returns one fixed body.
 * stop clears the proxy hosts so later connections go direct.
 */
package com.seldator.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The vendor's servers, on this machine: test/hosts.txt points their names at 127.0.0.1, and this
 * server is their HTTP proxy. HTTPS goes through a CONNECT proxy that answers with the certificate
 * of test/vendor-hosts.p12, which the tests' JVM trusts.
 */
public class VendorServer {
    private HttpServer http;
    private ServerSocket https;

    public void serve(String path, byte[] body) throws Exception {
        // Only the first call creates the server and sets the proxy properties. Later calls just
        // add contexts, and registering a path twice makes createContext throw.
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        }
        http.createContext(path, exchange -> {
            // A length of 0 makes HttpServer send a chunked response, so an empty body still
            // arrives as an empty reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    public void serve(String path, String body) throws Exception {
        serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers every HTTPS request with this body. */
    public void serveTls(String body) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The file the client trusts also holds the server key, so the handshake verifies without
        // extra setup.
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getLocalPort()));
        // The thread accepts exactly one connection, so each serveTls call answers a single HTTPS
        // request.
        Thread proxy = new Thread(() -> {
            try (Socket client = https.accept()) {
                BufferedReader connect = new BufferedReader(new InputStreamReader(client.getInputStream()));
                while (!connect.readLine().isEmpty()) {
                    // the CONNECT request's lines
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                // The socket is wrapped after the 200 reply so the client's handshake runs inside
                // the tunnel, and autoClose lets closing ssl also close client.
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                ssl.setUseClientMode(false);
                BufferedReader request = new BufferedReader(new InputStreamReader(ssl.getInputStream()));
                while (!request.readLine().isEmpty()) {
                    // the request's lines
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = ssl.getOutputStream();
                // The client uses Content-Length to know the whole body has arrived before the
                // socket closes.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes());
                out.write(bytes);
                out.flush();
                ssl.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // As a daemon thread, an accept that is never answered does not keep the test JVM alive.
        proxy.setDaemon(true);
        proxy.start();
    }

    public void stop() throws Exception {
        // Without proxyHost the default proxy selection connects directly, so the port properties
        // can stay set.
        if (http != null) {
            http.stop(0);
            System.clearProperty("http.proxyHost");
        }
        if (https != null) {
            https.close();
            System.clearProperty("https.proxyHost");
        }
    }
}
