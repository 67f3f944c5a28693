import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JudgeTest {
    @Test
    public void judgingWindowEdges() throws Exception {
        Phone.startToMenu();
        Object game = Phone.game();
        Phone.call("GameCanvas", "resetGame2");
        Phone.call("GameCanvas", "updateActors");
        Phone.invoke(game, "resetRound");
        // windows around 259: perfect (254, 264), good (249, 269), bad (244, 274); 2 perfect, 1 good, -2 bad, 0 none
        int[][] cases = {{244, 0}, {245, -2}, {249, -2}, {250, 1}, {254, 1}, {255, 2}, {263, 2}, {264, 1}, {268, 1}, {269, -2}, {273, -2}, {274, 0}};
        for (int i = 0; i < cases.length; i++) {
            ((boolean[]) Phone.get(game, "noteActive"))[0] = true;
            ((boolean[]) Phone.get(game, "noteHit"))[0] = true;
            ((short[]) Phone.get(game, "noteLane"))[0] = (short) cases[i][0];
            assertEquals("y " + cases[i][0], Integer.valueOf(cases[i][1]), Phone.invoke(game, "judgeNote", Integer.valueOf(0)));
        }
    }
}
