/*
 * Tests of the main menu items that change music, volume and the help and about screens. The game
 * is started once, with music on. Each test moves the selection with Phone.menu, works through
 * that item's pages by key presses, and returns to page 7, so the next test begins at the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu items that come back to the menu; each test starts and ends on page 7. */
public class MenuItemsTest {
    @BeforeClass
    public static void startWithMusic() throws Exception {
        // Passing true answers the music prompt with SOFT_LEFT, so music is playing when the first
        // assertion checks for STARTED.
        Phone.startToMenu(true);
    }

    /**
     * The player is read again on each call because changing the volume replaces the object. The
     * volume test compares the old and new references.
     */
    private static Player music() throws Exception {
        return (Player) Phone.get(Phone.game(), "backgroundPlayer");
    }

    @Test
    public void item5TurnsTheMusicOffAndOn() throws Exception {
        assertEquals(Player.STARTED, music().getState());
        // The same FIRE press toggles the sound each time: first off, closing the player, then on,
        // starting a new one.
        Phone.menu(5);
        Phone.key(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get("GameCanvas", "soundOn"));
        assertEquals(Player.CLOSED, music().getState());
        Phone.key(Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.get("GameCanvas", "soundOn"));
        assertEquals(Player.STARTED, music().getState());
    }

    @Test
    public void item6SetsTheVolumeInStepsOfTen() throws Exception {
        Phone.menu(6);
        // Item 6 leads to page 18, and FIRE there opens the volume page, 45.
        Phone.key(Phone.FIRE);
        Phone.waitForPage(18, 3000);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(45, 3000);
        Player before = music();
        for (int i = 0; i < 6; i++) {
            Phone.key(Phone.RIGHT);
        }
        // Two LEFT presses take 100 down to 80, which shows each press changes the volume by 10.
        assertEquals(Integer.valueOf(100), Phone.get("GameCanvas", "volume"));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(Integer.valueOf(80), Phone.get("GameCanvas", "volume"));
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(18, 3000);
        // the music restarts at the new volume (MicroEmulator's MIDI volume control only takes the call)
        assertTrue(music() != before);
        assertEquals(Player.STARTED, music().getState());
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(7, 3000);
    }

    @Test
    public void items7And8ScrollTheHelpAndAboutText() throws Exception {
        Phone.menu(7);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(22, 3000);
        // creditsY falls over half a second with no key pressed, so the help text scrolls upward
        // by itself.
        int y = ((Integer) Phone.get("GameCanvas", "creditsY")).intValue();
        Thread.sleep(500);
        assertTrue(((Integer) Phone.get("GameCanvas", "creditsY")).intValue() < y);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(7, 3000);
        // Item 8 uses page 6 and returns to the menu with SOFT_LEFT, as item 7 does.
        Phone.menu(8);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(6, 3000);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(7, 3000);
    }
}
