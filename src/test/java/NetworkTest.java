/*
 * Exercises the game's network jobs against a GameServer that serves songs from stubs/songs and
 * records what it receives. The server and the game are started once and shared by all three
 * tests. Progress is tracked by polling the page number and NetTask's static resultCode. The tests
 * check the server's maps (best, names, userInfo) and the game's static song arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The network jobs through the game's screens, with the server stand-in on 127.0.0.1 (the JAD's Server-Host). */
public class NetworkTest {
    static GameServer server = new GameServer(new File("stubs/songs"));

    @BeforeClass
    public static void startServerAndPhone() throws Exception {
        server.start();
        Phone.startToMenu();
    }

    private static int songs() throws Exception {
        // The number of entries in the song list, including the download entry.
        return ((String[]) Phone.get("GameCanvas", "songNames")).length;
    }

    /**
     * Polls for up to 10 s until NetTask reports the given code. The parameter is final because
     * the anonymous Check reads it.
     */
    private static void resultCode(final int code) throws Exception {
        Phone.waitUntil("the server's answer", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Integer) Phone.get("NetTask", "resultCode")).intValue() == code;
            }
        });
    }

    /**
     * Moves down one step per pass, pressing DOWN only after the previous slide has stopped, until
     * the selection reaches index. It never moves up, so an index at or below the current
     * selection does nothing.
     */
    private static void moveTo(int index) throws Exception {
        while (((Integer) Phone.get("GameCanvas", "selection")).intValue() < index) {
            Phone.waitUntil("the slide", 3000, new Phone.Check() {
                public boolean ok() throws Exception {
                    return !((Boolean) Phone.get("GameCanvas", "sliding")).booleanValue();
                }
            });
            Phone.key(Phone.DOWN);
        }
    }

    @Test
    public void moreSongsAreDownloadedPlayedAndDeleted() throws Exception {
        Phone.openSongList(false);
        // Five entries, the last of them (index 4) being the download entry checked below.
        assertEquals(5, songs());
        moveTo(4);
        assertEquals("更多音乐下载", ((String[]) Phone.get("GameCanvas", "songNames"))[4]);
        Phone.key(Phone.FIRE);
        // Opening the download entry fetches the server's list into page 40, reusing songNames and
        // difficultyBytes for that list.
        Phone.waitForPage(40, 10000);
        assertEquals("网络新歌&从服务器下载的短曲&", ((String[]) Phone.get("GameCanvas", "songNames"))[0]);
        assertEquals(3, ((byte[]) Phone.get("GameCanvas", "difficultyBytes"))[0]);
        Phone.key(Phone.SOFT_RIGHT);
        // SOFT_RIGHT downloads the listed song, and result code 0 marks success before page 41
        // appears.
        resultCode(0);
        Phone.waitForPage(41, 3000);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(38, 3000);
        assertEquals(6, songs());
        // The downloaded song is inserted at index 4, before the download entry, so the list grows
        // to six.
        assertEquals("网络新歌&从服务器下载的短曲&", ((String[]) Phone.get("GameCanvas", "songNames"))[4]);
        // its difficulty is kept beside the built-in songs'
        assertEquals(3, ((byte[]) Phone.get("GameCanvas", "difficultyBytes"))[4]);
        moveTo(4);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(10, 3000);
        // Playing it loads the six-beat map the server sent.
        assertEquals(6, ((int[]) Phone.get(Phone.game(), "beatMap")).length);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(34, 3000);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(38, 3000);
        moveTo(4);
        // Key 51 on the selected song opens page 50, where SOFT_RIGHT deletes it, bringing the
        // list back to five.
        Phone.key(51);
        Phone.waitForPage(50, 3000);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(38, 3000);
        assertEquals(5, songs());
        // Two backs return to the menu, so the next test starts on page 7.
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(39, 3000);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(7, 3000);
    }

    @Test
    public void tournamentScoreIsUploadedAndANoBestIsRefused() throws Exception {
        // The same song is played and uploaded twice, and the round number doubles as the expected
        // result code. Round 0's score is kept; round 1's is refused because it is not a new best.
        for (int round = 0; round < 2; round++) {
            Phone.menu(1);
            Phone.key(Phone.FIRE);
            // page 47 fetches the user id, then the list
            Phone.waitForPage(38, 10000);
            Phone.key(Phone.FIRE);
            Phone.waitForPage(10, 3000);
            Phone.key(Phone.SOFT_RIGHT);
            Phone.waitForPage(34, 3000);
            Phone.key(Phone.SOFT_RIGHT);
            Phone.waitForPage(48, 3000);
            Phone.key(Phone.SOFT_RIGHT);
            // The upload is sent from page 48 with SOFT_RIGHT.
            resultCode(round);
            if (round == 0) {
                // kept: page 49 says so and goes back to the list
                Phone.waitForPage(38, 10000);
                Phone.key(Phone.SOFT_LEFT);
                Phone.waitForPage(7, 3000);
            } else {
                Phone.waitForPage(49, 3000);
                assertEquals("不是本月个人|最好成绩无法|进入排行榜", Phone.get("GameCanvas", "failureText"));
                Phone.key(Phone.SOFT_RIGHT);
                Phone.waitForPage(7, 3000);
            }
        }
        String id = (String) Phone.get("GameCanvas", "userId");
        assertTrue(id.startsWith("mdrid"));
        // The game's user id is a fixed prefix followed by the key the server stores scores under.
        // The score kept from round 0 is 0.
        assertEquals(Integer.valueOf(0), server.best.get(id.substring(5)).values().iterator().next());
        // The server also recorded the nickname that came with the upload.
        assertEquals("小明", server.names.get(id.substring(5)));
    }

    @Test
    public void personalDetailsReachTheServerDirectly() throws Exception {
        // useDirectHost is a public static on NetTask. It is set back to false at the end of the
        // test, so later network jobs use the default route.
        Phone.type("NetTask").getField("useDirectHost").setBoolean(null, true);
        Phone.menu(6);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(18, 3000);
        Phone.key(Phone.DOWN);
        // DOWN then FIRE on page 18 opens the settings form, and the short sleep gives the display
        // time to switch.
        Phone.key(Phone.FIRE);
        Thread.sleep(300);
        Form form = (Form) Phone.current();
        assertEquals("用户设置", form.getTitle());
        ((TextField) form.get(0)).setString("达人");
        ((TextField) form.get(3)).setString("上海");
        Command ok = (Command) Phone.get(form, "ok");
        // The form's private OK command is sent through the emulator's display access, just as a
        // press of that command would be.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok, (Displayable) form);
        Phone.waitUntil("the details at the server", 10000, new Phone.Check() {
            public boolean ok() {
                // userInfo is read while holding the server's lock.
                synchronized (server) {
                    return server.userInfo.size() > 0;
                }
            }
        });
        Map<String, String> details = server.userInfo.values().iterator().next();
        assertEquals("达人", details.get("cname"));
        assertEquals("上海", details.get("city"));
        // sex and old were not edited here, so they carry the values the form was pre-filled with.
        assertEquals("2", details.get("sex"));
        assertEquals("26", details.get("old"));
        Phone.waitUntil("the game canvas again", 3000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.current() == Phone.game();
            }
        });
        Phone.type("NetTask").getField("useDirectHost").setBoolean(null, false);
        // FIRE opened the form on its press and was released there: the canvas holds it until it is released again
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(7, 3000);
    }
}
