import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** The song slots in RMS ("musicDJ" record 1, with the user id in its last 12 bytes) and the difficulties beside them. */
public class SongStoreTest {
    static GameServer server = new GameServer(new File("stubs/songs"));

    /** As a download does: the server's list, then the song saved with its difficulty from that list. */
    private static void save(int listIndex) throws Exception {
        // The difficulty saved with a song comes from the fetched list, so the list is fetched
        // before saveSong, and downloadIndex picks the entry in it.
        Phone.invoke(Phone.type("NetTask").getConstructor(int.class).newInstance(Integer.valueOf(1)), "fetchSongList");
        Phone.type("GameCanvas").getField("downloadIndex").setInt(null, listIndex);
        // List index 0 saves song 101, and any other index saves song 102.
        Phone.call("GameCanvas", "saveSong", server.song(listIndex == 0 ? "101" : "102"));
    }

    private static String[] titles() throws Exception {
        Phone.call("GameCanvas", "loadSongList");
        String[] items = (String[]) Phone.get("GameCanvas", "songNames");
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // An item may carry extra text after '&'; only the part before it is compared as the
            // title.
            titles[i] = items[i].indexOf('&') < 0 ? items[i] : items[i].substring(0, items[i].indexOf('&'));
        }
        return titles;
    }

    @Test
    public void slotsAreSavedListedDeletedAndReusedBesideTheUserId() throws Exception {
        server.start();
        Phone.startToMenu();
        Phone.call("NetTask", "fetchUserId");
        // A fresh server gives out mdrid0000001 as its first id.
        assertEquals("mdrid0000001", Phone.get("GameCanvas", "userId"));
        save(1);
        save(0);
        // The five built-in titles come first, the saved songs after them, and the download entry
        // is always last.
        assertArrayEquals(new String[] {"奥运序曲", "圣火", "五环旋律", "冠军进行曲", "奥运之夜", "网络新歌", "更多音乐下载"}, titles());
        assertArrayEquals(new byte[] {1, 2, 1, 2, 4, 3}, (byte[]) Phone.get("GameCanvas", "difficultyBytes"));
        // Index 4 is 奥运之夜, the first saved song; its title and its difficulty byte 4 go together.
        Phone.invoke(Phone.game(), "deleteSong", Integer.valueOf(4));
        assertArrayEquals(new String[] {"奥运序曲", "圣火", "五环旋律", "冠军进行曲", "网络新歌", "更多音乐下载"}, titles());
        assertArrayEquals(new byte[] {1, 2, 1, 2, 3}, (byte[]) Phone.get("GameCanvas", "difficultyBytes"));
        // the freed first slot is used again
        save(1);
        assertArrayEquals(new String[] {"奥运序曲", "圣火", "五环旋律", "冠军进行曲", "奥运之夜", "网络新歌", "更多音乐下载"}, titles());
        byte[] slots = (byte[]) Phone.get("GameCanvas", "recordHeader");
        // This is the value asserted once two songs are stored again.
        assertEquals(2, slots[0]);
        // as after a restart: the id comes from record 1 again, not from the server
        for (int i = slots.length - 12; i < slots.length; i++) {
            slots[i] = 0;
        }
        Phone.type("GameCanvas").getField("userId").set(null, null);
        Phone.call("NetTask", "fetchUserId");
        // The server's next id would be mdrid0000002, so mdrid0000001 shows the id was read back
        // from the record.
        assertEquals("mdrid0000001", Phone.get("GameCanvas", "userId"));
    }
}
