/*
 * Moves down the song list once and checks the title, the ticker text, and the beat map the second
 * song loads.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SongListTest {
    @Test
    public void theListMovesAndSelects() throws Exception {
        Phone.startToMenu();
        Phone.openSongList(false);
        final Object game = Phone.game();
        assertEquals("奥运序曲", Phone.get("GameCanvas", "selectedTitle"));
        Phone.key(Phone.DOWN);
        assertEquals(Integer.valueOf(1), Phone.get("GameCanvas", "selection"));
        assertEquals("圣火", Phone.get("GameCanvas", "selectedTitle"));
        assertEquals("节奏明快", Phone.get("GameCanvas", "tickerText"));
        // FIRE is pressed only after the slide to the second entry has stopped.
        Phone.waitUntil("the slide", 3000, new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) Phone.get("GameCanvas", "sliding")).booleanValue();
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
