/*
 * Tests of GameCanvas's note judging, reached through reflection on the game running in the
 * emulator. The first test rates a note placed at each edge of the judging windows. The second
 * places a note and a due beat, then runs one play update in a single event-thread step. It checks
 * that the key press on the frame that spawns a beat is still judged.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class JudgeTest {
    /**
     * The emulator is started once for the class, so both tests act on the same running game,
     * which sits on the main menu.
     */
    @BeforeClass
    public static void phone() throws Exception {
        Phone.startToMenu();
    }

    /** As the song list does before page 10. */
    private static Object newRound() throws Exception {
        // GameCanvas's static resetGame and updateActors run before the instance's resetRound,
        // following the same order the song list uses.
        Object game = Phone.game();
        Phone.call("GameCanvas", "resetGame");
        Phone.call("GameCanvas", "updateActors");
        Phone.invoke(game, "resetRound");
        return game;
    }

    @Test
    public void judgingWindowEdges() throws Exception {
        Object game = newRound();
        // windows around 259: perfect (254, 264), good (249, 269), bad (244, 274); 2 perfect, 1 good, -2 bad, 0 none
        int[][] cases = {{244, 0}, {245, -2}, {249, -2}, {250, 1}, {254, 1}, {255, 2}, {263, 2}, {264, 1}, {268, 1}, {269, -2}, {273, -2}, {274, 0}};
        // Slot 0 is made active and hittable again before each case, so no case depends on what
        // the previous judgement left behind.
        for (int i = 0; i < cases.length; i++) {
            ((boolean[]) Phone.get(game, "noteActive"))[0] = true;
            ((boolean[]) Phone.get(game, "noteHittable"))[0] = true;
            ((short[]) Phone.get(game, "noteY"))[0] = (short) cases[i][0];
            // The message carries the y value, so a failure names the case that broke.
            assertEquals("y " + cases[i][0], Integer.valueOf(cases[i][1]), Phone.invoke(game, "judgeNote", Integer.valueOf(0)));
        }
    }

    @Test
    public void aLaneKeyOnTheFrameANoteIsSpawnedIsJudged() throws Exception {
        final Object game = Phone.game();
        // The setup and the update run on the event thread between two frames, so the game loop
        // cannot advance after the fields are set and before updatePlay reads them.
        Phone.betweenFrames(new Phone.Check() {
            public boolean ok() throws Exception {
                newRound();
                // a note of lane 1 in its perfect window, and the next beat (time 0, lane 1) due on this frame
                ((boolean[]) Phone.get(game, "noteActive"))[1] = true;
                ((boolean[]) Phone.get(game, "noteHittable"))[1] = true;
                ((short[]) Phone.get(game, "noteY"))[1] = 259;
                Field beatMap = Phone.type("GameCanvas").getDeclaredField("beatMap");
                beatMap.setAccessible(true);
                // beatMap is a private instance field, so it is set through getDeclaredField and
                // setAccessible. This one-entry map holds only the beat due now.
                beatMap.set(game, new int[] {1});
                // songStart and keyPressedNow are public statics, hence setLong and setInt on a
                // null target.
                Phone.type("GameCanvas").getField("songStart").setLong(null, ((Long) Phone.get("GameCanvas", "frameTime")).longValue());
                Phone.type("GameCanvas").getField("keyPressedNow").setInt(null, 32);
                Phone.invoke(game, "updatePlay");
                return true;
            }
        });
        // The index moving to 1 shows the beat was spawned on this frame. The perfect count shows
        // the same frame's key was judged against the note already in its window.
        assertEquals(Short.valueOf((short) 1), Phone.get(game, "nextNoteIndex"));
        assertEquals("perfect", 1, ((int[]) Phone.get(game, "resultCounts"))[0]);
    }
}
