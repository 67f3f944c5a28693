/*
 * Seeds GameServer with twelve scores, opens the ranking from menu item 2 and drives the game's
 * browser through it by keys: focusing atoms, filling the nick input through a TextBox, ticking
 * the all option, and following the search, back and next-page links. Each visit is checked
 * against GameServer.pagesAsked, whose entries pair the serving port with the URL, so the test
 * also shows which transport HttpClient.serverMode selected. The static helpers read browser state
 * by reflection and are reused by WapReplyTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** 达人榜: the ranking in the game's own browser (MenuCanvas and WapBrowser), from the stand-in. */
public class WapTest {
    static GameServer server = new GameServer(new File("stubs/songs"));

    /**
     * The browser lives on the static WapBrowser.canvas, so each call reads it afresh instead of
     * caching it.
     */
    static Object browser() throws Exception {
        return Phone.get(Phone.get("WapBrowser", "canvas"), "browser");
    }

    static Object page() throws Exception {
        return Phone.get(browser(), "currentPage");
    }

    static String focused() throws Exception {
        Object page = page();
        // highlightedAtom indexes atomNames, whose entry is the focused atom's name: a link's
        // href, an input's variable or an option's group.value.
        short atom = ((Short) Phone.get(page, "highlightedAtom")).shortValue();
        return (String) ((Object[]) Phone.get(page, "atomNames"))[atom];
    }

    static void focus(String name) throws Exception {
        // Presses DOWN at most twenty times, stopping once the named atom has focus, then asserts
        // it so that a missing atom fails instead of looping on.
        for (int i = 0; i < 20 && !name.equals(focused()); i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(name, focused());
    }

    static void waitForPage(final String url) throws Exception {
        Phone.waitUntil(url, 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                // Before the browser is first opened WapBrowser.canvas is null, so the check
                // returns false instead of reading through it.
                Object page = Phone.get("WapBrowser", "canvas") == null ? null : page();
                return page != null && url.equals(Phone.get(page, "url")) && !((Boolean) Phone.get("WapBrowser", "paused")).booleanValue();
            }
        });
    }

    static Object variable(String name) throws Exception {
        return ((java.util.Hashtable) Phone.get("Page", "variables")).get(name);
    }

    @Test
    public void theRankingIsBrowsedSearchedAndLeft() throws Exception {
        // Twelve users with uids 0000051 to 0000062 and scores 700 to 8400; user 3 is named 小明
        // with 2100, so the search later has one match and the unfiltered list needs a second page
        // at ten rows per page.
        for (int i = 1; i <= 12; i++) {
            Map<String, String> form = new HashMap<String, String>();
            form.put("uid", "00000" + (50 + i));
            form.put("fen", String.valueOf(i * 700));
            form.put("uname", i == 3 ? "小明" : "玩家" + i);
            server.score(form);
        }
        server.start();
        Phone.startToMenu();
        Phone.menu(2);
        Phone.key(Phone.FIRE);
        String id = "http://203.0.113.10/app/paihang_list.php?uid=mdrid0000001";
        waitForPage(id);
        assertEquals("排行榜", Phone.get(page(), "title"));
        assertEquals("80 " + id, server.pagesAsked.get(0));
        // UP and DOWN move between the links, the input and the option
        String first = focused();
        Phone.key(Phone.DOWN);
        assertTrue(!first.equals(focused()));
        focus("nick");
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the text box", 3000, new Phone.Check() {
            public boolean ok() {
                return Phone.current() instanceof TextBox;
            }
        });
        TextBox box = (TextBox) Phone.current();
        box.setString("小明");
        Command submit = (Command) Phone.get(browser(), "submitCommand");
        // Fires the browser's submit command on the TextBox through MicroEmulator's display
        // access, as the soft key would, which stores the text in the nick variable checked below.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(submit, (Displayable) box);
        waitForPage(id);
        assertEquals("小明", variable("nick"));
        focus("all.yes");
        Phone.key(Phone.FIRE);
        assertEquals("yes", variable("all"));
        // the search link carries the variables; it goes to the direct servlet on 8422
        Phone.type("HttpClient").getField("serverMode").setInt(null, 2);
        focus("paihang_list.php?uid=mdrid0000001&name={@nick}&all={@all}");
        Phone.key(Phone.FIRE);
        waitForPage(id + "&name=小明&all=yes");
        assertEquals("8422 " + id + "&name=小明&all=yes", server.pagesAsked.get(1));
        // 返回 goes back through the history; the worker reads the new mode (the socket) from its next pass on
        Phone.type("HttpClient").getField("serverMode").setInt(null, 0);
        Phone.key(Phone.SOFT_RIGHT);
        waitForPage(id);
        assertEquals("80 " + id, server.pagesAsked.get(2));
        // The next-page link ends in an empty name because this return visit to the plain ranking
        // has no name parameter; it is shown only because twelve rows exceed ten per page.
        focus(id.substring(id.lastIndexOf('/') + 1) + "&page=2&name=");
        Phone.key(Phone.FIRE);
        waitForPage(id + "&page=2&name=");
        // Port 8421 shows that mode 0, set before going back, took effect for the request that
        // follows the back step.
        assertEquals("8421 " + id + "&page=2&name=", server.pagesAsked.get(3));
        // back to the game, which goes on on its main menu
        backToTheGame();
        assertEquals(7, Phone.page());
    }

    /** 菜单, then 游戏界面. */
    static void backToTheGame() throws Exception {
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SOFT_LEFT);
        // Leaving counts as done once the current displayable is the game canvas again, waiting at
        // most three seconds.
        Phone.waitUntil("the game canvas", 3000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.current() == Phone.game();
            }
        });
    }
}
