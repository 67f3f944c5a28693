/**
 * Tracks the state of four direction keys, fire and four game buttons from press and release
 * events. onKeyPressed sets a key's held flag and its bit in buttonMask and adds one to its press
 * count. For a direction it also clears the opposite direction's held flag and records
 * lastDirection. onKeyReleased clears the flag and the bit, and clears lastDirection only while it
 * still names the released direction. Counts grow until resetCounts or reset, and copyFrom takes a
 * full snapshot of another instance.
 */
public class InputState {

    // Direction offsets indexed by lastDirection (0=none,1=up,2=down,3=left,4=right)
    // Array of 10 entries: pairs of (dx, dy) for directions 0-4
    public static final byte[] directionOffsets = {0, 0, 0, -1, 0, 1, -1, 0, 1, 0};

    /**
     * Press counts are bytes, so the cast on increment wraps them: a count of 127 becomes -128 on
     * the next press.
     */
    public byte leftCount;
    public byte rightCount;
    public byte upCount;
    public byte downCount;
    public byte fireCount;
    /**
     * Held flags are true from a press until the matching release or reset.
     */
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean upHeld;
    public boolean downHeld;
    public boolean fireHeld;

    public byte gameACount;
    public byte gameBCount;
    public byte gameCCount;
    public byte gameDCount;
    public boolean gameAHeld;
    public boolean gameBHeld;
    public boolean gameCHeld;
    public boolean gameDHeld;

    /**
     * Bit per key: up 2, left 4, right 32, down 64, fire 256, game A to D 512, 1024, 2048 and
     * 4096; several bits can be set at once.
     */
    public int buttonMask;
    /**
     * Holds 0 to 4, so entries 2*lastDirection and 2*lastDirection+1 of directionOffsets give dx
     * and dy; left (3) reads entries 6 and 7, giving (-1, 0).
     */
    public byte lastDirection;
    /**
     * Last positive keyCode pressed, or 0 after any positive keyCode is released.
     */
    public int heldKeyCode;

    /**
     * Clears flags, mask, direction and counts, but heldKeyCode keeps its value.
     */
    public void reset() {
        gameDHeld = false;
        gameCHeld = false;
        gameBHeld = false;
        gameAHeld = false;
        fireHeld = false;
        downHeld = false;
        upHeld = false;
        rightHeld = false;
        leftHeld = false;
        lastDirection = 0;
        buttonMask = 0;
        resetCounts();
    }

    /**
     * Leaves held flags and buttonMask alone, so press counts can be cleared while keys stay down.
     */
    public void resetCounts() {
        gameDCount = 0;
        gameCCount = 0;
        gameBCount = 0;
        gameACount = 0;
        fireCount = 0;
        downCount = 0;
        upCount = 0;
        rightCount = 0;
        leftCount = 0;
    }

    /**
     * Copies every instance field, including heldKeyCode, which reset does not clear.
     */
    public void copyFrom(InputState other) {
        leftHeld = other.leftHeld;
        rightHeld = other.rightHeld;
        upHeld = other.upHeld;
        downHeld = other.downHeld;
        fireHeld = other.fireHeld;
        leftCount = other.leftCount;
        rightCount = other.rightCount;
        upCount = other.upCount;
        downCount = other.downCount;
        fireCount = other.fireCount;
        gameAHeld = other.gameAHeld;
        gameBHeld = other.gameBHeld;
        gameCHeld = other.gameCHeld;
        gameDHeld = other.gameDHeld;
        gameACount = other.gameACount;
        gameBCount = other.gameBCount;
        gameCCount = other.gameCCount;
        gameDCount = other.gameDCount;
        lastDirection = other.lastDirection;
        heldKeyCode = other.heldKeyCode;
        buttonMask = other.buttonMask;
    }

    // keyCode is a game action: 1=UP, 2=LEFT, 5=RIGHT, 6=DOWN, 8=FIRE, 9..12=GAME_A..GAME_D
    public void onKeyPressed(int gameAction, int keyCode) {
        // A keyCode of zero or below leaves heldKeyCode unchanged.
        if (keyCode > 0) {
            heldKeyCode = keyCode;
        }
        // A gameAction outside the listed cases changes nothing but heldKeyCode.
        switch (gameAction) {
            case 1:
                trace("Pressed.UP");
                upHeld = true;
                buttonMask |= 2;
                // Pressing a direction clears its opposite's held flag, so up and down are not
                // both held after this press.
                downHeld = false;
                // Counts one press per call, whatever the previous held state.
                upCount = (byte)(upCount + 1);
                // The most recent direction pressed wins, even if another direction is still held.
                lastDirection = 1;
                break;
            case 6:
                trace("Pressed.DOWN");
                downHeld = true;
                buttonMask |= 64;
                upHeld = false;
                downCount = (byte)(downCount + 1);
                lastDirection = 2;
                break;
            case 2:
                trace("Pressed.LEFT");
                leftHeld = true;
                buttonMask |= 4;
                rightHeld = false;
                leftCount = (byte)(leftCount + 1);
                lastDirection = 3;
                break;
            case 5:
                trace("Pressed.RIGHT");
                rightHeld = true;
                buttonMask |= 32;
                leftHeld = false;
                rightCount = (byte)(rightCount + 1);
                lastDirection = 4;
                break;
            // Fire and the game buttons do not touch lastDirection.
            case 8:
                trace("Pressed.FIRE");
                fireHeld = true;
                buttonMask |= 256;
                fireCount = (byte)(fireCount + 1);
                break;
            case 9:
                trace("Pressed.GAME_A");
                gameAHeld = true;
                buttonMask |= 512;
                gameACount = (byte)(gameACount + 1);
                break;
            case 10:
                trace("Pressed.GAME_B");
                gameBHeld = true;
                buttonMask |= 1024;
                gameBCount = (byte)(gameBCount + 1);
                break;
            case 11:
                trace("Pressed.GAME_C");
                gameCHeld = true;
                buttonMask |= 2048;
                gameCCount = (byte)(gameCCount + 1);
                break;
            case 12:
                trace("Pressed.GAME_D");
                gameDHeld = true;
                buttonMask |= 4096;
                gameDCount = (byte)(gameDCount + 1);
                break;
        }
    }

    public void onKeyReleased(int gameAction, int keyCode) {
        if (keyCode > 0) {
            // Clears on any positive keyCode, even one other than the stored heldKeyCode.
            heldKeyCode = 0;
        }
        switch (gameAction) {
            case 1:
                trace("Released.UP");
                upHeld = false;
                buttonMask &= ~2;
                // Only clears if no later direction replaced it: press left (3), press up (1),
                // release left, and lastDirection stays 1.
                if (lastDirection == 1) {
                    lastDirection = 0;
                }
                break;
            case 6:
                trace("Released.DOWN");
                downHeld = false;
                buttonMask &= ~64;
                if (lastDirection == 2) {
                    lastDirection = 0;
                }
                break;
            case 2:
                trace("Released.LEFT");
                leftHeld = false;
                buttonMask &= ~4;
                if (lastDirection == 3) {
                    lastDirection = 0;
                }
                break;
            case 5:
                trace("Released.RIGHT");
                rightHeld = false;
                buttonMask &= ~32;
                if (lastDirection == 4) {
                    lastDirection = 0;
                }
                break;
            case 8:
                trace("Released.FIRE");
                fireHeld = false;
                buttonMask &= ~256;
                break;
            case 9:
                trace("Released.GAME_A");
                gameAHeld = false;
                buttonMask &= ~512;
                break;
            case 10:
                trace("Released.GAME_B");
                gameBHeld = false;
                buttonMask &= ~1024;
                break;
            case 11:
                trace("Released.GAME_C");
                gameCHeld = false;
                buttonMask &= ~2048;
                break;
            case 12:
                trace("Released.GAME_D");
                gameDHeld = false;
                buttonMask &= ~4096;
                break;
        }
    }

    /**
     * Has an empty body, so the labels passed in by the key handlers have no effect.
     */
    public void trace(String msg) {
    }
}
