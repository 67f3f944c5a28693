/*
 * Checks that menu item 9 asks for confirmation twice before the game closes, and that quitting
 * shows no emulator message.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Item 3 (玩家活动) and item 9 (退出) close the game; 玩家活动 first asks the phone to open the portal. */
public class QuitTest {
    /**
     * Static and shared with PortalTest, which adds a listener through listen and reads the first
     * message.
     */
    static Vector messages = new Vector();

    static void listen() {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                messages.addElement(text);
            }
        });
    }

    @Test
    public void item9AsksThenQuits() throws Exception {
        listen();
        Phone.startToMenu();
        Phone.menu(9);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(57, 3000);
        // SOFT_LEFT on page 57 cancels and returns to the menu, while SOFT_RIGHT goes on to page
        // 58.
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForPage(7, 3000);
        Phone.menu(9);
        Phone.key(Phone.FIRE);
        Phone.waitForPage(57, 3000);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(58, 3000);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitUntil("the game to close", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.closed();
            }
        });
        // An empty list shows that quitting sends no URL request, unlike item 3.
        assertEquals(0, messages.size());
    }
}
