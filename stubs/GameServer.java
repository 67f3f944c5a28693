/*
 * Stand-in for the game's server, for runs and tests on this machine: it is not the real server.
 * It listens on 127.0.0.1 on the ports the game uses (80, 8422 and the socket port 8421) and keeps
 * what it is told in memory. With the JAD's Server-Host setting at 127.0.0.1 the game reaches it,
 * directly or through the WAP gateway path.
 *   GET  /musicmaster/getid.php       a new user id, 12 bytes starting "mdr"
 *   GET  /musicmaster/liebiao.php     the songs it holds (stubs/songs/index.txt: "id difficulty" lines)
 *   GET  /musicmaster/music/ID.txt    a song, in the game's song format
 *   POST /musicmaster/jf.php          uid, fen, uname: keeps each user's best score of the month
 *   POST /musicmaster/userinfo.php    keeps the personal details
 *   POST /wml2xmb/servlet/Testsevlet  and the socket port: the WAP pages, built in the game's page format
 * Start: java stubs/GameServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer implements HttpHandler {
    private final File songs;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private ServerSocket socketPort;
    private int lastId;
    /** uid to month ("yyyy-MM") to best score */
    public final Map<String, Map<String, Integer>> best = new HashMap<String, Map<String, Integer>>();
    public final Map<String, String> names = new HashMap<String, String>();
    /** uid to the personal details as posted */
    public final Map<String, Map<String, String>> userInfo = new HashMap<String, Map<String, String>>();
    /** the page URLs asked for, in order */
    public final List<String> pagesAsked = new ArrayList<String>();

    public GameServer(File songs) {
        this.songs = songs;
    }

    public static void main(String[] args) throws Exception {
        new GameServer(new File(args.length > 0 ? args[0] : "stubs/songs")).start();
        System.out.println("game server stand-in on 127.0.0.1:80, 8422 and 8421");
    }

    public void start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        for (int port : new int[] {80, 8422}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(local, port), 16);
            server.createContext("/", this);
            server.start();
            servers.add(server);
        }
        socketPort = new ServerSocket(8421, 16, local);
        Thread accept = new Thread() {
            public void run() {
                while (!socketPort.isClosed()) {
                    try {
                        serveSocket(socketPort.accept());
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        socketPort.close();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer;
        String type = "text/plain; charset=UTF-8";
        if (path.equals("/musicmaster/getid.php")) {
            answer = utf8(newUserId());
        } else if (path.equals("/musicmaster/liebiao.php")) {
            answer = utf8(songList());
        } else if (path.startsWith("/musicmaster/music/") && path.endsWith(".txt")) {
            answer = song(path.substring("/musicmaster/music/".length(), path.length() - 4));
        } else if (path.equals("/musicmaster/jf.php")) {
            answer = utf8(score(form(body)));
        } else if (path.equals("/musicmaster/userinfo.php")) {
            Map<String, String> details = form(body);
            synchronized (this) {
                userInfo.put(details.get("uid"), details);
            }
            answer = utf8("mdruserinfook");
        } else if (path.equals("/wml2xmb/servlet/Testsevlet")) {
            answer = framed(page(new DataInputStream(new java.io.ByteArrayInputStream(body)).readUTF()));
            type = "application/octet-stream";
        } else {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private void serveSocket(final Socket socket) {
        Thread serve = new Thread() {
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    while (true) {
                        byte[] url = new byte[in.readInt()];
                        in.readFully(url);
                        out.write(framed(page(new String(url, "UTF-8"))));
                        out.flush();
                    }
                } catch (IOException e) {
                    // the game closed the connection
                }
            }
        };
        serve.setDaemon(true);
        serve.start();
    }

    synchronized String newUserId() {
        lastId++;
        String digits = "000000" + lastId;
        return "mdrid" + digits.substring(digits.length() - 7);
    }

    String songList() throws IOException {
        StringBuilder list = new StringBuilder();
        for (String line : new String(readAll(new FileInputStream(new File(songs, "index.txt"))), "UTF-8").split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 2) {
                continue;
            }
            byte[] data = song(fields[0]);
            String title = new DataInputStream(new java.io.ByteArrayInputStream(data, 2, data.length - 2)).readUTF();
            list.append(list.length() == 0 ? "" : "#").append(fields[0]).append('*').append(title).append('*').append(fields[1]);
        }
        return "mdrlb" + list + "\n";
    }

    byte[] song(String id) throws IOException {
        if (!id.matches("[0-9A-Za-z_]+")) {
            return null;
        }
        File file = new File(songs, id + ".txt");
        return file.isFile() ? readAll(new FileInputStream(file)) : null;
    }

    synchronized String score(Map<String, String> form) {
        String uid = form.get("uid");
        int fen = Integer.parseInt(form.get("fen"));
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        Map<String, Integer> months = best.get(uid);
        if (months == null) {
            months = new HashMap<String, Integer>();
            best.put(uid, months);
        }
        names.put(uid, form.get("uname"));
        Integer before = months.get(month);
        if (before != null && before.intValue() >= fen) {
            return "mdrufinputno";
        }
        months.put(month, Integer.valueOf(fen));
        return "mdrufinputok";
    }

    /** The answer to a page request: its length as an int, then the page. */
    static byte[] framed(byte[] page) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(page.length);
        data.write(page);
        return out.toByteArray();
    }

    byte[] page(String url) throws IOException {
        synchronized (this) {
            pagesAsked.add(url);
        }
        return new byte[] {(byte) 0xDD};
    }

    static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : new String(body, "ISO-8859-1").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static byte[] utf8(String s) throws IOException {
        return s.getBytes("UTF-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
