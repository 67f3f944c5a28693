/*
 * Opens menu item 4 in the game's browser against three kinds of reply and checks what the browser
 * keeps. openBanner waits until the browser canvas is current, its page carries the banner URL and
 * the browser is not paused. backToTheGame leaves through the browser menu. The phone is started
 * once for the whole class, so each test must end back on the game canvas for the next one to find
 * the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** 活动 (menu item 4) in the game's browser, through the WAP gateway path: the replies that the browser takes and refuses. */
public class WapReplyTest {
    static final String BANNER = "http://203.0.113.10/app/gg.php";

    @BeforeClass
    public static void phone() throws Exception {
        Phone.startToMenu();
    }

    private static void openBanner() throws Exception {
        Phone.menu(4);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the banner page", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.current() == Phone.get("WapBrowser", "canvas") && Phone.get(WapTest.browser(), "currentPage") != null
                        && BANNER.equals(Phone.get(WapTest.page(), "url")) && !((Boolean) Phone.get("WapBrowser", "paused")).booleanValue();
            }
        });
    }

    private static void backToTheGame() throws Exception {
        WapTest.backToTheGame();
        // FIRE opened the browser on its press and was released there: the canvas holds it until it is released again
        Phone.key(Phone.FIRE);
    }

    @Test
    public void aPageWithoutAContentTypeIsShown() throws Exception {
        // Binds port 80 on the loopback interface, where the game's gateway requests go in these
        // tests; the handler sets no Content-Type header, so the reply carries none.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        gateway.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Consumes the request body the way GameServer reads it, as one length-prefixed
                // UTF string, then answers with the same framed card whatever URL was asked.
                new DataInputStream(exchange.getRequestBody()).readUTF();
                byte[] page = GameServer.framed(GameServer.card("活动", "gg", new byte[][] {GameServer.compound(GameServer.text("欢迎"))}));
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        gateway.start();
        try {
            openBanner();
            assertEquals("活动", Phone.get(WapTest.page(), "title"));
            backToTheGame();
        } finally {
            // Stopping in finally frees port 80 even when an assertion fails, so tests that start
            // GameServer later can bind it.
            gateway.stop(0);
        }
    }

    @Test
    public void aBannerThatCannotBeLoadedLeavesTheBrowserRunning() throws Exception {
        // No server is started here, so the banner request fails; the check waits for a browser
        // that is shown but has no current page.
        Phone.menu(4);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the failed load", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                Object browser = Phone.current() == Phone.get("WapBrowser", "canvas") ? WapTest.browser() : null;
                return browser != null && !((Boolean) Phone.get(browser, "hidden")).booleanValue() && Phone.get(browser, "currentPage") == null;
            }
        });
        // The half-second pause lets the failure play out before the browser canvas's thread is
        // checked to still be running.
        Thread.sleep(500);
        assertTrue(((Thread) Phone.get(Phone.get("WapBrowser", "canvas"), "thread")).isAlive());
        backToTheGame();
    }

    @Test
    public void aRefusedRequestKeepsThePageShownAndNotTheLastReply() throws Exception {
        GameServer server = new GameServer(new File("stubs/songs"));
        server.start();
        openBanner();
        // Stopping the server once the banner has loaded makes the next link request fail, so the
        // shown page must stay the banner and the link stay unresolved.
        server.stop();
        WapTest.focus("paihang_list.php");
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the link left unresolved", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.get(WapTest.browser(), "unresolvedHref") != null;
            }
        });
        assertEquals(BANNER, Phone.get(WapTest.page(), "url"));
        backToTheGame();
    }
}
