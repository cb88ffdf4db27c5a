package com.km.cutpaste;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the servers the app fetches from (Flickr's search, its images, the top backgrounds
 * list and images, the sticker index, categories and images), on this machine's loopback,
 * answering from a folder of images. The app reaches it through its server base address setting,
 * which puts each address's host and path under this server's address
 * (AppPreferences.getServerUrl), so the first part of a request's path names the host asked for:
 * - api.flickr.com/services/rest/?text=WORDS: the images anywhere in the folder whose file name
 *   holds every word, in the JSON of Flickr's photo search; a hit's id is its place in the sorted
 *   list of all the folder's images, its owner the name of its folder, its title its file name;
 * - farmN.staticflickr.com/SERVER/ID_SECRET_SIZE.jpg: that image's bytes;
 * - backgrounds.example/topbackgrounds/top_background.json: the top backgrounds list, from the
 *   folder's Forest, Nature, Tajmahal and Waterfall subfolders, in TopBackgroundJsonLoader's JSON
 *   with base addresses on this server;
 * - stickers.example/stickers/index.json: the sticker index (StickerListLoader's JSON), one
 *   category a subfolder of the folder's stickers subfolder, named after it, its icon its first
 *   image, its list at stickers/NAME/stickers.json, base addresses on this server;
 * - stickers/NAME/stickers.json: that category's list, its images;
 * - any other path: the bytes of the file at that path in the folder.
 */
public class ContentServer {
    private static final String[] CATEGORIES = {"Forest", "Nature", "Tajmahal", "Waterfall"};
    private static final String IMAGE = ".*\\.(jpe?g|png|gif|webp|bmp)";
    private final File folder;
    private HttpServer server;
    private String base;

    public ContentServer(File folder) {
        this.folder = folder;
    }

    /** Starts the server on a free loopback port and returns its base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api.flickr.com/services/rest")) {
                // Only the text parameter is read. Flickr's method, api_key, page and per_page are
                // ignored, so every call answers as one photo search with all hits on page 1.
                send(exchange, 200, "application/json", search(parameter(exchange, "text")).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/farm\\d+\\.staticflickr\\.com/.*")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                int id = Integer.parseInt(name.substring(0, name.indexOf('_')));
                // Only the id before the first underscore picks the file. The secret and size
                // suffix are ignored, so every size gets the full image bytes, unlike Flickr,
                // which scales the image to the suffix.
                sendFile(exchange, images().get(id - 1));
            } else if (path.equals("/backgrounds.example/topbackgrounds/top_background.json")) {
                send(exchange, 200, "application/json", topBackgrounds().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stickers.example/stickers/index.json")) {
                send(exchange, 200, "application/json", stickerIndex().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/stickers/[^/]+/stickers\\.json")) {
                String name = path.substring("/stickers/".length(), path.lastIndexOf('/'));
                send(exchange, 200, "application/json", stickerList(name).getBytes(StandardCharsets.UTF_8));
            } else {
                sendFile(exchange, new File(folder, path));
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String search(String text) throws JSONException {
        List<File> images = images();
        JSONArray photos = new JSONArray();
        for (int i = 0; i < images.size(); i++) {
            String title = images.get(i).getName().replaceFirst("\\.[^.]*$", "");
            boolean hit = true;
            for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                hit &= title.toLowerCase(Locale.ROOT).contains(word);
            }
            if (hit) {
                photos.put(new JSONObject().put("id", String.valueOf(i + 1))
                        .put("owner", images.get(i).getParentFile().getName())
                        .put("secret", "0").put("server", "1").put("farm", 1).put("title", title));
            }
        }
        // Flickr's pages and perpage fields are left out of this answer.
        return new JSONObject().put("photos", new JSONObject().put("page", 1).put("total", photos.length())
                .put("photo", photos)).put("stat", "ok").toString();
    }

    private String topBackgrounds() throws JSONException {
        JSONObject list = new JSONObject();
        for (String category : CATEGORIES) {
            String[] names = new File(folder, category).list();
            if (names == null) {
                continue;
            }
            List<String> sorted = new ArrayList<>();
            Collections.addAll(sorted, names);
            Collections.sort(sorted);
            list.put(category, new JSONArray().put(new JSONObject()
                    .put("baseUrl", base + "/" + category + "/").put("photos", new JSONArray(sorted))));
        }
        return list.toString();
    }

    private String stickerIndex() throws JSONException {
        JSONArray categories = new JSONArray();
        File[] children = new File(folder, "stickers").listFiles(File::isDirectory);
        List<File> sorted = new ArrayList<>();
        Collections.addAll(sorted, children == null ? new File[0] : children);
        Collections.sort(sorted);
        for (File category : sorted) {
            List<String> images = imageNames(category);
            categories.put(new JSONObject().put("name", category.getName())
                    .put("icon", images.isEmpty() ? "" : category.getName() + "/" + images.get(0))
                    .put("url", category.getName() + "/stickers.json"));
        }
        return new JSONObject().put("base", base + "/stickers/").put("categories", categories).toString();
    }

    private String stickerList(String name) throws JSONException {
        JSONArray stickers = new JSONArray();
        for (String image : imageNames(new File(folder, "stickers/" + name))) {
            stickers.put(new JSONObject().put("url", image));
        }
        return new JSONObject().put("base", base + "/stickers/" + name + "/").put("stickers", stickers).toString();
    }

    /** The names of the images right in the folder, sorted. */
    private static List<String> imageNames(File folder) {
        List<String> names = new ArrayList<>();
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isFile() && child.getName().toLowerCase(Locale.ROOT).matches(IMAGE)) {
                names.add(child.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Every image in the folder and its subfolders, sorted by path. */
    private List<File> images() {
        List<File> images = new ArrayList<>();
        collect(folder, images);
        Collections.sort(images);
        return images;
    }

    private static void collect(File folder, List<File> images) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, images);
            } else if (child.getName().toLowerCase(Locale.ROOT).matches(IMAGE)) {
                images.add(child);
            }
        }
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", ("no file " + file.getName()).getBytes(StandardCharsets.UTF_8));
        } else {
            String name = file.getName().toLowerCase(Locale.ROOT);
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
