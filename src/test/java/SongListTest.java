import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SongListTest {
    @Test
    public void theListMovesAndSelects() throws Exception {
        Phone.startToMenu();
        Phone.openSongList(false);
        final Object game = Phone.game();
        assertEquals("奥运序曲", Phone.get("GameCanvas", "errorMessage"));
        Phone.key(Phone.DOWN);
        assertEquals(Integer.valueOf(1), Phone.get("GameCanvas", "selection"));
        assertEquals("圣火", Phone.get("GameCanvas", "errorMessage"));
        assertEquals("节奏明快", Phone.get("GameCanvas", "gameTitle"));
        Phone.waitUntil("the slide", 3000, new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) Phone.get("GameCanvas", "isLoading2")).booleanValue();
            }
        });
        Phone.key(Phone.FIRE);
        Phone.waitForPage(10, 3000);
        // the second song's beat list
        assertEquals(106, ((int[]) Phone.get(game, "beatMap")).length);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(34, 3000);
    }
}
