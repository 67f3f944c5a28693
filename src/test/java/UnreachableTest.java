/*
 * With nothing listening, drives the game into two network jobs from the main menu, the song list
 * entry four DOWN presses down and then menu item 1, each ending in the failure popup that right
 * soft closes back to page 7.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** No server: the song list download and 投名状's user id fail, show the failure popup, and right soft leaves it. */
public class UnreachableTest {
    /**
     * Polls NetTask.resultCode for up to ten seconds until it reads 1, which marks the failed job.
     */
    private static void failed() throws Exception {
        Phone.waitUntil("the failure", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Integer) Phone.get("NetTask", "resultCode")).intValue() == 1;
            }
        });
    }

    @Test
    public void networkJobsFailBackToTheMenu() throws Exception {
        Phone.startToMenu();
        Phone.openSongList(false);
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
            Thread.sleep(200);
        }
        Phone.key(Phone.FIRE);
        failed();
        assertEquals(42, Phone.page());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(7, 3000);
        Phone.menu(1);
        Phone.key(Phone.FIRE);
        failed();
        assertEquals(47, Phone.page());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForPage(7, 3000);
    }
}
