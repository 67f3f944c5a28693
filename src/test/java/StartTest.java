/*
 * Boots the game through the splash and its prompt to the main menu, then checks that sound is on
 * and that verifyKeyA and verifyKeyB both return false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughTheSplashAndPromptToTheMainMenu() throws Exception {
        Phone.startToMenu(true);
        assertEquals(Boolean.TRUE, Phone.get("GameCanvas", "soundOn"));
        assertFalse(((Boolean) Phone.call("GameCanvas", "verifyKeyA")).booleanValue());
        assertFalse(((Boolean) Phone.call("GameCanvas", "verifyKeyB")).booleanValue());
    }
}
