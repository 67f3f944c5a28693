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
    /** the pages asked for, in order: the port, a space, the page's URL */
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
            answer = framed(page(exchange.getLocalAddress().getPort(), new DataInputStream(new java.io.ByteArrayInputStream(body)).readUTF()));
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
                        out.write(framed(page(8421, new String(url, "UTF-8"))));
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

    /** Builds the page that the game's browser asks for: the banner page gg.php or the ranking paihang_list.php. */
    byte[] page(int port, String url) throws IOException {
        synchronized (this) {
            pagesAsked.add(port + " " + url);
        }
        String path = url.substring(url.indexOf('/', url.indexOf("://") + 3));
        Map<String, String> query = new HashMap<String, String>();
        if (path.indexOf('?') >= 0) {
            for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            path = path.substring(0, path.indexOf('?'));
        }
        if (path.endsWith("/gg.php")) {
            return card("活动", "gg", new byte[][] {
                compound(text("欢迎来到奥林匹克 音乐达人！")),
                compound(text("本月达人榜已经开放，上传你的最好成绩，冲击榜首吧。")),
                compound(link("查看达人榜", "paihang_list.php"))});
        }
        if (path.endsWith("/paihang_list.php")) {
            return ranking(query);
        }
        return card("页面不存在", "none", new byte[][] {compound(text(path))});
    }

    static final int PER_PAGE = 10;

    synchronized byte[] ranking(Map<String, String> query) throws IOException {
        String uid = query.containsKey("uid") ? query.get("uid") : "";
        if (uid.startsWith("mdr")) {
            uid = uid.substring(5);
        }
        String name = query.containsKey("name") ? query.get("name") : "";
        boolean all = "yes".equals(query.get("all"));
        int pageNo = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        List<String[]> rows = new ArrayList<String[]>();
        for (Map.Entry<String, Map<String, Integer>> user : best.entrySet()) {
            int score = -1;
            for (Map.Entry<String, Integer> m : user.getValue().entrySet()) {
                if ((all || m.getKey().equals(month)) && m.getValue().intValue() > score) {
                    score = m.getValue().intValue();
                }
            }
            String userName = names.get(user.getKey());
            if (score >= 0 && userName.indexOf(name) >= 0) {
                rows.add(new String[] {user.getKey(), userName, String.valueOf(score)});
            }
        }
        java.util.Collections.sort(rows, new java.util.Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return Integer.parseInt(b[2]) - Integer.parseInt(a[2]);
            }
        });
        List<byte[]> lines = new ArrayList<byte[]>();
        lines.add(compound(text((all ? "历史达人榜" : "本月达人榜") + (name.length() > 0 ? "  搜索：" + name : ""))));
        if (rows.isEmpty()) {
            lines.add(compound(text("暂无成绩")));
        }
        for (int i = (pageNo - 1) * PER_PAGE; i < rows.size() && i < pageNo * PER_PAGE; i++) {
            String[] row = rows.get(i);
            lines.add(compound(text((i + 1) + ". " + row[1] + "  " + row[2] + (row[0].equals(uid) ? "  ★我" : ""))));
        }
        String self = "paihang_list.php?uid=" + query.get("uid");
        if (rows.size() > pageNo * PER_PAGE) {
            lines.add(compound(link("下一页", self + "&page=" + (pageNo + 1) + "&name=" + name + (all ? "&all=yes" : ""))));
        }
        lines.add(compound(text("昵称："), input("nick", "", 8)));
        lines.add(compound(option("显示历史成绩", "all.yes")));
        lines.add(compound(link("搜索", self + "&name={@nick}&all={@all}")));
        return card("排行榜", "list" + pageNo, lines.toArray(new byte[0][]));
    }

    /* The page format that Page reads: a card is 0xDD, its title and id, header fields, compounds, blocks;
       a compound (flags 0) is a row of atoms; an atom is text, or with flag 0x80 also a name (the link's
       href, the input's variable, an option's "group.value") and with 0x40 an attribute short. */
    static byte[] card(String title, String id, byte[][] compounds) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xDD);
        utf(out, title);
        utf(out, id);
        out.write(0);
        out.write(compounds.length);
        for (byte[] c : compounds) {
            out.write(c);
        }
        out.write(0);
        return out.toByteArray();
    }

    static byte[] compound(byte[]... atoms) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(atoms.length >> 8);
        out.write(atoms.length);
        for (byte[] a : atoms) {
            out.write(a);
        }
        return out.toByteArray();
    }

    static byte[] text(String text) throws IOException {
        return atom(0x00, text, null, 0);
    }

    static byte[] link(String text, String href) throws IOException {
        return atom(0xC0, text, href, 0x000);
    }

    static byte[] input(String variable, String value, int size) throws IOException {
        return atom(0xC0, value, variable, 0x100 | size);
    }

    /** A checkbox: its variable (the part of the name before the dot) holds the value when it is ticked. */
    static byte[] option(String label, String name) throws IOException {
        return atom(0xC0, label, name, 0x4200);
    }

    static byte[] atom(int flags, String content, String name, int attribute) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(flags);
        utf(out, content);
        if (name != null) {
            utf(out, name);
            out.write(attribute >> 8);
            out.write(attribute);
        }
        return out.toByteArray();
    }

    static void utf(ByteArrayOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes("UTF-8");
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes);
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
