/*
 * Plays the first song in normal mode and presses a single key, timed for the last of its eight
 * notes. The results then show one perfect and seven missed notes, with no good or bad ratings.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayNormalTest {
    @Test
    public void aKeyInTheWindowCountsItsRatingAndUnpressedNotesAreMissed() throws Exception {
        Phone.startToMenu();
        Phone.openSongList(false);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(10, 3000);
        final Object game = Phone.game();
        // the first song's last note (its eighth beat) falls in lane 2, the third slot of that lane
        Phone.waitUntil("the last note", 20000, new Phone.Check() {
            public boolean ok() throws Exception {
                // The wait ends once all eight beats have been spawned and slot 17 has reached y
                // 256, which is inside the perfect window (254, 264) that JudgeTest covers.
                return ((Short) Phone.get(game, "nextNoteIndex")).shortValue() == 8 && ((short[]) Phone.get(game, "noteY"))[17] >= 256;
            }
        });
        // Key code 50 is pressed once, with no other presses during the song.
        Phone.key(50);
        Phone.waitForPage(34, 20000);
        int[] counts = (int[]) Phone.get(game, "resultCounts");
        assertEquals("perfect", 1, counts[0]);
        assertEquals("missed", 7, counts[3]);
        assertEquals(0, counts[1] + counts[2]);
    }
}
