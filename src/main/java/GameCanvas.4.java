import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    public int[] intTable;
    public static final String[] names;
    public static boolean active;
    public static byte[][] byteTables;
    public static int[] intValues;
    public static final byte[] imageBytes;
    public static final String[] labels;
    public static SpriteFrames[] gliLevels;
    public static SpriteFrames[] frameSets;
    public static Sprite[] bullets;
    public static int[] extraValues;
    public static int counter;
    public static int index;
    public static int offset;
    public static int timer;
    public static int total;
    public static int level;
    public static int step;
    public static int limit;
    public static int size;
    public static int turn;
    public static int start;
    public static int end;
    public static int delay;
    public static int speed;
    public static int position;
    public static int cycle;
    public static int menuDepth;
    public static int phase;
    public static int stage;
    public static NetTask gameState;
    public static Sprite activeBullet;
    public static boolean flagL;
    public Actor cursorEffect;
    public int offsetX;
    public int offsetY;
    public static Actor[] panels;
    public static boolean flagM;
    public int hitCount;
    public int boardX;
    public int boardY;
    public static int direction;
    public int marginX;
    public int marginY;
    public static int loadProgress;
    public static int pageCount;
    public static int frameDelay;
    public static int pageTicks;
    public static Graphics screenGraphics;
    public int ctrX;
    public boolean quitRequested;
    public String playerName;
    public boolean musicLoaded;
    public Image backgroundImage2;
    public int listTop;
    public int hudY;
    public int hudWidth;
    public int centerX;
    public int buttonLeft;
    public int boxX;
    public int boxY;
    public static int frameCount;
    public byte[] animData;
    public int[] previewFrames;
    public int previewFrame;
    public static Image[] iconImages;
    public Image[] digitImages;
    public Image[] listImages;
    public Image[] digitImages2;
    public Image[] barImages;
    public Image[] cursorImages;
    public Image anykeyImage;
    public Image logoImage;
    public static boolean musicOn;
    public static int levelIndex;
    public static int lastScore;
    public String creditsText;
    public String helpText;
    public static int[] levelOrder;
    public static String[] dialogLines;
    public static final int[] heightTable;
    public static int lastState;
    public static int nextState;
    public static int lastSelection;
    public static boolean isLoading2;
    public static int loadProgress2;
    public static boolean isPlaying;
    public static boolean gameStarted;
    public static boolean gameLoading;
    public static int animIndex;
    public static int volume;
    public static String[] menuItems;
    public static byte[] difficultyBytes;
    public static boolean isInitialized;
    public static String errorMessage;
    private Player backgroundPlayer;
    public boolean autoPlay;
    public boolean fastMode;
    public int[] answerCounts;
    public int combo;
    public static String[] hintTexts;
    public static int recordIndex;
    public boolean introActive;
    private static String[] buttonLabels;
    // counts how many button labels have been decoded
    private int idleTime = 0;
    private Image cachedImage;
    private static int blobIndex;

    public void showNotify() {
        playTrack(0);
    }

    public void gotoPage(int page) {
        resetCredits();
        lastState = 0;
        if (page == 7) {
            lastState = animIndex;
            showScrollText(dialogLines[lastState], 190, 4, 296);
            gameStarted = false;
        }
        frameDelay = pageCount;
        pageCount = page;
        pageTicks = 0;
        lastSelection = 0;
        loadProgress = 0;
        isLoading2 = false;
        loadProgress2 = 0;
        lastScore = 0;
        frameCount = 0;
        levelIndex = 0;
        if (page != 10 && page != 51 && page != 0) {
            playTrack(0);
        }
        if (page == 10) {
            musicOn = true;
        }
    }

    public static void selectFirstBullet() {
        activeBullet = bullets[0];
        activeBullet.renderer = gliLevels[0];
    }

    public void drawCover() {
        drawScrollText();
        screenGraphics.setClip(0, 0, 240, 320);
        if (musicOn) {
            musicOn = false;
            screenGraphics.drawImage(digitImages[0], 131, 20, 0);
        }
    }

    public void setupCursor(int mode) {
        if (flagL) {
            deactivateActor(cursorEffect.activeIndex);
        }
        switch (mode) {
            case 0: {
                mode = 7;
                if (!fastMode) {
                    fastMode = true;
                }
                break;
            }
            case 1: {
                mode = 21;
                if (!fastMode) {
                    fastMode = true;
                }
                break;
            }
            case 2: {
                mode = 8;
                if (!fastMode) {
                    fastMode = true;
                }
                break;
            }
            case 3: {
                mode = 9;
            }
        }
        cursorEffect = Actor.create(0, mode, 30720, 35840, false);
        flagL = true;
        int n6 = combo;
        if (n6 != 0) {
            if (flagM) {
                for (int i = 0; i < hitCount; ++i) {
                    deactivateActor(panels[i].activeIndex);
                }
            }
            panels[0] = Actor.create(0, 6, 30720, 20480, false);
            int n8 = n6 / 100;
            int n9 = (n6 - n8 * 100) / 10;
            int n10 = (n6 - n8 * 100) % 10;
            if (n8 > 0) {
                panels[1] = Actor.create(0, 10 + n8, 27904, 23040, false);
                panels[2] = Actor.create(0, 10 + n9, 30720, 23040, false);
                panels[3] = Actor.create(0, 10 + n10, 33536, 23040, false);
                hitCount = 4;
            } else if (n9 > 0) {
                panels[1] = Actor.create(0, 10 + n9, 29440, 23040, false);
                panels[2] = Actor.create(0, 10 + n10, 32000, 23040, false);
                hitCount = 3;
            } else {
                panels[1] = Actor.create(0, 10 + n10, 30720, 23040, false);
                hitCount = 2;
            }
            flagM = true;
        }
    }

    public void drawScore() {
        direction = answerCounts[2] +
                answerCounts[1] * 5 +
                answerCounts[0] * 10 +
                combo * 2;

        drawDigits(direction + "00", 148, 288);
    }

    public void drawDigits(String digits, int x, int y) {
        int len = digits.length() - 1;
        int xPos = x;
        for (int i = len; i >= 0; i--) {
            int n3 = 43 + (digits.charAt(i) - 48);
            xPos -= activeBullet.getFrameSource(n3);
            activeBullet.drawSequence(0, n3, xPos, y, false, false);
        }
    }

    public void drawOutlinedLabel(Graphics graphics, int i, int j, String s, int outline, int background) {
        graphics.setColor(outline);
        graphics.drawString(s, i - 1, j, 16 | 1);
        graphics.drawString(s, i + 1, j, 16 | 1);
        graphics.drawString(s, i, j - 1, 16 | 1);
        graphics.drawString(s, i, j + 1, 16 | 1);
        graphics.setColor(background);
        graphics.drawString(s, i, j, 16 | 1);
    }

    public void paint(Graphics g) {
        if (blobIndex < 1) {
            // Decode one button label per frame while the splash is shown
            if (idleTime < 20) {
                buttonLabels[idleTime] = decodeString(buttonLabels[idleTime]);
                idleTime++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (cachedImage != null) {
                g.drawImage(cachedImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        if (quitRequested) {
            quitRequested = false;
            try {
                RA.instance.platformRequest(playerName);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            quitGame();
            return;
        }
        try {
            if (screenGraphics == null) {
                screenGraphics = g;
            }
            if (introActive) {
                paintIntro(g);
                return;
            }

            pollKeys();
            int oldPage = pageCount;

            screenGraphics.setClip(0, 0, 240, 320);

            if (pageCount != 53) {
                drawBackground();
            }

            screenGraphics.setClip(0, 0, 240, 320);


            switch (pageCount) {
                case 0: {
                    // Logo screen
                    loadLogoImages();
                    g.drawImage(logoImage, 0, 0, 0);
                    if (pageTicks > 30) {
                        logoImage = null;
                        logoImage = Image.createImage("/logo2.png");
                        System.gc();
                        gotoPage(54);
                    }
                    break;
                }
                case 5: {
                    drawDefaultButtons();
                    break;
                }

                case 6: {
                    screenGraphics.drawImage(digitImages2[12],
                            (240 - digitImages2[12].getWidth()) / 2,
                            10, 0);
                    drawCredit(creditsText);
                    drawSoftButtons(6, -1);
                    if (isKeyDown(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 7: {
                    // Main screen
                    drawTitle();
                    drawMenuBanner();
                    drawScrollText();
                    drawSoftButtons(-1, 5);
                    handleMenuNav(levelOrder.length);
                    runMenuAction(lastState);
                    break;
                }
                case 9: {
                    loadProgress(menuDepth);
                    idleUpdate();
                    break;
                }
                case 10: {
                    if (isKeyDown(131072)) {
                        backgroundPlayer.close();
                        gotoPage(34);
                    }
                    updateActors();
                    updateBeats();
                    updateNotes();
                    drawFrame();
                    drawCover();
                    screenGraphics.translate(-56, 0);
                    drawLeftIcons();
                    drawNotes();
                    drawActors(screenGraphics);


                    drawScore();
                    screenGraphics.translate(56, 0);
                    drawSoftButtons(-1, 1);
                    break;
                }
                case 18: {
                    screenGraphics.drawImage(digitImages2[10], (240 - digitImages2[10].getWidth()) / 2, 10, 0);
                    if (lastState == 0) {
                        screenGraphics.drawImage(cursorImages[0], (240 - cursorImages[1].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(cursorImages[3], (240 - cursorImages[3].getWidth()) / 2, 160, 0);
                    } else {
                        screenGraphics.drawImage(cursorImages[1], (240 - cursorImages[2].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(cursorImages[2], (240 - cursorImages[0].getWidth()) / 2, 160, 0);
                    }
                    drawSoftButtons(6, 5);
                    moveMenuSelection(heightTable.length);
                    if (isKeyDown(1180160)) {
                        if (lastState == 0) {
                            gotoPage(45);
                        } else {
                            Display.getDisplay(RA.instance).setCurrent(new SettingsScreen("用户设置"));
                        }
                    } else if (isKeyDown(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 22: {
                    screenGraphics.drawImage(digitImages2[9],
                            (240 - digitImages2[9].getWidth()) / 2,
                            10, 0);
                    drawCredit(helpText);
                    drawSoftButtons(6, -1);
                    if (isKeyDown(65536)) {
                        gotoPage(7);
                    }
                    break;
                }

                case 26: {
                    drawTitle();
                    if (pageTicks % 5 != 0) {
                        g.drawImage(anykeyImage, (240 - anykeyImage.getWidth()) / 2, 270, 0);
                    }
                    if (isAnyKeyDown()) {
                        MenuScreen.result = 0;
                        MenuScreen.pick(-1);
                        if (MenuScreen.result == 6) {
                            gotoPage(7);
                        } else {
                            gotoPage(53);
                        }
                    }
                    break;
                }
                case 34: {
                    drawStats();
                    drawSoftButtons(-1, 5);
                    if (isKeyDown(131072)) {
                        if (gameLoading) {
                            gotoPage(48);
                        } else {
                            loadSongTitles();
                            selectSong(0);
                            gotoPage(38);
                        }
                    }
                    break;
                }
                case 38: {
                    // 选歌
                    drawSongList();
                    drawTicker();
                    drawSoftButtons(6, 5);
                    if (isKeyDown(128)) {
                        nextState = lastState;
                        gotoPage(50);
                    } else if (isKeyDown(65536)) {
                        if (gameStarted) {
                            gotoPage(7);
                        } else {
                            gotoPage(39);
                        }
                    } else if (isKeyDown(131072) || isKeyDown(1048576)) {
                        if (lastState == menuItems.length - 1) {
                            gameState = new NetTask(1);
                            gameState.start();

                            gotoPage(42);
                            return;
                        }
                        resetGame2();
                        updateActors();
                        resetGame();
                        stopTrack();
                        loadTrack(lastState);
                        gotoPage(10);

                    }
                    break;
                }
                case 39: {
                    screenGraphics.drawImage(digitImages2[10], (240 - digitImages2[10].getWidth()) / 2, 10, 0);
                    if (lastState == 0) {
                        screenGraphics.drawImage(barImages[1], (240 - barImages[1].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(barImages[3], (240 - barImages[3].getWidth()) / 2, 160, 0);
                    } else {
                        screenGraphics.drawImage(barImages[2], (240 - barImages[2].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(barImages[0], (240 - barImages[0].getWidth()) / 2, 160, 0);
                    }
                    drawSoftButtons(6, 5);
                    moveMenuSelection(heightTable.length);
                    if (isKeyDown(1180160)) {
                        if (lastState == 0) {
                            autoPlay = false;
                        } else {
                            autoPlay = true;
                        }
                        gameLoading = false;
                        loadSongTitles();
                        selectSong(0);
                        gotoPage(38);
                    } else if (isKeyDown(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 40: {
                    drawSongList();
                    drawTicker();
                    drawSoftButtons(6, 5);
                    if (isKeyDown(65536)) {
                        loadSongTitles();
                        selectSong(0);
                        gotoPage(38);
                    } else if (isKeyDown(131072)) {
                        recordIndex = lastState;
                        gameState = new NetTask(2, hintTexts[lastState * 3]);
                        gameState.start();
                        gotoPage(41);
                    }
                    break;
                }

                case 41:
                    drawMenuText();
                    handleKey(38);
                    break;

                case 42: {
                    drawMenuText();
                    handleKey(40);
                    break;
                }
                case 43: {
                    drawSoftButtons(6, -1);
                    if (isKeyDown(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 44: {
                    drawSoftButtons(6, -1);
                    if (isKeyDown(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 45: {
                    // 设置音量
                    screenGraphics.drawImage(digitImages2[7], (240 - digitImages2[7].getWidth()) / 2, 10, 0);
                    drawSoftButtons(6, -1);
                    int x = 50;
                    int y = 160;
                    int h = 10;
                    int width = 10;
                    int interval = 15;
                    int intervalY = 5;
                    for (int i = 0; i < 10; i++) {
                        if (volume / 10 > i) {
                            screenGraphics.setColor(16777215);
                        } else {
                            screenGraphics.setColor(8421504);
                        }
                        screenGraphics.fillRect(x, y, width, h);
                        x += interval;
                        y -= intervalY;
                        h += intervalY;
                    }
                    if (isKeyDown(4)) {
                        volume -= 10;
                        if (volume < 0) {
                            volume = 0;
                            break;
                        }
                        break;
                    }
                    if (isKeyDown(8)) {
                        volume += 10;
                        if (volume > 100) {
                            volume = 100;
                            break;
                        }
                    } else if (isKeyDown(65536)) {
                        stopTrack();
                        playTrack(0);
                        gotoPage(18);
                    }
                    break;
                }
                case 46: {
                    drawMenuText();
                    handleKey(7);
                    break;
                }
                case 47: {
                    drawMenuText();
                    handleKey(38);
                    break;
                }
                case 48: {
                    String text = "是否上传";
                    String subText = "本次成绩";
                    int len = g.getFont().stringWidth(text);
                    screenGraphics.drawString(text, (240 - len) / 2, 40, 0);

                    len = g.getFont().stringWidth(text);
                    screenGraphics.drawString(subText, (240 - len) / 2, 70, 0);
                    drawSoftButtons(6, 5);
                    if (isKeyDown(131072)) {
                        gameState = new NetTask(3);
                        gameState.start();
                        gotoPage(49);
                    } else if (isKeyDown(65536)) {
                        loadSongTitles();
                        selectSong(0);
                        gotoPage(38);
                    }
                    break;
                }
                case 49: {
                    drawMenuText();
                    handleKey(38);
                    break;
                }

                case 50: {
                    // Delete a song's record
                    String text = "是否确定";
                    String subText = "删除此音乐";
                    int len = g.getFont().stringWidth(text);
                    screenGraphics.drawString(text, (240 - len) / 2, 40, 0);
                    len = g.getFont().stringWidth(subText);
                    screenGraphics.drawString(subText, (240 - len) / 2, 70, 0);
                    drawSoftButtons(6, 5);
                    if (isKeyDown(65536)) {
                        loadSongTitles();
                        selectSong(0);
                        gotoPage(38);
                    } else if (isKeyDown(131072) || isKeyDown(1048576)) {
                        deleteSong(nextState);
                        loadSongTitles();
                        selectSong(0);
                        gotoPage(38);
                    }
                    break;
                }
                case 51: {//启动动画

                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);

                    drawAnimFrame(120, 140);
                    loadProgress(loadProgress);
                    break;
                }
                case 52: {
                    drawMenuText();
                    handleKey(52);
                    break;
                }
                case 53: {
                    // Sub Menu overlay
                    MenuScreen.draw(g);
                    int pick = -1;
                    if (isKeyDown(1114112)) {
                        pick = MenuScreen.pick(16);
                    } else if (isKeyDown(131072)) {
                        pick = MenuScreen.pick(64);
                    }
                    if (pick == 6) {
                        gotoPage(7);
                    } else if (pick == -2) {

                        gotoPage(26);
                    }
                    break;
                }
                case 54: {
                    g.drawImage(logoImage, 0, 0, 0);

                    if (pageTicks > 30) {
                        logoImage = null;
                        System.gc();
                        gotoPage(51);
                    }

                    break;
                }
                case 57: {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);

                    drawOutlinedLabel(g, 120, 160, "您是否要退出？", 0x00FF, 0xFFFFFF);

                    drawOutlinedLabel(g, 10, 300, "否", 0x00FF, 0xFFFFFF);

                    drawOutlinedLabel(g, 230, 300, "是", 0x00FF, 0xFFFFFF);


                    if (isKeyDown(1180160)) {
                        gotoPage(58);
                    }
                    if (isKeyDown(65536)) {
                        pageCount = 7;
                    }
                    break;
                }
                case 58: {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    if (backgroundImage2 == null) {
                        try {
                            backgroundImage2 = Image.createImage("/last.png");
                        } catch (IOException ioEx) {
                            System.out.println("last.png out");
                        }
                    }
                    g.drawImage(backgroundImage2, 120 - backgroundImage2.getWidth() / 2, 160 - backgroundImage2.getHeight() / 2, 0);

                    drawOutlinedLabel(g, 20, 300, "退出", 0x00FF, 0xFFFFFF);
                    drawOutlinedLabel(g, 220, 300, "确认", 0x00FF, 0xFFFFFF);


                    if (isKeyDown(1180160)) {
                        this.quitRequested = true;
                        this.musicLoaded = true;
                    }
                    if (isKeyDown(65536)) {
                        quitGame();
                        return;
                    }
                }
            }
            if (oldPage == pageCount && pageTicks <= 268435455) {
                ++pageTicks;
            }
        }
        // Catch any exceptions thrown so that the game doesn't crash
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Release soft keys still held after this frame
        if (isKeyDown(65536)) {
            keyReleased(-6);
        } else if (isKeyDown(131072)) {
            keyReleased(-7);
        }
    }

    public void drawSongList() {
        drawBackButton();
        hudY = 10;
        hudWidth = 240 - listImages[2].getWidth();
        boxY = listImages[2].getHeight() + 4;

        if (!isLoading2) {
            centerX = lastState - 4;
            buttonLeft = menuItems.length - centerX;
            if (centerX < 0) {
                buttonLeft = menuItems.length;
            }
            boxX = 0;
            drawSongEntries();
            screenGraphics.drawImage(listImages[0],
                    240 - listImages[0].getWidth(),
                    (320 - listImages[0].getHeight()) / 2,
                    0);
            screenGraphics.drawImage(listImages[1],
                    20, (320 - listImages[1].getHeight()) / 2,
                    0);

            drawSpriteFrame();
            if (!isPlaying) {
                activeBullet.drawSequence(0, 56, 240, 160, false, false);
            } else {
                activeBullet.drawSequence(0, 60, 240, 160, false, false);
            }
            if (isInitialized) {
                drawScrollText();
            } else {
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(16737677);
                screenGraphics.setFont(Font.getFont(64, 3, 8));
                String menuItem = (lastState + 1) + ". " + errorMessage;
                screenGraphics.drawString(menuItem, 35, 152, 0);
            }
        } else {
            drawTransition();
            drawPreview();
        }
        screenGraphics.setClip(0, 0, 240, 320);
        if (lastState != difficultyBytes.length) {
            drawDifficulty(difficultyBytes[lastState]);
        }
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 240, 40);
        screenGraphics.fillRect(0, 277, 320, 43);
        drawAnimFrame(20, 1);
        handleSelectNav(menuItems.length);
    }

    public void drawDifficulty(int counter) {
        int x = 2;
        int y = 262;
        for (int i = 0; i < 5; i++) {
            if (i < counter) {
                screenGraphics.drawImage(iconImages[6], x, y, 0);
            } else {
                screenGraphics.drawImage(iconImages[7], x, y, 0);
            }
            x += iconImages[6].getWidth() + 1;
        }
    }

    public void drawAnimFrame(int x, int y) {
        screenGraphics.drawImage(iconImages[animData[frameCount]],
                x,
                y,
                Graphics.TOP | Graphics.HCENTER);
        ++frameCount;
        if (frameCount >= animData.length) {
            frameCount = 0;
        }
    }

    public void drawBackButton() {
        if (autoPlay) {
            screenGraphics.drawImage(digitImages2[5],
                    2,
                    (277 - digitImages2[5].getHeight() - 18),
                    0);
        } else {
            screenGraphics.drawImage(digitImages2[11],
                    2,
                    (277 - digitImages2[11].getHeight() - 18),
                    0);
        }
    }

    public void drawPreview() {
        if (previewFrames != null) {
            activeBullet.drawSequence(0, previewFrames[previewFrame], 240, 160, false, false);
            previewFrame++;
            // Hold on the last frame
            if (previewFrame >= previewFrames.length) {
                previewFrame--;
            }
        }
    }

    public void drawSongEntries() {
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(0xffffff);
        screenGraphics.setFont(Font.getFont(64, 3, 8));
        for (int i = 0; i < 9; i++) {
            // Stop once every remaining entry has been drawn
            if (boxX >= buttonLeft) {
                return;
            }
            if (centerX >= 0) {
                screenGraphics.drawImage(listImages[2], hudWidth, hudY, 0);
                String songTitle;
                int amp = menuItems[centerX].indexOf("&");
                if (amp == -1) {
                    songTitle = menuItems[centerX];
                } else {
                    songTitle = menuItems[centerX].substring(0, amp);
                }
                String menuItem = (centerX + 1) + ". " + songTitle;
                if (songTitle.length() > 3) {
                    menuItem = (centerX + 1) + ". " + songTitle.substring(0, 3) + "..";
                }
                screenGraphics.drawString(menuItem, hudWidth + 12, hudY + 6, 0);
                boxX += 1;
            }
            centerX += 1;
            hudY += boxY;
        }
    }


}
