import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {
    @Test
    public void autoModeHitsEveryNoteAndReachesTheResults() throws Exception {
        Phone.startToMenu();
        Phone.openSongList(true);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(10, 3000);
        Phone.waitForPage(34, 40000);
        Object game = Phone.game();
        // the eight notes of the first song, each hit in its perfect window (10 points); five in a row start the combo
        assertArrayEquals(new int[] {8, 0, 0, 0, 4}, (int[]) Phone.get(game, "resultCounts"));
        // 88: ten for each of the eight perfects and two for each of the four counted in the last
        // slot.
        assertEquals(Integer.valueOf(8 * 10 + 4 * 2), Phone.get("GameCanvas", "score"));
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(38, 3000);
    }
}
