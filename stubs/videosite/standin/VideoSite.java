// Stand-in for the video site, which no run or test may reach: a small HTTP server on this machine
// that serves a folder of audio files as a playlist page, a watch page per file and the file's bytes.
// Start: java stubs/videosite/standin/VideoSite.java FOLDER [PORT]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Serves the sorted non-directory files of one folder from a local HTTP server: the playlist page
 * links each file by its hashed id, each watch page embeds a single itag 140 stream URL pointing
 * back to this server, and the stream path returns that file's bytes.
 */
public class VideoSite {
    private final File folder;
    private final HttpServer server;

    public VideoSite(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/playlist", this::playlist);
        server.createContext("/watch", this::watch);
        server.createContext("/stream/", this::stream);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A file's id: "v-" and its name's hash in hex; like the site's own ids, it may hold a '-'. */
    public static String id(File file) {
        return "v-" + Integer.toHexString(file.getName().hashCode());
    }

    private File[] files() {
        File[] files = folder.listFiles(file -> !file.isDirectory());
        Arrays.sort(files);
        return files;
    }

    private File find(String id) {
        for (File file : files())
            if (id(file).equals(id))
                return file;
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Any list id, or none, gets the same page listing the whole folder, unlike the real site,
     * where each playlist id gives its own list.
     */
    private void playlist(HttpExchange exchange) throws IOException {
        StringBuilder page = new StringBuilder("<html><body>");
        for (File file : files()) {
            String title = file.getName().replaceFirst("\\.[^.]*$", "");
            page.append("<ytm-playlist-video-renderer><a class=\"compact-media-item-image\" href=\"/watch?v=")
                    .append(id(file)).append("&amp;list=PL\"></a><h4 class=\"compact-media-item-headline\">")
                    .append(escape(title)).append("</h4></ytm-playlist-video-renderer>");
        }
        send(exchange, 200, page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void watch(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        File file = query == null ? null : find(query.replaceFirst("^.*\\bv=([^&]*).*$", "$1"));
        if (file == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String page = "<html><body><script>var ytInitialPlayerResponse = {\"streamingData\":{\"adaptiveFormats\":[{\"itag\":140,"
                + "\"url\":\"" + base() + "/stream/" + id(file) + "\",\"mimeType\":\"audio/mp4; codecs=\\\"mp4a.40.2\\\"\"}]}};</script></body></html>";
        send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    private void stream(HttpExchange exchange) throws IOException {
        File file = find(exchange.getRequestURI().getPath().substring("/stream/".length()));
        byte[] bytes = null;
        try {
            if (file != null)
                bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // e.g. a link whose file is gone: listed, but not served
        }
        send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        VideoSite site = new VideoSite(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + site.base() + "/playlist?list=PL");
    }
}
