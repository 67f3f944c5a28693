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
        Phone.start(); // the device and its fonts
    }

    static Page parse(String url, byte[] data) {
        Page.pageByteCache.put(url, data, 1, 0);
        return new Page(url, null);
    }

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
        Page page = parse("http://host/app/a.php", two.toByteArray());
        assertEquals("排行榜", page.title);
        assertEquals("list", page.cardId);
        assertEquals(4, page.compoundCount);
        assertEquals("第二页", ((Page) page.pagesById.get("more")).title);
        assertEquals("达人", Page.getVariable("nick", null));
        int links = 0, inputs = 0, options = 0;
        for (int i = 0; i < page.atomNames.length; i++) {
            if (page.atomNames[i] != null) {
                int kind = page.atomAttributes[i * 6 + 5] & 0xF00;
                links += kind == 0 ? 1 : 0;
                inputs += kind == 256 ? 1 : 0;
                options += kind == 512 && (page.atomAttributes[i * 6 + 5] & 0x4000) != 0 ? 1 : 0;
            }
        }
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
        data[0] = 0x3C;
        try {
            parse("http://host/app/c.php", data);
            fail("a first byte other than 0xDD or 0xBD");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void historyKeepsTenPages() throws Exception {
        WapBrowser browser = new WapBrowser(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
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
