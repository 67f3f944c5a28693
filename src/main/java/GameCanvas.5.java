import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public int[] stateValues;
    public static final String[] textTable;
    public static boolean useSystemFont;
    public static byte[][] byteTables;
    public static int[] intTable;
    public static final String[] stringTable;
    public static TileSheet[] tileSheets;
    public static int[] auxTable;
    public static int tickCount;
    public static int frameCount;
    public static int stageIndex;
    public static int levelIndex;
    public static int scoreValue;
    public static int timerValue;
    public static int lifeCount;
    public static int bonusCount;
    public static int itemCount;
    public static int enemyCount;
    public static int posX;
    public static int posY;
    public static int speedValue;
    public static int delayValue;
    public static int modeValue;
    public static int optionValue;
    public static GameThread gameThread;
    public static SpriteSheet spriteSheet;
    public int currentMode;
    public int nextMode;
    public int subState;
    public static int scoreHundreds;
    public static int screenState;
    public static int previousScreenState;
    public static Graphics graphics;
    public boolean exitRequested;
    public static Image menuItemImage;
    public int listY;
    public int listX;
    public int listStart;
    public int listRemaining;
    public int listOffset;
    public int rowHeight;
    public int[] forwardSteps;
    public int[] backwardSteps;
    public int[] activeSteps;
    public int stepIndex;
    public int[] animFrames;
    public int animFrameIndex;
    public static String scrollText;
    public static int scrollX;
    public static int scrollY;
    public static int scrollTextWidth;
    public static int scrollRight;
    public static int scrollLeft;
    public static int tickerX;
    public static int tickerY;
    public static int tickerTextWidth;
    public static int tickerRight;
    public static int tickerLeft;
    public Image[] leftBoxImages;
    public static Image[] logoImages;
    public Image[] backgroundImages;
    public Image[] pointImages;
    public Image[] transitionImages;
    public Image[] menuImages;
    public Image[] titleImages;
    public Image[] panelImages;
    public Image[] iconImages;
    public static Image[] gpImages;
    public Image anyKeyImage;
    public static Image backImage;
    public static Image selectImage;
    public static Image quitImage;
    public Image logoImage;
    public Image titleImage;
    public static boolean showBackground;
    public int menuAnimStep;
    public int[] menuAnimFrames;
    public boolean menuAnimDone;
    public static int menuDirection;
    public int[] statRowsY;
    public static int creditsY;
    public static int creditsSpeed;
    public static int creditsEndY;
    public static TileSheet currentSheet;
    public static int textResumeIndex;
    public static int fontPalette;
    public static int textWidth;
    public static int glyphCount;
    public static final Font primaryFont;
    public static final Font secondaryFont;
    public static Font currentFont;
    public static short[] glyphList;
    public static boolean[] forceDrawGlyph;
    public static int[] menuItemImageIds;
    public static String[] menuDescriptions;
    public static int selectedIndex;
    public static int previousIndex;
    public static boolean soundEnabled;
    public static boolean transitionActive;
    public static int transitionStep;
    public static boolean movingForward;
    public static boolean gameStarting;
    public static boolean gameReset;
    public static int lastMenuAction;
    private static int[] keyQueue;
    private static int queueTail;
    private static int queueHead;
    public static String[] listLines;
    public static String tickerText;
    private short totalCount;
    public boolean resumeAvailable;
    public int[] statCounts;

    public void drawTransition() {
        listY = 10;
        listX = 240 - transitionImages[2].getWidth();
        rowHeight = transitionImages[2].getHeight() + 4;
        listStart = previousIndex - 4;
        listRemaining = listLines.length - listStart;
        if (listStart < 0) {
            listRemaining = listLines.length;
        }
        listOffset = 0;
        switch (transitionStep) {
            case 0:
                drawList();
                graphics.drawImage(transitionImages[0], 240 - transitionImages[0].getWidth(), (320 - transitionImages[0].getHeight()) / 2, 0);
                graphics.drawImage(transitionImages[3], 30, (320 - transitionImages[3].getHeight()) / 2, 0);
                break;
            case 1:
                drawList();
                graphics.drawImage(transitionImages[0], 240 - transitionImages[0].getWidth(), (320 - transitionImages[0].getHeight()) / 2, 0);
                break;
            case 2:
                if (movingForward) {
                    listY -= (transitionImages[2].getHeight() + 4) / 2;
                } else {
                    listY += (transitionImages[2].getHeight() + 4) / 2;
                }
                drawList();
                graphics.drawImage(transitionImages[0], 240 - transitionImages[0].getWidth(), (320 - transitionImages[0].getHeight()) / 2, 0);
                break;
            case 3:
                if (movingForward) {
                    listY = 10 - (transitionImages[2].getHeight() + 4);
                } else {
                    listY = 10 + (transitionImages[2].getHeight() + 4);
                }
                drawList();
                graphics.drawImage(transitionImages[0], 240 - transitionImages[0].getWidth(), (320 - transitionImages[0].getHeight()) / 2, 0);
                break;
            case 4:
                if (movingForward) {
                    listY = 10 - (transitionImages[2].getHeight() + 4);
                } else {
                    listY = 10 + (transitionImages[2].getHeight() + 4);
                }
                drawList();
                graphics.drawImage(transitionImages[0], 240 - transitionImages[0].getWidth(), (320 - transitionImages[0].getHeight()) / 2, 0);
                graphics.drawImage(transitionImages[3], 30, (320 - transitionImages[3].getHeight()) / 2, 0);
                break;
            case 5:
                if (movingForward) {
                    listY = 10 - (transitionImages[2].getHeight() + 4);
                } else {
                    listY = 10 + (transitionImages[2].getHeight() + 4);
                }
                drawList();
                graphics.drawImage(transitionImages[0], 240 - transitionImages[0].getWidth(), (320 - transitionImages[0].getHeight()) / 2, 0);
                graphics.drawImage(transitionImages[1], 20, (320 - transitionImages[1].getHeight()) / 2, 0);
                break;
            default:
                break;
        }
        transitionStep++;
        if (transitionStep >= 5) {
            transitionActive = false;
        }
    }

    public void drawSpriteFrame() {
        spriteSheet.drawFrame(0, animFrames[animFrameIndex], 180, 165, false, false);
        animFrameIndex++;
        if (animFrameIndex >= animFrames.length) {
            animFrameIndex = 0;
        }
    }

    public static void showScrollText(final String text, final int xEnd, final int xStart, final int yPos) {
        scrollRight = xEnd;
        scrollLeft = xStart;
        scrollY = yPos;
        scrollText = text;
        graphics.setFont(Font.getFont(64, 3, 8));
        scrollTextWidth = graphics.getFont().stringWidth(text);
        scrollX = xEnd;
    }

    public void drawScrollText() {
        graphics.setClip(scrollLeft, scrollY, scrollRight - scrollLeft, 20);
        if (screenState == 38) {
            graphics.setColor(16737677);
        }
        else {
            graphics.setColor(16777215);
        }
        graphics.setFont(Font.getFont(64, 3, 8));
        graphics.drawString(scrollText, scrollX, scrollY, 0);
        scrollX -= 4;
        // wrap around once the text has scrolled fully past the left edge
        if (scrollX < scrollLeft - scrollTextWidth) {
            scrollX = scrollRight;
        }
    }

    public static void setupTicker() {
        if (tickerText.equals("")) {
            return;
        }
        tickerRight = 230;
        tickerLeft = 44;
        tickerY = 10;
        graphics.setFont(Font.getFont(64, 3, 8));
        tickerTextWidth = graphics.getFont().stringWidth(tickerText);
        tickerX = tickerRight;
    }

    public void drawTicker() {
        if (tickerText.equals("")) {
            return;
        }
        graphics.setClip(tickerLeft, tickerY, tickerRight - tickerLeft, 20);
        graphics.setColor(16777215);
        graphics.drawString(tickerText, tickerX, tickerY, 0);
        tickerX -= 4;
        if (tickerX < tickerLeft - tickerTextWidth) {
            tickerX = tickerRight;
        }
    }

    public void loadLogoImages() {
        if (logoImage == null) {
            try {
                logoImage = Image.createImage("/logo.png");
            }
            catch (IOException ex) {}
            for (int i = 0; i < logoImages.length; ++i) {
                try {
                    final String name = "/" + (i + 14) + ".png";
                    logoImages[i] = Image.createImage(name);
                }
                catch (IOException ex2) {}
            }
        }
    }

    public void loadAllImages() {
        try {
            anyKeyImage = Image.createImage("/anykey.png");
            backImage = Image.createImage("/back.png");
            selectImage = Image.createImage("/select.png");
            quitImage = Image.createImage("/quit.png");
            for (int i = 1; i < 4; ++i) {
                final String name = "/leftbox" + i + ".png";
                leftBoxImages[i - 1] = Image.createImage(name);
            }
            pointImages[0] = Image.createImage("/point_red.png");
            pointImages[1] = Image.createImage("/point_green.png");
            pointImages[2] = Image.createImage("/point_blue.png");
            titleImage = Image.createImage("/title.png");
            for (int l = 0; l < transitionImages.length; ++l) {
                try {
                    final String name2 = "/" + l + ".png";
                    transitionImages[l] = Image.createImage(name2);
                }
                catch (IOException ex) {}
            }
            for (int index = 0; index < menuImages.length; ++index) {
                try {
                    final String name3 = "/menu_" + (index + 1) + ".png";
                    menuImages[index] = Image.createImage(name3);
                }
                catch (IOException ex2) {}
            }
            menuItemImage = Image.createImage("/99.png");
            for (int n5 = 0; n5 < titleImages.length; ++n5) {
                try {
                    final String name4 = "/title_" + (n5 + 1) + ".png";
                    titleImages[n5] = Image.createImage(name4);
                }
                catch (IOException ex3) {}
            }
            for (int n6 = 0; n6 < panelImages.length; ++n6) {
                try {
                    final String name5 = "/" + (n6 + 29) + ".png";
                    panelImages[n6] = Image.createImage(name5);
                }
                catch (IOException ex4) {}
            }
            for (int n7 = 0; n7 < iconImages.length; ++n7) {
                try {
                    final String name6 = "/" + (n7 + 36) + ".png";
                    iconImages[n7] = Image.createImage(name6);
                }
                catch (IOException ex5) {}
            }
            for (int n8 = 0; n8 < backgroundImages.length; ++n8) {
                try {
                    final String name7 = "/00" + (n8 + 1) + ".png";
                    backgroundImages[n8] = Image.createImage(name7);
                }
                catch (Exception ex6) {}
            }
            for (int n9 = 0; n9 < gpImages.length; ++n9) {
                final String name8 = "/gp_" + (n9 + 1) + ".png";
                gpImages[n9] = Image.createImage(name8);
            }
        }
        catch (IOException ex7) {}
    }

    public void drawBackground() {
        if (screenState == 0) {
            return;
        }
        if (screenState == 51) {
            return;
        }
        if (screenState == 54) {
            return;
        }
        if (screenState == 10) {
            graphics.setClip(122, 0, 118, 320);
        }
        if (screenState == 10) {
            if (showBackground) {
                graphics.drawImage(backgroundImages[2], 0, 0, 0);
            }
        }
        else {
            graphics.drawImage(backgroundImages[2], 0, 0, 0);
        }
    }

    public void drawTitle() {
        graphics.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 8, 0);
    }

    public void drawMenuBanner() {
        this.drawMenuAnim();
        graphics.drawImage(menuImages[3], (240 - menuImages[3].getWidth()) / 2, 185, 0);
        graphics.drawRegion(menuImages[3], 0, 0, menuImages[3].getWidth(), menuImages[3].getHeight(), 3, (240 - menuImages[3].getWidth()) / 2, 290, 0);
    }

    public void drawMenuAnim() {
        if (!menuAnimDone) {
            this.drawMenuBoxes();
            if (menuAnimStep != 2 && menuAnimStep != 3) {
                graphics.drawImage(menuImages[menuAnimFrames[menuAnimStep]], (240 - menuImages[menuAnimFrames[menuAnimStep]].getWidth()) / 2, 240 - menuImages[menuAnimFrames[menuAnimStep]].getHeight() / 2, 0);
            }
            if (++menuAnimStep >= menuAnimFrames.length) {
                menuAnimStep = 0;
                menuAnimDone = true;
            }
        }
        else {
            this.drawMenuBoxes();
        }
    }

    public void drawMenuBoxes() {
        int height = menuImages[0].getHeight();
        int yPos = 240 - height;
        graphics.setClip(0, yPos - menuImages[1].getHeight() / 2, 240, height * 2 + menuImages[1].getHeight());
        if (menuAnimStep == 2) {
            if (menuDirection == 1) {
                yPos += menuImages[0].getHeight() / 2;
            }
            else {
                yPos -= menuImages[0].getHeight() / 2;
            }
        }
        for (int i = 0; i < 3; ++i) {
            graphics.drawImage(menuImages[1], (240 - menuImages[1].getWidth()) / 2, yPos - menuImages[1].getHeight() / 2, 0);
            yPos += height;
        }
        if (menuAnimDone) {
            graphics.drawImage(menuImages[0], (240 - menuImages[0].getWidth()) / 2, 240 - menuImages[0].getHeight() / 2, 0);
            if (selectedIndex == 5) {
                if (soundEnabled) {
                    graphics.drawImage(menuImages[menuItemImageIds[selectedIndex]], (240 - menuImages[menuItemImageIds[selectedIndex]].getWidth()) / 2, 240 - menuImages[menuItemImageIds[selectedIndex]].getHeight() / 2, 0);
                }
                else {
                    graphics.drawImage(menuImages[14], (240 - menuImages[14].getWidth()) / 2, 240 - menuImages[14].getHeight() / 2, 0);
                }
            }
            else if (selectedIndex == 3) {
                graphics.drawImage(menuItemImage, (240 - menuItemImage.getWidth()) / 2, 240 - menuItemImage.getHeight() / 2, 0);
            }
            else {
                graphics.drawImage(menuImages[menuItemImageIds[selectedIndex]], (240 - menuImages[menuItemImageIds[selectedIndex]].getWidth()) / 2, 240 - menuImages[menuItemImageIds[selectedIndex]].getHeight() / 2, 0);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public void handleMenuNav(final int n) {
        if (menuAnimDone) {
            if (isKeyPressed(2)) {
                menuDirection = 1;
                menuAnimDone = false;
                if (++selectedIndex >= n) {
                    selectedIndex = 0;
                }
                showScrollText(menuDescriptions[selectedIndex], 190, 4, 296);
            }
            else if (isKeyPressed(1)) {
                menuDirection = 2;
                menuAnimDone = false;
                if (--selectedIndex < 0) {
                    selectedIndex = n - 1;
                }
                showScrollText(menuDescriptions[selectedIndex], 190, 4, 296);
            }
        }
    }

    public void drawStats() {
        for (int i = 0; i < statRowsY.length; ++i) {
            spriteSheet.drawFrame(0, 53, 120, statRowsY[i], false, false);
        }
        spriteSheet.drawFrame(0, 54, 76, 86, false, false);
        int percentage = 0;
        if (totalCount > 0) {
            percentage = (statCounts[0] + statCounts[1] + statCounts[2]) * 100 / totalCount;
        }
        drawNumber(String.valueOf(percentage), 165, 78);
        spriteSheet.drawFrame(0, 68, 165, 78, false, false);
        spriteSheet.drawFrame(0, 41, 79, 123, false, false);
        drawNumber(String.valueOf(statCounts[0]), 175, 114);
        spriteSheet.drawFrame(0, 9, 68, 147, false, false);
        drawNumber(String.valueOf(statCounts[1]), 175, 137);
        spriteSheet.drawFrame(0, 11, 68, 170, false, false);
        drawNumber(String.valueOf(statCounts[2]), 175, 161);
        spriteSheet.drawFrame(0, 13, 69, 193, false, false);
        drawNumber(String.valueOf(statCounts[3]), 175, 184);
        spriteSheet.drawFrame(0, 55, 76, 230, false, false);
        drawNumber(String.valueOf(new StringBuffer().append(scoreHundreds).append("00").toString()), 175, 221);
    }

    public void resetCredits() {
        creditsY = 205;
        creditsEndY = 205;
    }

    public void drawCredit(final String s) {
        useSystemFont = true;
        final int startY = creditsY;
        drawWrappedText(s, 0, 120, startY, 1, 2, 80, true, 0, 1, false);
        creditsY -= creditsSpeed;
        if (creditsEndY <= 65) {
            creditsY = 205;
            creditsEndY = 205;
        }
        useSystemFont = false;
    }

    public static boolean drawWrappedText(final String s, int start, final int x, int y, final int anchor, final int mode, final int maxChars, final boolean splitOnBar, final int palette, final int frame, final boolean altFont) {
        fontPalette = palette;
        if (useSystemFont) {
            graphics.setColor(16777215);
            if (altFont) {
                currentFont = secondaryFont;
            }
            else {
                currentFont = primaryFont;
            }
            graphics.setFont(currentFont);
        }
        else {
            if (altFont) {
                currentSheet = tileSheets[0];
            }
            else {
                currentSheet = tileSheets[1];
            }
            glyphCount = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.:\"#@?!+-=*/%^[()~]".length();
            currentSheet.setFrame(frame);
        }
        int end = start;
        final int length = s.length();
        int lines = 1;
        for (int j = 0; j < length && splitOnBar; ++j) {
            if (s.charAt(j) == '|') {
                ++lines;
            }
        }
        for (; lines > 0; --lines) {
            if (splitOnBar) {
                while (end < length && s.charAt(end) != '|') {
                    ++end;
                }
            }
            else {
                end += maxChars;
                if (end < length) {
                    // break the line at the last space before the limit
                    while (end > start && s.charAt(end) != ' ') {
                        --end;
                    }
                    if (end > start) {
                        ++end;
                    }
                }
                else {
                    end = length;
                }
            }
            if (y > 205) {
                return false;
            }
            if (y > 65) {
                drawText(s, start, end, x, y, anchor);
            }
            if (end == length) {
                creditsEndY = y;
                textResumeIndex = -1;
                return y < 0;
            }
            y += 21;
            if (splitOnBar) {
                ++end;
            }
            start = end;
        }
        creditsEndY = y;
        textResumeIndex = start;
        return y < 0;
    }

    public static void drawText(final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = n3;
        int glyph = 0;
        int n7 = 0;
        for (int i = n; i < n2; ++i) {
            try {
                forceDrawGlyph[i] = false;
                final char char1 = s.charAt(i);
                if (!useSystemFont) {
                    if (char1 >= 'a' && char1 <= 'z') {
                        glyph = char1 - 'a' + 0;
                    }
                    else if (char1 >= 'A' && char1 <= 'Z') {
                        glyph = char1 - 'A' + 26;
                    }
                    else if (char1 >= '0' && char1 <= '9') {
                        glyph = char1 - '0' + 52;
                    }
                    else {
                        glyph = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.:\"#@?!+-=*/%^[()~]".indexOf(char1);
                    }
                    // glyph 0 is a real letter; unknown characters also map to 0 but are not drawn
                    if (glyph == 0) {
                        forceDrawGlyph[i] = true;
                    }
                    else if (glyph < 0) {
                        glyph = 0;
                    }
                    glyphList[i - n] = (short)(glyph + fontPalette * glyphCount);
                }
                if (glyph >= 0 && n5 != 4) {
                    if (useSystemFont) {
                        n7 += currentFont.charWidth(char1);
                    }
                    else {
                        n7 += currentSheet.frameIndex[(glyph + fontPalette * glyphCount) * 2];
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        textWidth = n7;
        if (n5 == 8) {
            n6 = n3 - n7;
        }
        else if (n5 == 1) {
            n6 = n3 - n7 / 2;
        }
        if (useSystemFont) {
            graphics.setFont(currentFont);
            graphics.drawString(s.substring(n, n2), n6, n4, 4 | 16);
        }
        else {
            for (int j = n; j < n2; ++j) {
                final short n9 = glyphList[j - n];
                if (n9 % glyphCount != 0 || forceDrawGlyph[j]) {
                    currentSheet.drawFrame(graphics, n9, n6, n4, 0, 36);
                }
                if (n9 >= 0) {
                    n6 += currentSheet.frameIndex[n9 << 1];
                }
            }
        }
    }

    public void drawDefault() {
    }

    public static void drawSoftButtons(final int left, final int right) {
        graphics.setClip(0, 0, 240, 320);
        if (left != -1) {
            graphics.drawImage(backImage, 2, 320 - backImage.getHeight() - 2, 0);
        }
        if (right != -1) {
            if (right == 1) {
                graphics.drawImage(quitImage, 238, 320 - quitImage.getHeight() - 2, 16 | 8);
            }
            else {
                graphics.drawImage(selectImage, 238, 320 - selectImage.getHeight() - 2, 16 | 8);
            }
        }
    }

    public static void drawDefaultButtons() {
        drawSoftButtons(6, 5);
    }

    public boolean moveMenuSelection(final int n) {
        if (isKeyPressed(2)) {
            if (--selectedIndex < 0) {
                selectedIndex = n - 1;
            }
            return true;
        }
        if (isKeyPressed(1)) {
            if (++selectedIndex >= n) {
                selectedIndex = 0;
            }
            return true;
        }
        return true;
    }

    public void handleSelectNav(final int n) {
        if (!transitionActive) {
            previousIndex = selectedIndex;
            if (isKeyPressed(1)) {
                movingForward = false;
                activeSteps = backwardSteps;
                stepIndex = 0;
                if (--selectedIndex >= 0) {
                    transitionActive = true;
                    transitionStep = 0;
                    loadPage(selectedIndex);
                }
                else {
                    ++selectedIndex;
                    activeSteps = null;
                }
            }
            else if (isKeyPressed(2)) {
                movingForward = true;
                activeSteps = forwardSteps;
                stepIndex = 0;
                if (++selectedIndex < n) {
                    transitionActive = true;
                    transitionStep = 0;
                    loadPage(selectedIndex);
                }
                else {
                    --selectedIndex;
                    activeSteps = null;
                }
            }
        }
    }

    public void runMenuAction(final int action) {
        if (isKeyPressed(1180160)) {
            lastMenuAction = action;
            switch (action) {
                case 0: {
                    previousScreenState = screenState;
                    this.setScreen(39);
                    break;
                }
                case 1: {
                    gameStarting = true;
                    resumeAvailable = false;
                    gameReset = true;
                    gameThread = new GameThread(0);
                    gameThread.start();
                    this.setScreen(47);
                    break;
                }
                case 2: {
                    gameThread = new GameThread(0);
                    gameThread.start();
                    this.setScreen(52);
                    break;
                }
                case 3: {
                    exitRequested = true;
                    break;
                }
                case 4: {
                    Display.getDisplay(RA.instance).setCurrent(new InfoScreen(0));
                    break;
                }
                case 5: {
                    if (soundEnabled) {
                        soundEnabled = false;
                        this.stopSound();
                        break;
                    }
                    soundEnabled = true;
                    this.playSound(0);
                    break;
                }
                case 6: {
                    this.setScreen(18);
                    break;
                }
                case 7: {
                    this.setScreen(22);
                    break;
                }
                case 8: {
                    this.setScreen(6);
                    break;
                }
                case 9: {
                    this.setScreen(57);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    // ring buffer of six slots; one slot stays free to tell full from empty
    public static boolean enqueueKey(final int n) {
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }
        keyQueue[queueTail] = n;
        queueTail = (queueTail + 1) % 6;
        return true;
    }
}
