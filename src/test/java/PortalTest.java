/*
 * Checks that menu item 3 asks the device to open a URL and that the game then closes, by reading
 * the emulator's first message.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PortalTest {
    @Test
    public void item3OpensThePortalAddressAndCloses() throws Exception {
        // The listener must be added before the game starts, so the message is recorded when item
        // 3 sends it.
        QuitTest.listen();
        Phone.startToMenu();
        Phone.menu(3);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the game to close", 5000, new Phone.Check() {
            public boolean ok() {
                return Phone.closed();
            }
        });
        Thread.sleep(300);
        assertEquals("MIDlet requests that the device handle the following URL: "
                + "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel", QuitTest.messages.elementAt(0));
    }
}
