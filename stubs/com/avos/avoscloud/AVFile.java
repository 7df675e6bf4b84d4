// Stand-in for the cloud SDK (com.avos.avoscloud): a file kept by the in-process cloud store and
// served back over http by a small server on this machine. Settings (system properties):
// avstub.port (the server's port on 127.0.0.1, default any free one) and avstub.baseUrl (the
// address put in file URLs, default http://127.0.0.1:<port>).
package com.avos.avoscloud;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;

public class AVFile {
    private static File storeDir;
    private static String baseUrl;

    private final String name;
    private final String localPath;
    private String url;

    private AVFile(String name, String localPath) {
        this.name = name;
        this.localPath = localPath;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) {
        return new AVFile(name, absoluteLocalPath);
    }

    /** Keeps a copy of the local file; afterwards getUrl() gives where it can be downloaded. */
    public void save() throws IOException {
        String path = UUID.randomUUID().toString().replace("-", "") + "/" + name;
        String base = start();
        File copy = new File(storeDir, path);
        copy.getParentFile().mkdirs();
        Files.copy(new File(localPath).toPath(), copy.toPath());
        url = base + "/files/" + path;
    }

    public String getUrl() {
        return url;
    }

    private static synchronized String start() throws IOException {
        if (baseUrl == null) {
            storeDir = Files.createTempDirectory("avstub-files").toFile();
            int port = Integer.getInteger("avstub.port", 0);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/files/", exchange -> {
                File file = new File(storeDir, exchange.getRequestURI().getPath().substring("/files/".length()));
                if (file.isFile()) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
            baseUrl = System.getProperty("avstub.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return baseUrl;
    }
}
