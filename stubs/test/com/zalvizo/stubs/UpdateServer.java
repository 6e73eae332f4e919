// Stand-in for the update server behind updates.example and its subdomains, which can't be had
// here: an HTTPS server on 127.0.0.1 that serves the files of a folder with their Content-Length,
// answers 404 for what the folder lacks, and answers /redirect?to=LOCATION with a 302 to LOCATION.
// Its certificate (stubs/updates.example.p12) names updates.example and cdn.updates.example;
// stubs/hosts points both at this machine.
// Run: java stubs/test/com/zalvizo/stubs/UpdateServer.java FOLDER PORT
package com.zalvizo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer implements AutoCloseable {
  public static final String PASSWORD = "changeit";

  private final HttpsServer server;

  public UpdateServer(File folder, int port, File keystore) throws Exception {
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream input = new FileInputStream(keystore)) {
      keys.load(input, PASSWORD.toCharArray());
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, PASSWORD.toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), null, null);

    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", exchange -> handle(folder, exchange));
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private static void handle(File folder, HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getPath();
      String query = exchange.getRequestURI().getQuery();
      if (path.equals("/redirect") && query != null && query.startsWith("to=")) {
        exchange.getResponseHeaders().set("Location", query.substring(3));
        exchange.sendResponseHeaders(302, -1);
        return;
      }
      File file = new File(folder, path);
      if (!file.isFile()) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      exchange.sendResponseHeaders(200, file.length());
      try (OutputStream body = exchange.getResponseBody()) {
        Files.copy(file.toPath(), body);
      }
    }
  }

  public static void main(String[] args) throws Exception {
    File folder = new File(args[0]);
    int port = Integer.parseInt(args[1]);
    new UpdateServer(folder, port, new File("stubs/updates.example.p12"));
    System.out.println("Serving " + folder.getAbsolutePath() + " at https://updates.example:" + port + "/");
  }
}
