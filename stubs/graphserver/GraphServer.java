// Stand-in for Facebook's Graph server, which can't be had here: a small HTTP server on 127.0.0.1
// that serves a folder of photos the way the app asks for them. <folder>/uploaded holds the user's
// uploaded photos and <folder>/tagged the photos the user is tagged in; a file of the same name in
// both is the same photo, with the same id.
//   GET /me/photos?type=uploaded|tagged&limit=N[&offset=K]  a page of at most N, and at most the page
//                                                           size, {id, picture, images:[{source}]},
//                                                           with paging.next while more remain
//   GET /me/picture                                         {"data":{"url":...}} of the first photo
//   GET /photos/<name>                                      the photo file itself
// Start it with: java -cp target/classes graphserver.GraphServer <folder> <port> [<page size>]
package graphserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GraphServer {

    private final File folder;
    private final int pageSize;
    private final HttpServer server;
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public GraphServer(File folder, int port, int pageSize) throws IOException {
        this.folder = folder;
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(workers);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GraphServer server = new GraphServer(new File(args[0]), Integer.parseInt(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 25);
        System.out.println("Graph server for " + args[0] + " at " + server.getUrl());
    }

    /** The address to give the app as its Graph address. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            File file = path.startsWith("/photos/") ? photoFile(path.substring(8)) : null;
            if (path.equals("/me/photos")) {
                sendPhotosPage(exchange, query);
            } else if (path.equals("/me/picture")) {
                List<String> all = names("uploaded");
                all.addAll(names("tagged"));
                send(exchange, 200, "application/json", ("{\"data\":{" + (all.isEmpty() ? ""
                        : "\"url\":" + quote(photoUrl(all.get(0)))) + "}}").getBytes("UTF-8"));
            } else if (file != null) {
                send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()),
                        Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "application/json",
                        "{\"error\":{\"message\":\"Unknown path\"}}".getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private void sendPhotosPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String type = query.containsKey("type") ? query.get("type") : "uploaded";
        int limit = Math.min(pageSize, query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : pageSize);
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        List<String> names = names(type);

        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = offset; i < Math.min(offset + limit, names.size()); i++) {
            String url = quote(photoUrl(names.get(i)));
            json.append(i > offset ? "," : "").append("{\"id\":").append(quote(names.get(i)))
                    .append(",\"picture\":").append(url)
                    .append(",\"images\":[{\"source\":").append(url).append("}]}");
        }
        json.append("]");
        if (offset + limit < names.size())
            json.append(",\"paging\":{\"next\":").append(quote(getUrl() + "me/photos?type=" + type
                    + "&limit=" + limit + "&offset=" + (offset + limit))).append("}");
        send(exchange, 200, "application/json", json.append("}").toString().getBytes("UTF-8"));
    }

    /** The photo files of one kind ("uploaded" or "tagged"), by name. */
    private List<String> names(String type) {
        String[] names = new File(folder, type).list();
        List<String> list = new ArrayList<>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
        list.sort(null);
        return list;
    }

    private File photoFile(String name) {
        for (String type : new String[]{"uploaded", "tagged"}) {
            File file = new File(new File(folder, type), name);
            if (!name.contains("/") && file.isFile())
                return file;
        }
        return null;
    }

    private String photoUrl(String name) throws UnsupportedEncodingException {
        return getUrl() + "photos/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
