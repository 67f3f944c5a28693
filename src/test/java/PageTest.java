/*
 * Tests Page's byte-format parser, WapBrowser's layout, focus stepping and history, using pages
 * built with GameServer's encoders. Bytes are put into Page.pageByteCache under a URL, and then a
 * Page for that URL is constructed from them. Most tests use the classes loaded by the test
 * itself. The table test goes through the game's class loader via Phone, because that layout
 * consults the running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** Page's parser and WapBrowser's history, on pages built in the format the stand-in serves. */
public class PageTest {
    @BeforeClass
    public static void phone() throws Exception {
        // Only the emulator is started here, with no menu navigation.
        Phone.start(); // the device and its fonts
    }

    static Page parse(String url, byte[] data) {
        // The bytes are cached first so the constructor finds them under the URL. No browser is
        // passed.
        Page.pageByteCache.put(url, data, 1, 0);
        return new Page(url, null);
    }

    /**
     * One card with four compounds: plain text, a label followed by an input named nick, an
     * option, and a link whose address uses the nick variable.
     */
    static byte[] ranking() throws Exception {
        return GameServer.card("排行榜", "list", new byte[][] {
            GameServer.compound(GameServer.text("1. 小明  4800")),
            GameServer.compound(GameServer.text("昵称："), GameServer.input("nick", "达人", 8)),
            GameServer.compound(GameServer.option("显示历史成绩", "all.yes")),
            GameServer.compound(GameServer.link("搜索", "paihang_list.php?name={@nick}"))});
    }

    @Test
    public void parsesCardsAtomsAndVariables() throws Exception {
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        two.write(ranking());
        two.write(GameServer.card("第二页", "more", new byte[][] {GameServer.compound(GameServer.text("…"))}));
        // Two cards back to back: the first becomes the page itself, and the second can be reached
        // by its id through pagesById.
        Page page = parse("http://host/app/a.php", two.toByteArray());
        assertEquals("排行榜", page.title);
        assertEquals("list", page.cardId);
        assertEquals(4, page.compoundCount);
        assertEquals("第二页", ((Page) page.pagesById.get("more")).title);
        // Parsing the input has already stored its default text as the value of variable nick.
        assertEquals("达人", Page.getVariable("nick", null));
        int links = 0, inputs = 0, options = 0;
        for (int i = 0; i < page.atomNames.length; i++) {
            if (page.atomNames[i] != null) {
                // Each atom has six attribute ints. Bits 0xF00 of the sixth give its kind: 0 is a
                // link, 256 an input, and 512 an option when bit 0x4000 is also set.
                int kind = page.atomAttributes[i * 6 + 5] & 0xF00;
                links += kind == 0 ? 1 : 0;
                inputs += kind == 256 ? 1 : 0;
                options += kind == 512 && (page.atomAttributes[i * 6 + 5] & 0x4000) != 0 ? 1 : 0;
            }
        }
        // Only named atoms are counted, and exactly three of them exist: one link, one input and
        // one option.
        assertEquals(3, links + inputs + options);
        assertEquals(1, inputs);
        assertEquals(1, options);
        // 0xBD also starts a page
        byte[] other = ranking();
        other[0] = (byte) 0xBD;
        assertEquals("排行榜", parse("http://host/app/b.php", other).title);
    }

    @Test
    public void refusesAnythingButAPage() throws Exception {
        byte[] data = ranking();
        // Any first byte other than 0xDD or 0xBD makes the constructor throw
        // IllegalArgumentException.
        data[0] = 0x3C;
        try {
            parse("http://host/app/c.php", data);
            fail("a first byte other than 0xDD or 0xBD");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * A browser drawing onto an empty canvas is enough for layout and history.
     */
    static WapBrowser browser() {
        return new WapBrowser(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
    }

    /**
     * Returns the index of the first atom with the given text, and fails the test if there is
     * none.
     */
    static int atom(Page page, String content) {
        for (int i = 0; i < page.atomContents.length; i++) {
            if (content.equals(page.atomContents[i])) {
                return i;
            }
        }
        throw new AssertionError(content);
    }

    @Test
    public void layoutKeepsACompoundsFlagsAndCentresTheShorterAtomsOfALine() throws Exception {
        // a compound whose header field sets flag 1: it takes no height in the flow
        ByteArrayOutputStream floating = new ByteArrayOutputStream();
        floating.write(GameServer.compound(GameServer.text("浮动")));
        floating.write(new byte[] {10, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        byte[] header = floating.toByteArray();
        // The first byte of this compound is overwritten, while the appended bytes carry the
        // header field described above.
        header[0] = 0x40;
        Page page = parse("http://host/app/flags.php", GameServer.card("布局", "flags", new byte[][] {
            header,
            GameServer.compound(GameServer.text("下面")),
            GameServer.compound(GameServer.text("昵称："), GameServer.input("nick", "达人", 8))}));
        browser().showPage(page);
        // The atom below the floating compound starts at 10, so the floating compound added no
        // height above it.
        assertEquals(10, page.atomAttributes[atom(page, "下面") * 6 + 2]);
        int text = atom(page, "昵称：") * 6, input = atom(page, "达人") * 6;
        // Attribute 4 is height and attribute 2 is y. With an input 20 high and text 16 high, for
        // example, the text sits 2 lower than the input, half the difference.
        assertEquals((page.atomAttributes[input + 4] - page.atomAttributes[text + 4]) / 2, page.atomAttributes[text + 2] - page.atomAttributes[input + 2]);
    }

    @Test
    public void aTableWiderThanTheScreenWithAnEmptyLastColumnIsLaidOut() throws Exception {
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        table.write(new byte[] {(byte) 0x80, 2, 1}); // two columns, one row
        table.write(GameServer.compound(GameServer.text("本月达人榜的第一名是小明，他的成绩是四千八百分，第二名是玩家十二")));
        table.write(GameServer.compound());
        // a table's layout looks at the game's own check, so this page goes through the game's classes once it has started
        Phone.waitForPage(26, 30000);
        String url = "http://host/app/table.php";
        // The cache, the Page and the WapBrowser are all reached through the game's loader,
        // because its classes are not the same classes the test loads.
        Phone.invoke(Phone.get("Page", "pageByteCache"), "put", url, GameServer.card("表格", "table", new byte[][] {table.toByteArray()}), 1, 0);
        Object page = Phone.type("Page").getConstructor(String.class, Phone.type("WapBrowser")).newInstance(url, null);
        Object browser = Phone.type("WapBrowser").getConstructor(Canvas.class).newInstance(Phone.game());
        Phone.invoke(browser, "showPage", page);
        // Reaching currentPage shows that showPage finished laying the table out without throwing.
        assertEquals(page, Phone.get(browser, "currentPage"));
    }

    @Test
    public void aPageOfMoreThan128LinksIsShownAndStepped() throws Exception {
        // 130 links in a single compound, which is more than 128.
        byte[][] links = new byte[130][];
        for (int i = 0; i < links.length; i++) {
            links[i] = GameServer.link("第" + i + "名", "p" + i + ".php");
        }
        Page page = parse("http://host/app/links.php", GameServer.card("链接", "links", new byte[][] {GameServer.compound(links)}));
        WapBrowser browser = browser();
        browser.showPage(page);
        assertEquals(Integer.valueOf(130), Phone.get(browser.mainFrame, "sortedCount"));
        assertEquals(atom(page, "第0名"), page.highlightedAtom);
        // stepFocus(1) reports success and moves the highlight from the first link to the second.
        assertEquals(Boolean.TRUE, Phone.invoke(browser.mainFrame, "stepFocus", Integer.valueOf(1)));
        assertEquals(atom(page, "第1名"), page.highlightedAtom);
    }

    @Test
    public void historyKeepsTenPages() throws Exception {
        WapBrowser browser = browser();
        // Fifteen pages are shown in turn. The back chain keeps 10 of them, its head is p13 (the
        // one before the current p14), and the current entry is set.
        for (int i = 0; i < 15; i++) {
            browser.showPage(parse("http://host/app/p" + i + ".php", ranking()));
        }
        int depth = 0;
        for (ChainNode back = browser.backHistory; back != null; back = back.next) {
            depth++;
        }
        assertEquals(10, depth);
        assertEquals("http://host/app/p13.php", browser.backHistory.name);
        assertNotNull(browser.currentHistory);
    }
}
