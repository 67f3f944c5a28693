import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughTheSplashAndPromptToTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitForPage(26, 30000);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(53, 3000);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(7, 3000);
        assertEquals(Boolean.TRUE, Phone.get("GameCanvas", "soundOn"));
        assertFalse(((Boolean) Phone.call("GameCanvas", "verifyKeyA")).booleanValue());
        assertFalse(((Boolean) Phone.call("GameCanvas", "verifyKeyB")).booleanValue());
    }
}
