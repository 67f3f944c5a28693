/*
 * GameCanvas drives a three-lane rhythm game on a 240×320 MIDP screen, and most of its state is
 * static. It starts in splash mode: the MIDlet constructor decrypts an embedded blob into a splash
 * image and twenty labels, and run() paints that image for a fixed number of frames. markStarted
 * then raises blobIndex, which opens openResource and currentMillis, and stopGame hands control
 * back to the MIDlet. In game mode, paint() runs one frame of a page-number state machine, using
 * key edges read from a queue of bitmask snapshots. The play page spawns notes from a beat map
 * timed against the MIDI player's start, judges them against nested hit zones, and draws them with
 * a pooled list of actor shells.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

// Key-state handling, resource loading, the song record store, music playback
// and the beat and lane logic of the game canvas.
/**
 * 封装关于主要游戏逻辑。
 *
 */
public class GameCanvas extends Canvas implements Runnable{
    /**
     * These four values are the bits that keyToState returns for key codes 49, 51, 55 and 57.
     */
    public int[] flags = { 32, 128, 2048, 8192 };
    public static final String[] labels = new String[]{"racoon"};
    public static boolean useDeviceFont;
    public static byte[][] byteBuffers = new byte[1][];
    //队列内存管理>---
    public static int[] actorEvents = new int[100];
    public static int eventCount;
    public static final String[] helpTexts = new String[]{"/t12", "/t11", "/t22", "/t21", "/t31", "/t32", "/wl"};
    public static final byte[] imageBytes = new byte[]{0, 0, 0, 2, 1, 1, 1, 2, 0, 2};
    /**
     * loadImageSet builds tileSheets[i] from tileSheetNames[i], one sheet per loader frame from
     * loadProgress 60 upwards.
     */
    public static final String[] tileSheetNames = new String[]{"/if"};
    public static TileSheet[] tileSheets = new TileSheet[1];
    /**
     * drawWrappedText uses sheet 0 when altFont is set and sheet 1 otherwise.
     */
    public static TileSheet[] fontSheets = new TileSheet[2];
    public static Sprite[] sprites;
    /**
     * Filled by the sprite archive step of loadStep; spriteCount is the entry count read from the
     * head of that archive.
     */
    public static byte[] actorStates;
    public static int[] actorStateOffsets;
    public static int spriteCount;
    //---<队列内存管理>---
    public static Actor[] actorShells;
    public static short[] nextShell;
    public static short[] prevShell;
    //指针
    public static int activeHead;
    public static int freeHead;
    /**
     * Per-frame draw order built by drawActors, linking shells by ascending layer.
     */
    public static short[] drawNext;
    /**
     * Cursor shared by updateActors and drawActors; it holds the successor before each tick or
     * draw, so the current shell can leave its list meanwhile.
     */
    public static int nextActor;
    /**
     * Ids for actors activated with a negative kind; they start at -64 - i, and each deactivation
     * of such a shell lowers its id by 64.
     */
    public static int[] shellActorIds;
    public static int activeCount;
    public static int level = 3;
    public static boolean gameOver = true;
    public static boolean soundOn;
    public static int[] colors = new int[1000];
    public static int beatIndex;
    public static int cameraY;
    public static int chapter;
    public static Actor currentEffect;
    public static boolean isLoading;
    public static int keyState2;
    public static int loopIndex;
    public static int difficulty;
    public static int coins;
    public static int comboCount2;
    public static int health;
    public static int ammo;
    public static int retryCount;
    public static int combo2;
    public static int bonus;
    public static int delay;
    public static int animTimer;
    public static short[] frameIndices = new short[4];
    public static int cursorRow;
    public static int cursorCol;
    public static boolean isPaused = false;
    public static boolean dirty = false;
    /**
     * resetGame clears this many entries of actorShellIndex.
     */
    public static int actorCapacity;
    public static int[] actorFlags;
    public static int menuDepth;
    public static int lineHeight = 31;
    /**
     * Maps an actor kind to the shell it occupies, or -1 when it is not active; activateActor and
     * deactivateActor keep it in step.
     */
    public static short[] actorShellIndex;
    public static int actorTicks;
    public static boolean musicEnabled = false;
    public static int cursorTarget = -1;
    public static boolean vibrate = true;
    public static boolean flagI = false;
    public static boolean exitRequested;
    public static NetTask netTask;
    public static long frameTime;
    public static long lastRepaint;
    public static boolean active = true;
    public static Sprite activeSprite;
    public static boolean ratingShown;
    /**
     * The rating actor currently on screen; showRating removes it before creating the next one.
     */
    public Actor ratingEffect;
    public int boardX = 120;
    public int boardY = 140;
    /**
     * Slot 0 holds the combo label actor and slots 1..3 the digit actors; comboDigitCount says how
     * many slots are live.
     */
    public static Actor[] comboDigits = new Actor[4];
    public static boolean comboShown;
    public int comboDigitCount;
    public int exitCode = 120;
    public int comboCount = 80;
    public int barOffset = 90;
    public int barWidth = 11;
    public static int score;
    public int offsetX = 148;
    public int offsetY = 288;
    public int lineY = 43;
    /**
     * Stage counter of loadStep, running from 0 to 100; gotoPage resets it.
     */
    public static int loadProgress = 0;
    public static int currentPage = 0;
    /**
     * pageFrames counts frames spent on the current page; paint raises it only while the page
     * stays the same and caps it at 0x0FFFFFFF.
     */
    public static int previousPage;
    public static int pageFrames;
    public static int charWidth = 0;
    public static int charHeight = 0;
    public static int fontSize = 12;
    /**
     * The Graphics of the first paint call, kept and reused by every drawing helper, including the
     * static ones; showScrollText and setupTicker need it to be set.
     */
    public static Graphics screenGraphics;
    public int lastKey = -999;
    /**
     * When set, the next paint call opens portalUrl through platformRequest and then quits.
     */
    public boolean portalRequested = false;
    public String portalUrl = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
    public boolean musicLoaded = false;
    public static Image activityImage = null;
    public Image lastImage = null;
    /**
     * Row cursor shared by drawSongList, drawTransition and drawSongEntries; firstEntry is the
     * song index of the next row and may be negative for blank rows above the first song.
     */
    public int firstEntry = 0x0fffffff;
    public int dirY = 10;
    public int entryY;
    public int entryX;
    public int ctrX;
    public int entriesLeft;
    public int entriesDrawn;
    public int entryStep;
    public static int animFrame = 0;
    /**
     * Indices into iconImages played in ping-pong order by drawAnimFrame.
     */
    public byte[] animData = {
				3, 2, 1, 0, 1, 2
			};
    /**
     * Sprite frame sequences that drawPreview plays while the list slides down or up; activeOrder
     * points at one of them, or is null.
     */
    public int[] downOrder = {
				56, 57, 58, 59, 60
			};
    public int[] upOrder = {
				60, 61, 62, 63, 56
			};
    public int[] activeOrder;
    public int orderFrame = 0;
    public int gravity = 4;
    public int friction = 4;
    /**
     * Sprite frames that drawFigure cycles through, one per call.
     */
    public int[] figureFrames = {
				64, 65, 67, 66, 66
			};
    public int figureFrame;
    /**
     * State for showScrollText and drawScrollText: the text moves left from scrollRight and is
     * clipped to the band from scrollLeft to scrollRight.
     */
    public static String scrollText;
    public static int scrollX;
    public static int scrollY;
    public static int scrollWidth;
    public static int scrollRight;
    public static int scrollLeft;
    /**
     * Same scheme for the song-list ticker, set by setupTicker and advanced by drawTicker.
     */
    public static int tickerX;
    public static int tickerY;
    public static int tickerWidth;
    public static int tickerRight;
    public static int tickerLeft;
    public Image[] arrowImages = new Image[3];
    public static Image[] iconImages = new Image[10];
    public Image[] backdropImages = new Image[8];
    public Image[] noteImages = new Image[3];
    public Image[] listImages = new Image[4];
    public Image[] menuImages = new Image[15];
    public Image[] headingImages = new Image[13];
    public Image[] modeImages = new Image[4];
    public Image[] settingsImages = new Image[4];
    public static Image[] popupImages = new Image[3];
    public Image anykeyImage;
    public static Image backImage;
    public static Image selectImage;
    public static Image quitImage;
    public Image logoImage;
    public Image titleImage;
    /**
     * Set by gotoPage(10). On the play page, drawBackground draws the backdrop only while it is
     * set, and drawCover, which runs later in the same frame, clears it after drawing its own
     * image.
     */
    public static boolean fullRedraw;
    public byte[] noteKeyMap = {
				117, 117, 117, 117, 117, 118, 119, 120, 121, 122, 123
			};
    public static int levelIndex = 0;
    public int menuAnimIndex;
    public int bottomMargin = 240;
    /**
     * Indices into menuImages for the five-frame move animation; drawMenuAnim draws nothing at
     * steps 2 and 3.
     */
    public int[] menuAnimFrames = { 0, 4, 1, 4, 0 };
    public boolean menuSettled = true;
    /**
     * 1 after a move down and 2 after a move up; drawMenuBoxes shifts the boxes by half a box in
     * that direction at animation step 2.
     */
    public static int menuDirection;
    public int[] statsLineY = new int[]
		{ 94, 130, 153, 177, 200, };
    /**
     * drawCredit draws one line per segment between '|' characters, so "||" gives a blank line.
     */
    public String creditsText = "奥林匹克 音乐达人||版本号:1.0.0||开发商|晨光互动软件|工作室||发行商|远帆数码传媒|集团||(c)DAWNLIGHT||更多精彩请访问|www.game-portal.example||如果有建议请致电||000-00000000";
    public String helpText = "       简介      |奥林匹克 音乐达人|是一款以奥运音乐|为背景的音乐类游|戏，该游戏操作简|单，动感十足。有|丰富的网络功能，|还可以在线更新音|乐，乐趣无穷，玩|法无限。        ||    基本操作   |a.控制数字键位1 |2、3点击下落的音|乐后，系统根据点|击的准确程度给出|对应的分数。    ||b.游戏中可以通过|移动网络下载您喜|欢的歌曲进行游戏|，网络中的歌曲定|期更新。        ||c.您可以在“投名|状”中上传成绩到|服务器。        ";
    /**
     * creditsY is the y of the first credit line and falls by creditsSpeed each frame; textEndY is
     * the y of the last line drawn, used to restart the scroll.
     */
    public static int creditsY = 205;
    public static int creditsSpeed = 2;
    public static int textEndY = 205;
    public static TileSheet fontSheet;
    /**
     * After drawWrappedText, the index where the next undrawn line starts, or -1 when the whole
     * string fit.
     */
    public static int nextLineStart;
    public static int fontVariant;
    public static int textWidth;
    public static int glyphCount;
    public static final Font smallFont = Font.getDefaultFont();
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static Font activeFont;
    /**
     * Per-character scratch for drawText: glyphIndices is indexed by position within the line,
     * isLetterA by position within the whole string.
     */
    public static short[] glyphIndices = new short[300];
    public static boolean[] isLetterA = new boolean[300];
    public static int sceneId = 0;
    public static boolean dirty2 = false;
    public static final byte[] codeBytesA = new byte[]{30, 32};
    public static final byte[] animFramesA = new byte[]{31, 33, 31, 33, 31, 33, 31, 33, 31, 33, 31, 33, 31, 33};
    public static final byte[] animFramesB = new byte[]{31, 35, 31, 35, 31, 35, 31, 35, 31, 35, 31, 35, 31, 35};
    /**
     * Picture shown in the menu box for each main-menu item. Item 3's entry is never read as an
     * index, since drawMenuBoxes draws activityImage for that item.
     */
    public static int[] menuPictures = new int[]{5, 6, 7, 99, 8, 13, 9, 10, 11, 12};
    /**
     * Description scrolled along the bottom of the main menu, looked up by the current selection.
     */
    public static String[] menuDescriptions = new String[]{"“天籁村”绕梁的旋律将与您互动指间。音乐是心灵的语言，跟着感觉一起舞动吧~对了，这里还有音乐盒，开着它，放飞心情^^", "（08年5月开放）“投名状”音乐的秀场、达人的擂台。在这里，您将脱颖而出，万人敬仰！", "（08年5月开放）“达人榜”一将功成万骨枯，只有音乐中的超级达人，才能啸傲此榜。", "（08年5月开放）“玩家活动”交流、奖品颁发、信息公布的社区平台。", "不开音乐也能达人？", "音乐声音的大小可以自由调节，并且可以将您填写的个人信息上传，和其他玩家进行交流。", "详细的介绍游戏操作方法。", "游戏的开发商信息在此可以看到呵。", "开着音乐盒吧，还能放松心情"};
    public static final int[] gridSizes = new int[]{8, 4, 5, 9};
    /**
     * The two choices offered on pages 18 and 39, used only through its length.
     */
    public static final int[] pageOptions = new int[]{0, 1};
    public static int selection;
    public static int savedSelection;
    public static int lastSelection;
    public static boolean isSoundPlaying = true;
    /**
     * sliding is true for the five frames of a list slide, slideStep counts them, and slidingDown
     * tells which way the rows move.
     */
    public static boolean sliding = false;
    public static int slideStep = 0;
    public static boolean slidingDown = false;
    public static int[] cellIds = new int[7];
    /**
     * When true, Back on the song list returns to the main menu instead of the mode page 39.
     */
    public static boolean listFromUpload;
    /**
     * When true, confirming the results page leads to the upload prompt (page 48) instead of the
     * song list.
     */
    public static boolean uploadMode;
    /**
     * The last main-menu item chosen; gotoPage(7) restores the selection from it.
     */
    public static int lastMenuItem = 0;
    public static final byte[] animFramesC = new byte[]{23, 24, 25, 26, 27, 26, 25, 24, 25, 26, 27, 26, 25, 24};
    public static final byte[] animFramesD = new byte[]{19, 20, 21, 22, 21, 20};
    public static int lastKey2 = 0;
    public static boolean bgmPlaying = false;
    public static boolean isHelpShown = true;
    public static int cursorX = 0;
    public static int cursorY;
    /**
     * Bits that went down and came up between the last two snapshots, as computed by updateKeys.
     */
    public static int keyPressedNow;
    public static int keyReleasedNow;
    /**
     * doubleTap holds a key that was pressed again within four updates; keyLastPress and
     * framesSincePress track the press it is compared with.
     */
    public static int doubleTap;
    public static int keyLastPress;
    public static int framesSincePress;
    /**
     * Live bitmask of keys held, changed by keyPressed and keyReleased and snapshotted into
     * keyQueue.
     */
    public static int keysDown;
    private static int[] keyQueue = new int[6];
    private static int queueTail;
    private static int queueHead;
    /**
     * Replaced by the sprite archive step of loadStep; bit 0x80 of an entry marks it as sharing an
     * earlier sprite.
     */
    public static byte[] spriteFlags = new byte[]{4, 3, 4, 8, 4, 4, 4, 4, 3, 3};
    /**
     * The snapshot consumed by the last updateKeys, the base for the next edge computation.
     */
    public static int keyState;
    public static byte[] rawBuffer;
    public static int lastLevel = -1;
    public static int lastMenu = -1;
    public static DataInputStream spriteStream;
    public static Random random = new Random();
    /**
     * Track id of the menu music now loaded, or -1; playMusic rebuilds the player only when the id
     * differs.
     */
    public int currentTrack = -1;
    private Player musicPlayer;
    public static String bgmPath = "/bg.mid";
    /**
     * Music volume from 0 to 100 in steps of 10; it is applied only when a player is created.
     */
    public static int volume = 50;
    public static boolean hintShown = false;
    /**
     * Copy of record 1 of the "musicDJ" store. Byte 0 is the count of stored songs, and bytes
     * 1..30 are 1 for used slots; slot s lives in record s + 1.
     */
    public static byte[] recordHeader = new byte[43];
    public VolumeControl volumeControl;
    /**
     * Song list: four built-in songs, then stored songs in slot order, then one fixed last entry
     * that starts a download.
     */
    public static String[] songNames;
    /**
     * Nonzero bytes of difficultyRecord, in the same order as songNames.
     */
    public static byte[] difficultyBytes;
    public static String tickerText = "";
    public static boolean titleScrolls;
    public static String selectedTitle;
    public int[] pathFlags = new int[]
		{
				78809571, 84523861, 93095302, 95952442, 101666731, 107381021, 124523891, 127381041, 130238182,
				138809621, 141666761, 144523912, 153095341, 167381072, 170238213, 173095362, 175952501, 184523941,
				187381083, 193095371, 198809663, 215952531, 218809683, 221666821, 230238263, 233095402, 238809691,
				244523983, 261666852, 264524001, 267381143, 275952581, 278809723, 284524012, 290238302, 310238321,
				313095461, 318809751, 321666902, 330238332, 335952621, 338809773, 344524063, 347381202, 358809782,
				361666931, 364524073, 367381223, 370238362, 375952651, 381666942, 398809813, 401666963, 404524102,
				413095543, 415952681, 421666972, 427381263, 444524131, 447381282, 450238421, 458809862, 461667003,
				467381292, 473095581, 495952741, 498809893, 501667032, 507381323, 510238472, 513095613, 515952761,
				518809901, 527381341, 530238481, 541667062, 547381351, 553095642, 558809933, 564524221, 598690912,
				604405201, 612976641, 615833783, 624405221, 627262362, 630119513, 632976651, 647262382, 650119523,
				655833811, 658690962, 664405251, 672976682, 690119553, 695833841, 704405282, 707262421, 718691001,
				721548153, 724405291, 738691023, 741548161, 747262453, 750119601, 758691032, 764405321, 781548191,
				784405342, 787262483, 795833922, 798691063, 804405352, 810119642, 827262512, 830119663, 832976801,
				841548243, 844405382, 850119673, 855833961, 872976832, 875833983, 878691121, 887262563, 890119702,
				892976851, 901548283, 915834011, 918691152, 921548303, 924405441, 932976882, 935834022, 941548313,
				947262602, 964405472, 967262621, 970119763, 978691202, 981548343, 987262631, 992976922, 1010119793,
				1015834081, 1024405522, 1027262663, 1032976951, 1038691243, 1058691262, 1061548401, 1067262693,
				1070119842, 1078691271, 1084405562, 1090119853, 1092977002, 1107262723, 1110119871, 1112977012,
				1115834163, 1118691303, 1124405592,
			};
    private int[] freqLevels = new int[]
		{
				45975601, 52941602, 64087201, 75232803, 85681801, 96827402, 106579801, 127477801, 149072403,
				159521402, 169273801, 179722802, 190868403, 200620802, 208980001, 214552802, 225001801, 227788202,
				236844003, 242416803, 251472602, 257742001, 266797801, 269584203, 282819603, 291178802, 307897201,
				311380203, 319739402, 324615603, 333671403, 339940082, 342726003, 349690801, 353869682, 360834483,
				365013362, 369888723, 372674643, 397051441, 421428241, 424214162, 427696563, 433964883, 442322642,
				452073361, 454859283, 463913522, 472271281, 477146643, 493165681, 498041043, 505005842, 507791763,
				514756561, 521024882, 527293201, 539133361, 541222802, 545401683, 550973523, 555152402, 560724243,
				583708081, 588583442, 591369363, 596941202, 600423603, 608084881, 610870802, 617139122, 619925043,
				628979281, 631765202, 638033523, 642212402, 659624402, 662410323, 670768082, 674250483, 680518801,
				686090642, 691662483, 694448402, 704895601, 706985042, 711163923, 714646323, 717432242, 720914643,
				727879441, 736933681, 741809043, 745291442, 748773843, 752952720,
			};
    private int[] workBuffer = new int[]
		{
				106483203, 109966202, 119718603, 123201601, 132954003, 136437002, 142706401, 159424801,
				163604402, 167087401, 171267002, 174053403, 177536402, 183805803, 186592202, 190771803, 210973201,
				214456202, 217939203, 221422203, 228388202, 231174603, 234657602, 238140601, 240927001, 245106602,
				251376001, 264611401, 268094402, 270880803, 275060403, 281329802, 284116203, 287599203, 291778801,
				294565202, 298048203, 318249601, 321036002, 323822403, 328002003, 334271402, 337754163, 341933043,
				344718962, 347504883, 351683761, 357952082, 371881681, 374667602, 378150003, 381632403, 387900722,
				390686643, 396258483, 399044401, 404616242, 411581043, 415063441, 428296563, 431082482, 440833203,
				445012081, 454066323, 457548722, 463817041, 480532563, 484014962, 487497361, 491676242, 494462163,
				498641042, 504909362, 507695283, 511177681, 534858003, 537643922, 546698163, 550877041, 559234803,
				563413682, 569682001, 587790483, 590576402, 594058801, 597541202, 601023603, 604506002, 610774322,
				614256723, 617739121, 636640561, 640819442, 644301843, 647784243, 653356082, 656838483, 660320883,
				664499761, 667285682, 670768083, 676339921, 690269521, 693751922, 697234323, 700716723, 706288562,
				709074483, 712556883, 716735761, 719521682, 723700563, 744594961, 747380882, 750863283, 754345683,
				759917522, 763399923, 767578803, 770364721, 773847122, 776633041, 783597843, 797527441, 801009842,
				803795763, 807974643, 813546482, 816332403, 819814803, 824690161, 829565522, 836530323, 840012721,
			};
    private int[] tickCoords = new int[]
		{
				20201401, 43189201, 66873601, 91951201, 103793401, 108669602, 114939001, 120511803, 126781201,
				132354002, 136533601, 144892801, 151858801, 157431602, 163701003, 174846602, 180419401, 199924201,
				204800402, 211766403, 216642602, 222912001, 229181402, 235450803, 241023601, 247293001, 252865802,
				260528403, 271674003, 277246801, 283999202, 286785601, 295358402, 298841403, 308593801, 319739402,
				332974802, 335761201, 339243602, 343422483, 346904881, 355262641, 367102802, 371978163, 382425361,
				392176082, 404712721, 413766963, 418642322, 429089521, 434661362, 440233203, 457645201, 469485362,
				475057203, 495951602, 498041041, 501523443, 506398802, 507791761, 511970643, 518238962, 519631921,
				524507282, 527293203, 530079122, 531472083, 534954481, 541919282, 543312241, 547491123, 553759442,
				555152401, 559331283, 565599602, 567689041, 571867923, 577439762, 583011601, 589279922, 595548241,
				602513042, 608781363, 614353202, 620621521, 626193362, 632461681, 638730001, 644301843, 650570161,
				656142002, 663106801, 668678643, 674250482, 679822321, 686090641, 692358962, 695144883, 699323762,
				702109683, 704199123, 709770961, 716039282, 757131601, 782204881, 805500000,
			};
    /**
     * Time by which a note spawns ahead of its beat, in microseconds; set by resetRound.
     */
    private long leadTime;
    /**
     * The one player used both for looping menu music and for the current song.
     */
    private Player backgroundPlayer;
    public static boolean firstRun = true;
    /**
     * Wall-clock ms at which the song player started; updatePlay spawns nothing while it is 0.
     */
    public static long songStart = 0;
    public boolean canRun = true;
    public static long elapsedTime2 = 0;
    // Vertical bounds of the hit zones, from the narrowest (perfect) to the widest.
    private short perfectMin;
    private short perfectMax;
    private short goodMin;
    private short goodMax;
    private short hitMin;
    private short hitMax;
    /**
     * Next beatMap entry to spawn; after a round it equals the number of notes spawned and is the
     * divisor in drawStats.
     */
    private short nextNoteIndex;
    /**
     * Beat entries of the current song, each stored as time * 10 + lane.
     */
    private int[] beatMap;
    public boolean autoPlay;
    /**
     * Pool of 45 falling notes. Lane one writes indices 0..13, lane two 15..28 and lane three
     * 30..43, each as a ring that overwrites its oldest entry.
     */
    private short[] noteX = new short[45];
    private short[] noteY = new short[45];
    private boolean[] noteActive = new boolean[45];
    private boolean[] noteHittable = new boolean[45];
    private short[] noteScore = new short[45];
    private short laneOneNext = 0;
    /**
     * MAX_TASK / 4 * 3 = 15 and MAX_TASK * 3 / 2 = 30 are the first pool index of lanes two and
     * three, the same values resetRound sets.
     */
    private short laneTwoNext = (short) (MAX_TASK / 4 * 3);
    private short laneThreeNext = (short) (MAX_TASK * 3 / 2);
    public short[] arrowX = new short[]
		{ 65, 102, 140, };
    /**
     * Lane x positions in play-page coordinates; paint translates by -56 before drawing notes and
     * actors, so lane one shows at x 27.
     */
    public short[] laneX = new short[]
		{ 83, 120, 158, };
    public int comboThreshold = 258;
    public boolean fastMode;
    /**
     * Pixels a note falls per frame.
     */
    private short noteSpeed = 5;
    /**
     * Half-width in pixels of the perfect zone; the good and hit zones are two and three times as
     * wide.
     */
    public int judgeWindow = 5;
    public int cellSize = 274;
    public int lastKeyA = -1;
    public int colOffset = -1;
    public int laneCount = 5;
    /**
     * Per-round tallies: [0] perfect, [1] good, [2] bad, [3] missed, [4] best combo.
     */
    public int[] resultCounts = new int[5];
    public static int hitStreak;
    /**
     * hitStreak counts consecutive hits; combo starts rising only from the fifth of them, and a
     * bad hit or a miss resets both.
     */
    public int combo;
    /**
     * Server list in groups of three strings per song; page 40 passes the first string of the
     * selected group to the download task.
     */
    public static String[] serverSongs;
    public static String userId;
    public static boolean isFirstRun;
    public static String defaultNickname = "小明";
    public static String defaultGender = "男";
    public static String defaultCity = "北京";
    public static String defaultQq = "1234567890";
    public static String defaultMsn = "1234567890@111.com";
    public static String defaultMail = "1234567890@111.com";
    public static String failureText = "";
    public static String defaultExtra;
    public static int downloadIndex;
    /**
     * Difficulty per song: bytes 0..3 for the built-in songs, byte 4 + (slot - 1) for stored slot
     * s.
     */
    public static byte[] difficultyRecord = new byte[34];
    public WapBrowser browser;
    public boolean browserShown = false;
    public int frameSkip = 0;
    public boolean gameOverFlag = false;
    public String lastCommand = null;
    /**
     * Twenty strings that loadResources builds from the decrypted payload; the splash paint passes
     * each one once through decodeString.
     */
    private static String[] buttonLabels = new String[20];
    /**
     * Filled by the static block; loadKey decrypts it, loadResources replaces it with the payload,
     * and it is nulled afterwards.
     */
    private static byte[] resourceBytes = new byte[1083];
    // counts how many button labels have been decoded
    private int idleTime = 0;
    /**
     * Splash timing: elapsedMs advances by one frameDelayMs per shown frame, so 64 ms frames and a
     * 2048 ms end give 32 shown frames.
     */
    private int frameDelayMs;
    private long endTimeMs;
    private static long elapsedMs;
    private static MIDlet midlet;
    /**
     * Splash image created from the decrypted payload.
     */
    private Image cachedImage;
    /**
     * decryptData rejects any blob whose first byte differs from this value.
     */
    private byte difficultyLevel = 2;
    /**
     * RC4 state: keyBuffer is the permutation, and bufferPos and bufferLimit are the i and j
     * counters carried between rc4Crypt calls.
     */
    private final byte[] keyBuffer = new byte[256];
    private int bufferPos;
    private int bufferLimit;
    private int bufferFill;
    /**
     * bufferFill and h1..h4 are the five SHA-1 chaining words; byteCount counts the bits hashed in
     * full blocks.
     */
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long byteCount;
    /**
     * Bytes waiting in block until it holds 64; lineWidths is the 80-word message schedule of
     * processSha1Block.
     */
    private int bufLen;
    private byte[] block;
    private int[] lineWidths;
    /**
     * Startup stage: 0 during the splash, 1 after markStarted, and 2 after the first hideNotify.
     * openResource, currentMillis, run and paint all branch on it.
     */
    private static int blobIndex = 0;
    private static int seedInt1 = 3172577;
    private static long seedLong1 = -745015639;
    private static int seedInt2 = 19526;
    private static long seedLong2 = -140614749;
    private static int seedInt3 = -270746416;
    private static long seedLong3 = -500986963;
    private static int seedInt4 = 1333439271;
    private static long seedLong4 = -746064438;
    /**
     * Values that verifyKeyA and verifyKeyB compare label hashes against.
     */
    private static int keyHashA = 466737406;
    private static long seedLong5 = -1484669029;
    private static int seedInt6 = -126577053;
    private static long seedLong6 = -1938690742;
    private static int keyHashB = 337966546;
    private static long seedLong7 = 1402502940;
    private static int seedInt8 = -1923111440;
    private static long seedLong8 = 466737406;
    private static int seedInt9 = -1671684058;
    private static long seedLong9 = 1788025160;
    private static int seedInt10 = 3172581;
    private static long seedLong10 = -106482985;
    public static String defaultAge = "26";
    public static final int MAX_TASK = 20;


    static {
        // Fills resourceBytes with the blob that loadKey decrypts when the MIDlet constructor
        // runs; the other two locals are never read.
        Object x = null;
        byte[] moduleReal = new byte[1083];

        // Inline data blob 1
	resourceBytes[0]=(byte)2; resourceBytes[1]=(byte)-74; resourceBytes[2]=(byte)-61; resourceBytes[3]=(byte)24; resourceBytes[4]=(byte)2; resourceBytes[5]=(byte)73; 
	resourceBytes[6]=(byte)-88; resourceBytes[7]=(byte)-59; resourceBytes[8]=(byte)-32; resourceBytes[9]=(byte)-75; resourceBytes[10]=(byte)71; resourceBytes[11]=(byte)-75; 
	resourceBytes[12]=(byte)-84; resourceBytes[13]=(byte)52; resourceBytes[14]=(byte)14; resourceBytes[15]=(byte)90; resourceBytes[16]=(byte)63; resourceBytes[17]=(byte)-90; 
	resourceBytes[18]=(byte)-114; resourceBytes[19]=(byte)-15; resourceBytes[20]=(byte)124; resourceBytes[21]=(byte)-30; resourceBytes[22]=(byte)0; resourceBytes[23]=(byte)-9; 
	resourceBytes[24]=(byte)90; resourceBytes[25]=(byte)99; resourceBytes[26]=(byte)-23; resourceBytes[27]=(byte)1; resourceBytes[28]=(byte)-7; resourceBytes[29]=(byte)98; 
	resourceBytes[30]=(byte)-14; resourceBytes[31]=(byte)114; resourceBytes[32]=(byte)-101; resourceBytes[33]=(byte)-55; resourceBytes[34]=(byte)-76; resourceBytes[35]=(byte)-49; 
	resourceBytes[36]=(byte)-16; resourceBytes[37]=(byte)-60; resourceBytes[38]=(byte)-10; resourceBytes[39]=(byte)15; resourceBytes[40]=(byte)-122; resourceBytes[41]=(byte)-71; 
	resourceBytes[42]=(byte)-72; resourceBytes[43]=(byte)1; resourceBytes[44]=(byte)-90; resourceBytes[45]=(byte)-48; resourceBytes[46]=(byte)-12; resourceBytes[47]=(byte)88; 
	resourceBytes[48]=(byte)124; resourceBytes[49]=(byte)-71; resourceBytes[50]=(byte)109; resourceBytes[51]=(byte)-93; resourceBytes[52]=(byte)-121; resourceBytes[53]=(byte)117; 
	resourceBytes[54]=(byte)-58; resourceBytes[55]=(byte)-43; resourceBytes[56]=(byte)-101; resourceBytes[57]=(byte)-113; resourceBytes[58]=(byte)-64; resourceBytes[59]=(byte)113; 
	resourceBytes[60]=(byte)6; resourceBytes[61]=(byte)97; resourceBytes[62]=(byte)61; resourceBytes[63]=(byte)-106; resourceBytes[64]=(byte)-115; resourceBytes[65]=(byte)-13; 
	resourceBytes[66]=(byte)-10; resourceBytes[67]=(byte)-34; resourceBytes[68]=(byte)-83; resourceBytes[69]=(byte)2; resourceBytes[70]=(byte)72; resourceBytes[71]=(byte)-38; 
	resourceBytes[72]=(byte)121; resourceBytes[73]=(byte)-120; resourceBytes[74]=(byte)-83; resourceBytes[75]=(byte)-55; resourceBytes[76]=(byte)61; resourceBytes[77]=(byte)107; 
	resourceBytes[78]=(byte)53; resourceBytes[79]=(byte)95; resourceBytes[80]=(byte)-92; resourceBytes[81]=(byte)-57; resourceBytes[82]=(byte)-110; resourceBytes[83]=(byte)-94; 
	resourceBytes[84]=(byte)9; resourceBytes[85]=(byte)-15; resourceBytes[86]=(byte)13; resourceBytes[87]=(byte)-5; resourceBytes[88]=(byte)-56; resourceBytes[89]=(byte)60; 
	resourceBytes[90]=(byte)121; resourceBytes[91]=(byte)-5; resourceBytes[92]=(byte)-39; resourceBytes[93]=(byte)52; resourceBytes[94]=(byte)11; resourceBytes[95]=(byte)-77; 
	resourceBytes[96]=(byte)-32; resourceBytes[97]=(byte)-3; resourceBytes[98]=(byte)113; resourceBytes[99]=(byte)-113; resourceBytes[100]=(byte)-75; resourceBytes[101]=(byte)-23; 
	resourceBytes[102]=(byte)31; resourceBytes[103]=(byte)31; resourceBytes[104]=(byte)115; resourceBytes[105]=(byte)17; resourceBytes[106]=(byte)117; resourceBytes[107]=(byte)-66; 
	resourceBytes[108]=(byte)-7; resourceBytes[109]=(byte)-10; resourceBytes[110]=(byte)-122; resourceBytes[111]=(byte)68; resourceBytes[112]=(byte)24; resourceBytes[113]=(byte)33; 
	resourceBytes[114]=(byte)-108; resourceBytes[115]=(byte)-7; resourceBytes[116]=(byte)0; resourceBytes[117]=(byte)-44; resourceBytes[118]=(byte)127; resourceBytes[119]=(byte)-117; 
	resourceBytes[120]=(byte)-28; resourceBytes[121]=(byte)-78; resourceBytes[122]=(byte)-74; resourceBytes[123]=(byte)-101; resourceBytes[124]=(byte)119; resourceBytes[125]=(byte)-123; 
	resourceBytes[126]=(byte)-127; resourceBytes[127]=(byte)21; resourceBytes[128]=(byte)14; resourceBytes[129]=(byte)109; resourceBytes[130]=(byte)51; resourceBytes[131]=(byte)67; 
	resourceBytes[132]=(byte)-35; resourceBytes[133]=(byte)-88; resourceBytes[134]=(byte)-125; resourceBytes[135]=(byte)77; resourceBytes[136]=(byte)11; resourceBytes[137]=(byte)-44; 
	resourceBytes[138]=(byte)-36; resourceBytes[139]=(byte)7; resourceBytes[140]=(byte)-33; resourceBytes[141]=(byte)20; resourceBytes[142]=(byte)-71; resourceBytes[143]=(byte)-47; 
	resourceBytes[144]=(byte)-85; resourceBytes[145]=(byte)16; resourceBytes[146]=(byte)117; resourceBytes[147]=(byte)-22; resourceBytes[148]=(byte)71; resourceBytes[149]=(byte)-5; 
	resourceBytes[150]=(byte)36; resourceBytes[151]=(byte)8; resourceBytes[152]=(byte)116; resourceBytes[153]=(byte)22; resourceBytes[154]=(byte)-26; resourceBytes[155]=(byte)69; 
	resourceBytes[156]=(byte)102; resourceBytes[157]=(byte)54; resourceBytes[158]=(byte)-33; resourceBytes[159]=(byte)40; resourceBytes[160]=(byte)-22; resourceBytes[161]=(byte)-2; 
	resourceBytes[162]=(byte)-102; resourceBytes[163]=(byte)81; resourceBytes[164]=(byte)64; resourceBytes[165]=(byte)-126; resourceBytes[166]=(byte)-73; resourceBytes[167]=(byte)22; 
	resourceBytes[168]=(byte)-123; resourceBytes[169]=(byte)-16; resourceBytes[170]=(byte)38; resourceBytes[171]=(byte)103; resourceBytes[172]=(byte)81; resourceBytes[173]=(byte)47; 
	resourceBytes[174]=(byte)-63; resourceBytes[175]=(byte)-126; resourceBytes[176]=(byte)104; resourceBytes[177]=(byte)-36; resourceBytes[178]=(byte)-75; resourceBytes[179]=(byte)110; 
	resourceBytes[180]=(byte)108; resourceBytes[181]=(byte)-46; resourceBytes[182]=(byte)98; resourceBytes[183]=(byte)-124; resourceBytes[184]=(byte)-30; resourceBytes[185]=(byte)115; 
	resourceBytes[186]=(byte)105; resourceBytes[187]=(byte)-126; resourceBytes[188]=(byte)27; resourceBytes[189]=(byte)-45; resourceBytes[190]=(byte)-35; resourceBytes[191]=(byte)67; 
	resourceBytes[192]=(byte)-106; resourceBytes[193]=(byte)-35; resourceBytes[194]=(byte)67; resourceBytes[195]=(byte)11; resourceBytes[196]=(byte)98; resourceBytes[197]=(byte)63; 
	resourceBytes[198]=(byte)17; resourceBytes[199]=(byte)-14; resourceBytes[200]=(byte)125; resourceBytes[201]=(byte)-103; resourceBytes[202]=(byte)-48; resourceBytes[203]=(byte)-3; 
	resourceBytes[204]=(byte)-77; resourceBytes[205]=(byte)88; resourceBytes[206]=(byte)-128; resourceBytes[207]=(byte)-23; resourceBytes[208]=(byte)-34; resourceBytes[209]=(byte)15; 
	resourceBytes[210]=(byte)98; resourceBytes[211]=(byte)-119; resourceBytes[212]=(byte)4; resourceBytes[213]=(byte)-89; resourceBytes[214]=(byte)-89; resourceBytes[215]=(byte)55; 
	resourceBytes[216]=(byte)54; resourceBytes[217]=(byte)89; resourceBytes[218]=(byte)-95; resourceBytes[219]=(byte)-10; resourceBytes[220]=(byte)7; resourceBytes[221]=(byte)-59; 
	resourceBytes[222]=(byte)54; resourceBytes[223]=(byte)45; resourceBytes[224]=(byte)111; resourceBytes[225]=(byte)99; resourceBytes[226]=(byte)46; resourceBytes[227]=(byte)21; 
	resourceBytes[228]=(byte)-22; resourceBytes[229]=(byte)-13; resourceBytes[230]=(byte)22; resourceBytes[231]=(byte)6; resourceBytes[232]=(byte)-16; resourceBytes[233]=(byte)94; 
	resourceBytes[234]=(byte)-40; resourceBytes[235]=(byte)52; resourceBytes[236]=(byte)-76; resourceBytes[237]=(byte)87; resourceBytes[238]=(byte)2; resourceBytes[239]=(byte)-50; 
	resourceBytes[240]=(byte)-126; resourceBytes[241]=(byte)14; resourceBytes[242]=(byte)-34; resourceBytes[243]=(byte)-7; resourceBytes[244]=(byte)-42; resourceBytes[245]=(byte)68; 
	resourceBytes[246]=(byte)-126; resourceBytes[247]=(byte)-71; resourceBytes[248]=(byte)-123; resourceBytes[249]=(byte)42; resourceBytes[250]=(byte)16; resourceBytes[251]=(byte)-36; 
	resourceBytes[252]=(byte)-86; resourceBytes[253]=(byte)91; resourceBytes[254]=(byte)89; resourceBytes[255]=(byte)-33; resourceBytes[256]=(byte)61; resourceBytes[257]=(byte)109; 
	resourceBytes[258]=(byte)24; resourceBytes[259]=(byte)-16; resourceBytes[260]=(byte)58; resourceBytes[261]=(byte)12; resourceBytes[262]=(byte)104; resourceBytes[263]=(byte)-81; 
	resourceBytes[264]=(byte)88; resourceBytes[265]=(byte)-17; resourceBytes[266]=(byte)91; resourceBytes[267]=(byte)2; resourceBytes[268]=(byte)37; resourceBytes[269]=(byte)-99; 
	resourceBytes[270]=(byte)117; resourceBytes[271]=(byte)8; resourceBytes[272]=(byte)17; resourceBytes[273]=(byte)-63; resourceBytes[274]=(byte)-96; resourceBytes[275]=(byte)95; 
	resourceBytes[276]=(byte)-46; resourceBytes[277]=(byte)89; resourceBytes[278]=(byte)-14; resourceBytes[279]=(byte)-34; resourceBytes[280]=(byte)-27; resourceBytes[281]=(byte)-55; 
	resourceBytes[282]=(byte)-122; resourceBytes[283]=(byte)-91; resourceBytes[284]=(byte)-37; resourceBytes[285]=(byte)-4; resourceBytes[286]=(byte)-97; resourceBytes[287]=(byte)-63; 
	resourceBytes[288]=(byte)-1; resourceBytes[289]=(byte)34; resourceBytes[290]=(byte)111; resourceBytes[291]=(byte)-102; resourceBytes[292]=(byte)-32; resourceBytes[293]=(byte)-43; 
	resourceBytes[294]=(byte)106; resourceBytes[295]=(byte)30; resourceBytes[296]=(byte)52; resourceBytes[297]=(byte)-72; resourceBytes[298]=(byte)107; resourceBytes[299]=(byte)90; 
	resourceBytes[300]=(byte)-88; resourceBytes[301]=(byte)91; resourceBytes[302]=(byte)19; resourceBytes[303]=(byte)80; resourceBytes[304]=(byte)-69; resourceBytes[305]=(byte)92; 
	resourceBytes[306]=(byte)-69; resourceBytes[307]=(byte)87; resourceBytes[308]=(byte)-88; resourceBytes[309]=(byte)-111; resourceBytes[310]=(byte)86; resourceBytes[311]=(byte)64; 
	resourceBytes[312]=(byte)-80; resourceBytes[313]=(byte)-71; resourceBytes[314]=(byte)-42; resourceBytes[315]=(byte)87; resourceBytes[316]=(byte)70; resourceBytes[317]=(byte)92; 
	resourceBytes[318]=(byte)-50; resourceBytes[319]=(byte)-85; resourceBytes[320]=(byte)22; resourceBytes[321]=(byte)-119; resourceBytes[322]=(byte)115; resourceBytes[323]=(byte)-46; 
	resourceBytes[324]=(byte)-13; resourceBytes[325]=(byte)36; resourceBytes[326]=(byte)-96; resourceBytes[327]=(byte)-52; resourceBytes[328]=(byte)-32; resourceBytes[329]=(byte)17; 
	resourceBytes[330]=(byte)61; resourceBytes[331]=(byte)-96; resourceBytes[332]=(byte)-46; resourceBytes[333]=(byte)-91; resourceBytes[334]=(byte)24; resourceBytes[335]=(byte)34; 
	resourceBytes[336]=(byte)-49; resourceBytes[337]=(byte)69; resourceBytes[338]=(byte)126; resourceBytes[339]=(byte)23; resourceBytes[340]=(byte)-97; resourceBytes[341]=(byte)49; 
	resourceBytes[342]=(byte)121; resourceBytes[343]=(byte)126; resourceBytes[344]=(byte)122; resourceBytes[345]=(byte)98; resourceBytes[346]=(byte)-89; resourceBytes[347]=(byte)-15; 
	resourceBytes[348]=(byte)-8; resourceBytes[349]=(byte)64; resourceBytes[350]=(byte)82; resourceBytes[351]=(byte)-72; resourceBytes[352]=(byte)-111; resourceBytes[353]=(byte)-60; 
	resourceBytes[354]=(byte)31; resourceBytes[355]=(byte)25; resourceBytes[356]=(byte)-119; resourceBytes[357]=(byte)40; resourceBytes[358]=(byte)-77; resourceBytes[359]=(byte)-122; 
	resourceBytes[360]=(byte)-30; resourceBytes[361]=(byte)66; resourceBytes[362]=(byte)-1; resourceBytes[363]=(byte)38; resourceBytes[364]=(byte)116; resourceBytes[365]=(byte)-7; 
	resourceBytes[366]=(byte)-93; resourceBytes[367]=(byte)-80; resourceBytes[368]=(byte)106; resourceBytes[369]=(byte)125; resourceBytes[370]=(byte)-37; resourceBytes[371]=(byte)-12; 
	resourceBytes[372]=(byte)-93; resourceBytes[373]=(byte)-13; resourceBytes[374]=(byte)54; resourceBytes[375]=(byte)25; resourceBytes[376]=(byte)-15; resourceBytes[377]=(byte)-44; 
	resourceBytes[378]=(byte)-21; resourceBytes[379]=(byte)-111; resourceBytes[380]=(byte)76; resourceBytes[381]=(byte)-36; resourceBytes[382]=(byte)92; resourceBytes[383]=(byte)108; 
	resourceBytes[384]=(byte)74; resourceBytes[385]=(byte)-32; resourceBytes[386]=(byte)-120; resourceBytes[387]=(byte)-76; resourceBytes[388]=(byte)-90; resourceBytes[389]=(byte)-92; 
	resourceBytes[390]=(byte)-17; resourceBytes[391]=(byte)-88; resourceBytes[392]=(byte)90; resourceBytes[393]=(byte)-2; resourceBytes[394]=(byte)50; resourceBytes[395]=(byte)-25; 
	resourceBytes[396]=(byte)-80; resourceBytes[397]=(byte)27; resourceBytes[398]=(byte)-101; resourceBytes[399]=(byte)-12; resourceBytes[400]=(byte)-45; resourceBytes[401]=(byte)92; 
	resourceBytes[402]=(byte)62; resourceBytes[403]=(byte)125; resourceBytes[404]=(byte)-39; resourceBytes[405]=(byte)67; resourceBytes[406]=(byte)64; resourceBytes[407]=(byte)-80; 
	resourceBytes[408]=(byte)33; resourceBytes[409]=(byte)12; resourceBytes[410]=(byte)90; resourceBytes[411]=(byte)97; resourceBytes[412]=(byte)-123; resourceBytes[413]=(byte)-114; 
	resourceBytes[414]=(byte)-82; resourceBytes[415]=(byte)-34; resourceBytes[416]=(byte)64; resourceBytes[417]=(byte)-4; resourceBytes[418]=(byte)-59; resourceBytes[419]=(byte)50; 
	resourceBytes[420]=(byte)25; resourceBytes[421]=(byte)-53; resourceBytes[422]=(byte)-102; resourceBytes[423]=(byte)-35; resourceBytes[424]=(byte)-111; resourceBytes[425]=(byte)-117; 
	resourceBytes[426]=(byte)58; resourceBytes[427]=(byte)51; resourceBytes[428]=(byte)62; resourceBytes[429]=(byte)-10; resourceBytes[430]=(byte)51; resourceBytes[431]=(byte)-58; 
	resourceBytes[432]=(byte)-112; resourceBytes[433]=(byte)-88; resourceBytes[434]=(byte)72; resourceBytes[435]=(byte)-81; resourceBytes[436]=(byte)-4; resourceBytes[437]=(byte)-41; 
	resourceBytes[438]=(byte)-40; resourceBytes[439]=(byte)-35; resourceBytes[440]=(byte)23; resourceBytes[441]=(byte)-94; resourceBytes[442]=(byte)-32; resourceBytes[443]=(byte)-21; 
	resourceBytes[444]=(byte)98; resourceBytes[445]=(byte)31; resourceBytes[446]=(byte)97; resourceBytes[447]=(byte)66; resourceBytes[448]=(byte)-31; resourceBytes[449]=(byte)-122; 
	resourceBytes[450]=(byte)-69; resourceBytes[451]=(byte)103; resourceBytes[452]=(byte)-26; resourceBytes[453]=(byte)-94; resourceBytes[454]=(byte)-74; resourceBytes[455]=(byte)-117; 
	resourceBytes[456]=(byte)113; resourceBytes[457]=(byte)-32; resourceBytes[458]=(byte)-85; resourceBytes[459]=(byte)107; resourceBytes[460]=(byte)85; resourceBytes[461]=(byte)8; 
	resourceBytes[462]=(byte)-2; resourceBytes[463]=(byte)-123; resourceBytes[464]=(byte)-96; resourceBytes[465]=(byte)-81; resourceBytes[466]=(byte)116; resourceBytes[467]=(byte)-17; 
	resourceBytes[468]=(byte)37; resourceBytes[469]=(byte)-33; resourceBytes[470]=(byte)-57; resourceBytes[471]=(byte)-116; resourceBytes[472]=(byte)-83; resourceBytes[473]=(byte)-93; 
	resourceBytes[474]=(byte)-15; resourceBytes[475]=(byte)-9; resourceBytes[476]=(byte)-121; resourceBytes[477]=(byte)109; resourceBytes[478]=(byte)-7; resourceBytes[479]=(byte)-64; 
	resourceBytes[480]=(byte)59; resourceBytes[481]=(byte)38; resourceBytes[482]=(byte)-76; resourceBytes[483]=(byte)-95; resourceBytes[484]=(byte)94; resourceBytes[485]=(byte)121; 
	resourceBytes[486]=(byte)-52; resourceBytes[487]=(byte)112; resourceBytes[488]=(byte)34; resourceBytes[489]=(byte)79; resourceBytes[490]=(byte)6; resourceBytes[491]=(byte)-99; 
	resourceBytes[492]=(byte)47; resourceBytes[493]=(byte)72; resourceBytes[494]=(byte)98; resourceBytes[495]=(byte)37; resourceBytes[496]=(byte)16; resourceBytes[497]=(byte)-50; 
	resourceBytes[498]=(byte)-122; resourceBytes[499]=(byte)-22; resourceBytes[500]=(byte)111; resourceBytes[501]=(byte)-27; resourceBytes[502]=(byte)-17; resourceBytes[503]=(byte)-65; 
	resourceBytes[504]=(byte)93; resourceBytes[505]=(byte)-78; resourceBytes[506]=(byte)-19; resourceBytes[507]=(byte)126; resourceBytes[508]=(byte)27; resourceBytes[509]=(byte)96; 
	resourceBytes[510]=(byte)-111; resourceBytes[511]=(byte)42; resourceBytes[512]=(byte)-114; resourceBytes[513]=(byte)-67; resourceBytes[514]=(byte)26; resourceBytes[515]=(byte)19; 
	resourceBytes[516]=(byte)-85; resourceBytes[517]=(byte)-80; resourceBytes[518]=(byte)5; resourceBytes[519]=(byte)83; resourceBytes[520]=(byte)92; resourceBytes[521]=(byte)-113; 
	resourceBytes[522]=(byte)-92; resourceBytes[523]=(byte)-66; resourceBytes[524]=(byte)57; resourceBytes[525]=(byte)-14; resourceBytes[526]=(byte)73; resourceBytes[527]=(byte)-28; 
	resourceBytes[528]=(byte)-99; resourceBytes[529]=(byte)-100; resourceBytes[530]=(byte)52; resourceBytes[531]=(byte)-24; resourceBytes[532]=(byte)23; resourceBytes[533]=(byte)-98; 
	resourceBytes[534]=(byte)-104; resourceBytes[535]=(byte)-128; resourceBytes[536]=(byte)5; resourceBytes[537]=(byte)27; resourceBytes[538]=(byte)80; resourceBytes[539]=(byte)-19; 
	resourceBytes[540]=(byte)46; resourceBytes[541]=(byte)-72; resourceBytes[542]=(byte)-118; resourceBytes[543]=(byte)-60; resourceBytes[544]=(byte)-58; resourceBytes[545]=(byte)-112; 
	resourceBytes[546]=(byte)-11; resourceBytes[547]=(byte)17; resourceBytes[548]=(byte)-97; resourceBytes[549]=(byte)-94; resourceBytes[550]=(byte)-124; resourceBytes[551]=(byte)-9; 
	resourceBytes[552]=(byte)-107; resourceBytes[553]=(byte)-10; resourceBytes[554]=(byte)111; resourceBytes[555]=(byte)-105; resourceBytes[556]=(byte)-52; resourceBytes[557]=(byte)-71; 
	resourceBytes[558]=(byte)-83; resourceBytes[559]=(byte)-10; resourceBytes[560]=(byte)125; resourceBytes[561]=(byte)16; resourceBytes[562]=(byte)-65; resourceBytes[563]=(byte)-56; 
	resourceBytes[564]=(byte)-94; resourceBytes[565]=(byte)-8; resourceBytes[566]=(byte)-35; resourceBytes[567]=(byte)-3; resourceBytes[568]=(byte)19; resourceBytes[569]=(byte)-13; 
	resourceBytes[570]=(byte)-60; resourceBytes[571]=(byte)-13; resourceBytes[572]=(byte)-26; resourceBytes[573]=(byte)16; resourceBytes[574]=(byte)-23; resourceBytes[575]=(byte)-100; 
	resourceBytes[576]=(byte)-123; resourceBytes[577]=(byte)42; resourceBytes[578]=(byte)60; resourceBytes[579]=(byte)32; resourceBytes[580]=(byte)-31; resourceBytes[581]=(byte)-75; 
	resourceBytes[582]=(byte)37; resourceBytes[583]=(byte)-101; resourceBytes[584]=(byte)-114; resourceBytes[585]=(byte)126; resourceBytes[586]=(byte)18; resourceBytes[587]=(byte)-71; 
	resourceBytes[588]=(byte)-60; resourceBytes[589]=(byte)89; resourceBytes[590]=(byte)61; resourceBytes[591]=(byte)46; resourceBytes[592]=(byte)-66; resourceBytes[593]=(byte)29; 
	resourceBytes[594]=(byte)73; resourceBytes[595]=(byte)27; resourceBytes[596]=(byte)-25; resourceBytes[597]=(byte)0; resourceBytes[598]=(byte)107; resourceBytes[599]=(byte)115; 
	resourceBytes[600]=(byte)-80; resourceBytes[601]=(byte)-29; resourceBytes[602]=(byte)67; resourceBytes[603]=(byte)-21; resourceBytes[604]=(byte)-75; resourceBytes[605]=(byte)1; 
	resourceBytes[606]=(byte)78; resourceBytes[607]=(byte)19; resourceBytes[608]=(byte)-92; resourceBytes[609]=(byte)32; resourceBytes[610]=(byte)-75; resourceBytes[611]=(byte)-115; 
	resourceBytes[612]=(byte)-30; resourceBytes[613]=(byte)-16; resourceBytes[614]=(byte)54; resourceBytes[615]=(byte)118; resourceBytes[616]=(byte)-111; resourceBytes[617]=(byte)52; 
	resourceBytes[618]=(byte)23; resourceBytes[619]=(byte)1; resourceBytes[620]=(byte)-124; resourceBytes[621]=(byte)-16; resourceBytes[622]=(byte)84; resourceBytes[623]=(byte)-36; 
	resourceBytes[624]=(byte)-117; resourceBytes[625]=(byte)-89; resourceBytes[626]=(byte)-106; resourceBytes[627]=(byte)48; resourceBytes[628]=(byte)-106; resourceBytes[629]=(byte)38; 
	resourceBytes[630]=(byte)96; resourceBytes[631]=(byte)30; resourceBytes[632]=(byte)-111; resourceBytes[633]=(byte)-10; resourceBytes[634]=(byte)-67; resourceBytes[635]=(byte)24; 
	resourceBytes[636]=(byte)-65; resourceBytes[637]=(byte)-78; resourceBytes[638]=(byte)75; resourceBytes[639]=(byte)122; resourceBytes[640]=(byte)-15; resourceBytes[641]=(byte)25; 
	resourceBytes[642]=(byte)40; resourceBytes[643]=(byte)-10; resourceBytes[644]=(byte)12; resourceBytes[645]=(byte)99; resourceBytes[646]=(byte)62; resourceBytes[647]=(byte)62; 
	resourceBytes[648]=(byte)-57; resourceBytes[649]=(byte)-64; resourceBytes[650]=(byte)-15; resourceBytes[651]=(byte)56; resourceBytes[652]=(byte)8; resourceBytes[653]=(byte)44; 
	resourceBytes[654]=(byte)54; resourceBytes[655]=(byte)27; resourceBytes[656]=(byte)-4; resourceBytes[657]=(byte)14; resourceBytes[658]=(byte)13; resourceBytes[659]=(byte)101; 
	resourceBytes[660]=(byte)-50; resourceBytes[661]=(byte)-113; resourceBytes[662]=(byte)59; resourceBytes[663]=(byte)-28; resourceBytes[664]=(byte)113; resourceBytes[665]=(byte)19; 
	resourceBytes[666]=(byte)-69; resourceBytes[667]=(byte)-82; resourceBytes[668]=(byte)-113; resourceBytes[669]=(byte)34; resourceBytes[670]=(byte)36; resourceBytes[671]=(byte)-112; 
	resourceBytes[672]=(byte)108; resourceBytes[673]=(byte)23; resourceBytes[674]=(byte)-55; resourceBytes[675]=(byte)2; resourceBytes[676]=(byte)40; resourceBytes[677]=(byte)77; 
	resourceBytes[678]=(byte)52; resourceBytes[679]=(byte)50; resourceBytes[680]=(byte)-106; resourceBytes[681]=(byte)-91; resourceBytes[682]=(byte)96; resourceBytes[683]=(byte)-125; 
	resourceBytes[684]=(byte)-31; resourceBytes[685]=(byte)48; resourceBytes[686]=(byte)104; resourceBytes[687]=(byte)-25; resourceBytes[688]=(byte)45; resourceBytes[689]=(byte)-69; 
	resourceBytes[690]=(byte)16; resourceBytes[691]=(byte)-4; resourceBytes[692]=(byte)14; resourceBytes[693]=(byte)-66; resourceBytes[694]=(byte)10; resourceBytes[695]=(byte)65; 
	resourceBytes[696]=(byte)3; resourceBytes[697]=(byte)121; resourceBytes[698]=(byte)116; resourceBytes[699]=(byte)-44; resourceBytes[700]=(byte)-122; resourceBytes[701]=(byte)-32; 
	resourceBytes[702]=(byte)53; resourceBytes[703]=(byte)-110; resourceBytes[704]=(byte)1; resourceBytes[705]=(byte)-81; resourceBytes[706]=(byte)102; resourceBytes[707]=(byte)-128; 
	resourceBytes[708]=(byte)-116; resourceBytes[709]=(byte)-2; resourceBytes[710]=(byte)-110; resourceBytes[711]=(byte)-87; resourceBytes[712]=(byte)-47; resourceBytes[713]=(byte)20; 
	resourceBytes[714]=(byte)-121; resourceBytes[715]=(byte)-9; resourceBytes[716]=(byte)-123; resourceBytes[717]=(byte)-19; resourceBytes[718]=(byte)-5; resourceBytes[719]=(byte)2; 
	resourceBytes[720]=(byte)126; resourceBytes[721]=(byte)0; resourceBytes[722]=(byte)44; resourceBytes[723]=(byte)92; resourceBytes[724]=(byte)106; resourceBytes[725]=(byte)-112; 
	resourceBytes[726]=(byte)57; resourceBytes[727]=(byte)89; resourceBytes[728]=(byte)4; resourceBytes[729]=(byte)-12; resourceBytes[730]=(byte)19; resourceBytes[731]=(byte)49; 
	resourceBytes[732]=(byte)65; resourceBytes[733]=(byte)-92; resourceBytes[734]=(byte)48; resourceBytes[735]=(byte)-101; resourceBytes[736]=(byte)-31; resourceBytes[737]=(byte)-82; 
	resourceBytes[738]=(byte)63; resourceBytes[739]=(byte)-83; resourceBytes[740]=(byte)97; resourceBytes[741]=(byte)-1; resourceBytes[742]=(byte)76; resourceBytes[743]=(byte)-124; 
	resourceBytes[744]=(byte)-31; resourceBytes[745]=(byte)48; resourceBytes[746]=(byte)-65; resourceBytes[747]=(byte)46; resourceBytes[748]=(byte)-44; resourceBytes[749]=(byte)-56; 
	resourceBytes[750]=(byte)3; resourceBytes[751]=(byte)26; resourceBytes[752]=(byte)-14; resourceBytes[753]=(byte)-57; resourceBytes[754]=(byte)-82; resourceBytes[755]=(byte)-46; 
	resourceBytes[756]=(byte)44; resourceBytes[757]=(byte)24; resourceBytes[758]=(byte)29; resourceBytes[759]=(byte)-69; resourceBytes[760]=(byte)8; resourceBytes[761]=(byte)37; 
	resourceBytes[762]=(byte)-19; resourceBytes[763]=(byte)87; resourceBytes[764]=(byte)-22; resourceBytes[765]=(byte)112; resourceBytes[766]=(byte)3; resourceBytes[767]=(byte)64; 
	resourceBytes[768]=(byte)-59; resourceBytes[769]=(byte)79; resourceBytes[770]=(byte)114; resourceBytes[771]=(byte)-34; resourceBytes[772]=(byte)9; resourceBytes[773]=(byte)-9; 
	resourceBytes[774]=(byte)-64; resourceBytes[775]=(byte)43; resourceBytes[776]=(byte)-75; resourceBytes[777]=(byte)29; resourceBytes[778]=(byte)91; resourceBytes[779]=(byte)-41; 
	resourceBytes[780]=(byte)107; resourceBytes[781]=(byte)97; resourceBytes[782]=(byte)-63; resourceBytes[783]=(byte)74; resourceBytes[784]=(byte)119; resourceBytes[785]=(byte)-34; 
	resourceBytes[786]=(byte)-116; resourceBytes[787]=(byte)39; resourceBytes[788]=(byte)119; resourceBytes[789]=(byte)-110; resourceBytes[790]=(byte)-28; resourceBytes[791]=(byte)-54; 
	resourceBytes[792]=(byte)-118; resourceBytes[793]=(byte)-126; resourceBytes[794]=(byte)33; resourceBytes[795]=(byte)-37; resourceBytes[796]=(byte)-10; resourceBytes[797]=(byte)-67; 
	resourceBytes[798]=(byte)-64; resourceBytes[799]=(byte)-62; resourceBytes[800]=(byte)62; resourceBytes[801]=(byte)10; resourceBytes[802]=(byte)9; resourceBytes[803]=(byte)-96; 
	resourceBytes[804]=(byte)38; resourceBytes[805]=(byte)-86; resourceBytes[806]=(byte)-62; resourceBytes[807]=(byte)39; resourceBytes[808]=(byte)104; resourceBytes[809]=(byte)90; 
	resourceBytes[810]=(byte)75; resourceBytes[811]=(byte)-55; resourceBytes[812]=(byte)-92; resourceBytes[813]=(byte)106; resourceBytes[814]=(byte)117; resourceBytes[815]=(byte)-58; 
	resourceBytes[816]=(byte)-97; resourceBytes[817]=(byte)-31; resourceBytes[818]=(byte)50; resourceBytes[819]=(byte)94; resourceBytes[820]=(byte)118; resourceBytes[821]=(byte)-61; 
	resourceBytes[822]=(byte)62; resourceBytes[823]=(byte)43; resourceBytes[824]=(byte)-79; resourceBytes[825]=(byte)50; resourceBytes[826]=(byte)49; resourceBytes[827]=(byte)-67; 
	resourceBytes[828]=(byte)-83; resourceBytes[829]=(byte)-103; resourceBytes[830]=(byte)89; resourceBytes[831]=(byte)-102; resourceBytes[832]=(byte)46; resourceBytes[833]=(byte)105; 
	resourceBytes[834]=(byte)-124; resourceBytes[835]=(byte)23; resourceBytes[836]=(byte)-15; resourceBytes[837]=(byte)35; resourceBytes[838]=(byte)106; resourceBytes[839]=(byte)20; 
	resourceBytes[840]=(byte)110; resourceBytes[841]=(byte)100; resourceBytes[842]=(byte)-77; resourceBytes[843]=(byte)52; resourceBytes[844]=(byte)113; resourceBytes[845]=(byte)91; 
	resourceBytes[846]=(byte)-94; resourceBytes[847]=(byte)-127; resourceBytes[848]=(byte)-86; resourceBytes[849]=(byte)-110; resourceBytes[850]=(byte)-24; resourceBytes[851]=(byte)21; 
	resourceBytes[852]=(byte)-91; resourceBytes[853]=(byte)35; resourceBytes[854]=(byte)-37; resourceBytes[855]=(byte)-55; resourceBytes[856]=(byte)39; resourceBytes[857]=(byte)37; 
	resourceBytes[858]=(byte)96; resourceBytes[859]=(byte)91; resourceBytes[860]=(byte)99; resourceBytes[861]=(byte)28; resourceBytes[862]=(byte)35; resourceBytes[863]=(byte)11; 
	resourceBytes[864]=(byte)122; resourceBytes[865]=(byte)118; resourceBytes[866]=(byte)26; resourceBytes[867]=(byte)-79; resourceBytes[868]=(byte)-87; resourceBytes[869]=(byte)30; 
	resourceBytes[870]=(byte)-91; resourceBytes[871]=(byte)48; resourceBytes[872]=(byte)-83; resourceBytes[873]=(byte)-46; resourceBytes[874]=(byte)-38; resourceBytes[875]=(byte)-88; 
	resourceBytes[876]=(byte)78; resourceBytes[877]=(byte)-116; resourceBytes[878]=(byte)-71; resourceBytes[879]=(byte)-76; resourceBytes[880]=(byte)98; resourceBytes[881]=(byte)-114; 
	resourceBytes[882]=(byte)80; resourceBytes[883]=(byte)-45; resourceBytes[884]=(byte)119; resourceBytes[885]=(byte)-35; resourceBytes[886]=(byte)-46; resourceBytes[887]=(byte)-40; 
	resourceBytes[888]=(byte)-97; resourceBytes[889]=(byte)39; resourceBytes[890]=(byte)-120; resourceBytes[891]=(byte)24; resourceBytes[892]=(byte)21; resourceBytes[893]=(byte)83; 
	resourceBytes[894]=(byte)-2; resourceBytes[895]=(byte)-102; resourceBytes[896]=(byte)37; resourceBytes[897]=(byte)-94; resourceBytes[898]=(byte)-92; resourceBytes[899]=(byte)-93; 
	resourceBytes[900]=(byte)-52; resourceBytes[901]=(byte)-79; resourceBytes[902]=(byte)12; resourceBytes[903]=(byte)-64; resourceBytes[904]=(byte)-120; resourceBytes[905]=(byte)56; 
	resourceBytes[906]=(byte)98; resourceBytes[907]=(byte)42; resourceBytes[908]=(byte)64; resourceBytes[909]=(byte)-59; resourceBytes[910]=(byte)126; resourceBytes[911]=(byte)122; 
	resourceBytes[912]=(byte)31; resourceBytes[913]=(byte)-99; resourceBytes[914]=(byte)6; resourceBytes[915]=(byte)-95; resourceBytes[916]=(byte)54; resourceBytes[917]=(byte)0; 
	resourceBytes[918]=(byte)115; resourceBytes[919]=(byte)39; resourceBytes[920]=(byte)39; resourceBytes[921]=(byte)76; resourceBytes[922]=(byte)28; resourceBytes[923]=(byte)-102; 
	resourceBytes[924]=(byte)43; resourceBytes[925]=(byte)-91; resourceBytes[926]=(byte)-74; resourceBytes[927]=(byte)-61; resourceBytes[928]=(byte)12; resourceBytes[929]=(byte)47; 
	resourceBytes[930]=(byte)-119; resourceBytes[931]=(byte)86; resourceBytes[932]=(byte)89; resourceBytes[933]=(byte)85; resourceBytes[934]=(byte)-125; resourceBytes[935]=(byte)15; 
	resourceBytes[936]=(byte)-4; resourceBytes[937]=(byte)51; resourceBytes[938]=(byte)88; resourceBytes[939]=(byte)-86; resourceBytes[940]=(byte)105; resourceBytes[941]=(byte)-105; 
	resourceBytes[942]=(byte)69; resourceBytes[943]=(byte)-19; resourceBytes[944]=(byte)-51; resourceBytes[945]=(byte)4; resourceBytes[946]=(byte)-31; resourceBytes[947]=(byte)85; 
	resourceBytes[948]=(byte)70; resourceBytes[949]=(byte)100; resourceBytes[950]=(byte)86; resourceBytes[951]=(byte)-97; resourceBytes[952]=(byte)-21; resourceBytes[953]=(byte)-118; 
	resourceBytes[954]=(byte)44; resourceBytes[955]=(byte)124; resourceBytes[956]=(byte)-88; resourceBytes[957]=(byte)104; resourceBytes[958]=(byte)48; resourceBytes[959]=(byte)100; 
	resourceBytes[960]=(byte)-23; resourceBytes[961]=(byte)-52; resourceBytes[962]=(byte)83; resourceBytes[963]=(byte)-8; resourceBytes[964]=(byte)-49; resourceBytes[965]=(byte)-23; 
	resourceBytes[966]=(byte)115; resourceBytes[967]=(byte)103; resourceBytes[968]=(byte)23; resourceBytes[969]=(byte)-26; resourceBytes[970]=(byte)-76; resourceBytes[971]=(byte)64; 
	resourceBytes[972]=(byte)-95; resourceBytes[973]=(byte)-84; resourceBytes[974]=(byte)46; resourceBytes[975]=(byte)65; resourceBytes[976]=(byte)81; resourceBytes[977]=(byte)31; 
	resourceBytes[978]=(byte)38; resourceBytes[979]=(byte)16; resourceBytes[980]=(byte)-97; resourceBytes[981]=(byte)24; resourceBytes[982]=(byte)-50; resourceBytes[983]=(byte)-54; 
	resourceBytes[984]=(byte)-27; resourceBytes[985]=(byte)-52; resourceBytes[986]=(byte)95; resourceBytes[987]=(byte)81; resourceBytes[988]=(byte)-77; resourceBytes[989]=(byte)92; 
	resourceBytes[990]=(byte)89; resourceBytes[991]=(byte)97; resourceBytes[992]=(byte)-80; resourceBytes[993]=(byte)14; resourceBytes[994]=(byte)122; resourceBytes[995]=(byte)-39; 
	resourceBytes[996]=(byte)12; resourceBytes[997]=(byte)-104; resourceBytes[998]=(byte)23; resourceBytes[999]=(byte)-35; resourceBytes[1000]=(byte)-112; resourceBytes[1001]=(byte)44; 
	resourceBytes[1002]=(byte)115; resourceBytes[1003]=(byte)-122; resourceBytes[1004]=(byte)-96; resourceBytes[1005]=(byte)-95; resourceBytes[1006]=(byte)-40; resourceBytes[1007]=(byte)-100; 
	resourceBytes[1008]=(byte)88; resourceBytes[1009]=(byte)113; resourceBytes[1010]=(byte)110; resourceBytes[1011]=(byte)-58; resourceBytes[1012]=(byte)-84; resourceBytes[1013]=(byte)108; 
	resourceBytes[1014]=(byte)-46; resourceBytes[1015]=(byte)123; resourceBytes[1016]=(byte)83; resourceBytes[1017]=(byte)-43; resourceBytes[1018]=(byte)48; resourceBytes[1019]=(byte)38; 
	resourceBytes[1020]=(byte)78; resourceBytes[1021]=(byte)-15; resourceBytes[1022]=(byte)-65; resourceBytes[1023]=(byte)-76; resourceBytes[1024]=(byte)45; resourceBytes[1025]=(byte)-25; 
	resourceBytes[1026]=(byte)39; resourceBytes[1027]=(byte)-51; resourceBytes[1028]=(byte)-75; resourceBytes[1029]=(byte)-82; resourceBytes[1030]=(byte)-73; resourceBytes[1031]=(byte)-119; 
	resourceBytes[1032]=(byte)-108; resourceBytes[1033]=(byte)1; resourceBytes[1034]=(byte)76; resourceBytes[1035]=(byte)-7; resourceBytes[1036]=(byte)21; resourceBytes[1037]=(byte)-20; 
	resourceBytes[1038]=(byte)34; resourceBytes[1039]=(byte)120; resourceBytes[1040]=(byte)-122; resourceBytes[1041]=(byte)-92; resourceBytes[1042]=(byte)-29; resourceBytes[1043]=(byte)-12; 
	resourceBytes[1044]=(byte)110; resourceBytes[1045]=(byte)-40; resourceBytes[1046]=(byte)102; resourceBytes[1047]=(byte)57; resourceBytes[1048]=(byte)55; resourceBytes[1049]=(byte)-65; 
	resourceBytes[1050]=(byte)42; resourceBytes[1051]=(byte)-34; resourceBytes[1052]=(byte)119; resourceBytes[1053]=(byte)-103; resourceBytes[1054]=(byte)55; resourceBytes[1055]=(byte)-101; 
	resourceBytes[1056]=(byte)41; resourceBytes[1057]=(byte)80; resourceBytes[1058]=(byte)-74; resourceBytes[1059]=(byte)55; resourceBytes[1060]=(byte)97; resourceBytes[1061]=(byte)-41; 
	resourceBytes[1062]=(byte)-5; resourceBytes[1063]=(byte)104; resourceBytes[1064]=(byte)-12; resourceBytes[1065]=(byte)-77; resourceBytes[1066]=(byte)7; resourceBytes[1067]=(byte)87; 
	resourceBytes[1068]=(byte)18; resourceBytes[1069]=(byte)-105; resourceBytes[1070]=(byte)-118; resourceBytes[1071]=(byte)-45; resourceBytes[1072]=(byte)116; resourceBytes[1073]=(byte)15; 
	resourceBytes[1074]=(byte)-40; resourceBytes[1075]=(byte)-116; resourceBytes[1076]=(byte)-63; resourceBytes[1077]=(byte)-42; resourceBytes[1078]=(byte)19; resourceBytes[1079]=(byte)99; 
	resourceBytes[1080]=(byte)117; resourceBytes[1081]=(byte)69; resourceBytes[1082]=(byte)-118; 
	// End of inline data blob 1
    }

	/**
	 * Allocates MAX_TASK shells and their link arrays without linking them; resetActorList builds
	 * the lists, so it must run before any activation. startGame calls this first.
	 */
	public static void initActorShells()
	{
		//对象分配
		actorShells = new Actor[MAX_TASK];
		nextShell = new short[MAX_TASK];
		prevShell = new short[MAX_TASK];
		drawNext = new short[MAX_TASK];
		shellActorIds = new int[MAX_TASK];

		for (int i = 0; i < MAX_TASK; i++)
		{
			actorShells[i] = new Actor();
		}

	}

	/**
	 * Rebuilds both lists from scratch: the free list runs 0 → 1 → … → 19 → -1 and the active list
	 * is empty. Each shell is reset and gets anonymous id -64 - i.
	 */
	private static void resetActorList()
	{
		activeCount = 0;
		for (int i = 0; i < MAX_TASK; i++)
		{
			// nextShell[19] becomes 20 here and prevShell[0] becomes -1; the assignments after the
			// loop end both lists properly.
			nextShell[i] = (short) (i + 1);
			prevShell[i] = (short) (i - 1);

			actorShells[i].activeIndex = -1;
			// Drops the shell's tile sheet reference before reset.
			if ((actorShells[i].sprite != null) && (actorShells[i].sprite.tileSheet != null))
			{
				actorShells[i].sprite.tileSheet = null;
			}
			actorShells[i].reset();

			// For example, shell 0 gets -64 and shell 19 gets -83.
			shellActorIds[i] = -i + -64;
		}
		prevShell[0] = -1;
		nextShell[(MAX_TASK - 1)] = -1;

		activeHead = -1;
		freeHead = 0;
	}

	/**
	 * Takes the head of the free list, lets the shell activate itself, and pushes it on the front
	 * of the active list. A kind of 0 or more is tracked in actorShellIndex, while a negative kind
	 * takes the shell's anonymous id. Returns null when no shell is free, when the kind is already
	 * active without addFlag, or when Actor.activate refuses.
	 */
	public static Actor activateActor(int kind, boolean addFlag)
	{
		Log.logAssert(freeHead >= 0, "No available actor shells!");
		Log.logAssert(kind < 0 || actorShellIndex[kind] < 0, "actor #" + kind + " has been already activated.");

		short avail = (short) freeHead;
		// Returns null when the free list is empty (freeHead is -1).
		if (avail < 0)
			return (null);

		// Activation is blocked only for a tracked kind, without addFlag, that already holds a
		// shell or has flag 8; hasActorFlag always returns false, so in practice only the first
		// case blocks.
		boolean bActivate = (kind >= 0 && !addFlag && (actorShellIndex[kind] >= 0 || hasActorFlag(kind, 8)) ? false
			: true);

		if (bActivate && actorShells[avail].activate(avail, kind))
		{
			if (kind >= 0)
			{
				actorShellIndex[kind] = avail;
			}
			else
			{
				// An anonymous actor takes its shell's id, and kind is reassigned so the log shows
				// it.
				kind = actorShells[avail].actorId = shellActorIds[avail];
			}

			// add actor to '_active_actors'
			freeHead = nextShell[avail];
			if (freeHead >= 0)
			{
				prevShell[freeHead] = -1;
			}
			nextShell[avail] = (short) activeHead;
			if (activeHead >= 0)
			{
				prevShell[activeHead] = avail;
			}
			activeHead = avail;
			++activeCount;

			Log.logInfo(" ++ _active_actors_count "
				+ activeCount
				+ " : actorID = "
				+ kind
				+ " : shellID = "
				+ avail
				+ ", pos = ("
				+ (actorShells[avail].posX >> 8)
				+ ", "
				+ (actorShells[avail].posY >> 8)
				+ ")"
				+ ", class = "
				+ (
				((kind < 0)
					? "unknown now"
					: " kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shell_id].m_classID ](" + actorShells[avail].spawnId + ")"))
			);

			// Only tracked kinds get the update(kind) call.
			if (kind >= 0)
			{
				actorShells[avail].update(kind);
			}

			return (actorShells[avail]);
		}
		return (null);
	}

	/**
	 * Removes the shell at index from the active list and pushes it on the front of the free list,
	 * unless Actor.deactivate refuses (returns null). Any exception, such as an index of -1, also
	 * yields null. On success it returns the shell.
	 */
	public static Actor deactivateActor(int index)
	{
		try
		{
			if (!actorShells[index].deactivate())
			{
				return null;
			}

			int kind = actorShells[index].actorId;

			// The 0x80 bit of the shell's entry in Sprite.offsetTable decides whether the removal
			// is recorded in actorEvents.
			if ((Sprite.offsetTable[actorShells[index].kind] & 0x80) != 0)
			{
				actorEvents[eventCount] = kind << 8;
				actorEvents[eventCount] |= keyState;
				eventCount++;
			}

			if (kind >= 0)
			{
				actorShellIndex[kind] = -1;
			}
			else
			{
				// Gives the shell a new anonymous id for its next use; for example, shell 3 goes
				// from -67 to -131.
				shellActorIds[index] -= 64;
			}

			// Standard doubly linked unlink: the predecessor, or activeHead when there is none,
			// skips the shell, and the successor's back link is patched.
			if (prevShell[index] >= 0)
			{
				nextShell[prevShell[index]] = nextShell[index];
			}
			else
			{
				activeHead = nextShell[index];
			}
			if (nextShell[index] >= 0)
			{
				prevShell[nextShell[index]] = prevShell[index];
			}
			prevShell[index] = -1;
			nextShell[index] = (short) freeHead;
			if (freeHead >= 0)
			{
				prevShell[freeHead] = (short) index;
			}
			freeHead = index;
			--activeCount;

			Log.logInfo(" -- _active_actors_count "
				+ activeCount
				+ " : actorID = "
				+ kind
				+ " : shellID = "
				+ index
				+ ", pos = ("
				+ (actorShells[index].posX >> 8)
				+ ", "
				+ (actorShells[index].posY >> 8)
				+ ")"
				+ ", class = "
				+ (
				" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shellID].m_classID ]" + "(" + actorShells[index].spawnId + ")"));

			return actorShells[index];
		}
		catch (Exception e)
		{
			return null;

		}
	}

	/*
	 * 预留
	 */
	public static void reserveSlots()
	{
	}

	/**
	 * Returns the round counters to their start values; health and retryCount start at
	 * Integer.MAX_VALUE, and keyState2 and loopIndex at -1.
	 */
	public static void resetCounters()
	{

		comboCount2 = 0;

		health = Integer.MAX_VALUE;

		ammo = 0;

		retryCount = Integer.MAX_VALUE;

		difficulty = 0;

		coins = 0;

		keyState2 = -1;

		loopIndex = -1;

		resetCursor();
	}

	public static void resetCursor()
	{
		cursorRow = -1;
		cursorCol = -1;
	}

	/**
	 * Clears every actor, the kind-to-shell map and the round counters before a song starts; it
	 * needs initActorShells to have run and actorShellIndex to hold at least actorCapacity
	 * entries.
	 */
	public static void resetGame()
	{
		soundOn = true;

		resetActorList();
		reserveSlots();

		Actor.focusActor = null;
		actorTicks = 0;
		beatIndex = -1;
		cameraY = -1;
		chapter = -1;

		currentEffect = null;
		isLoading = false;

		for (int i = 0; i < actorCapacity; i++)
		{
			actorShellIndex[i] = -1;
		}

		Actor.idle();

		resetCounters();

		combo2 = 0;
		bonus = 0;
		delay = 0;
		animTimer = 0;

		System.gc();
	}

	public static void updateActors()
	{
		// Actors activated during a tick go to the head of the list, which this walk has already
		// passed, so they are first ticked in the next frame.
		for (int cur = activeHead; cur >= 0; cur = nextActor)
		{
			// 先记下后继，更新过程中当前角色可能被移出链表
			nextActor = nextShell[cur];
			actorShells[cur].tick();
		}
		actorTicks++;
	}

	/**
	 * Insertion-sorts the active actors by layer into the drawNext chain and draws them in that
	 * order; actors with a negative layer are not drawn. At most 20 shells, so the quadratic sort
	 * stays small.
	 */
	public static void drawActors(Graphics graphics)
	{
		int sortedHead = -1;
		for (int cur = activeHead; cur >= 0; cur = nextShell[cur])
		{
			int depth = actorShells[cur].layer;
			if (depth >= 0)
			{
				// 按 depth 从小到大插入绘制链表
				int next = sortedHead;
				int prev = -1;
				// The scan stops at the first equal layer, so among equal layers older actors end
				// up first and the newest draws on top.
				for (; next >= 0 && actorShells[next].layer < depth; next = drawNext[next])
				{
					prev = next;
				}
				if (prev < 0)
				{
					sortedHead = cur;
				}
				else
				{
					drawNext[prev] = (short) cur;
				}
				drawNext[cur] = (short) next;
			}
		}
		nextActor = sortedHead;
		while (nextActor >= 0)
		{
			// paint passes screenGraphics here, so the full-screen clip is restored before each
			// actor in case the previous draw narrowed it.
			screenGraphics.setClip(0, 0, 240, 320);
			actorShells[nextActor].draw(graphics);
			nextActor = drawNext[nextActor];
		}
	}

	public static boolean hasActorFlag(int kind, int flag)
	{
		return false;
	}

	public GameCanvas()
	{
		// flagI is true only when the MIDlet-Vendor property contains the given substring;
		// MIDlet-Vendor is a standard JAD attribute.
		String vendor = GameMidlet.instance.getAppProperty("MIDlet-Vendor");
		flagI = vendor != null && vendor.indexOf("sammy") >= 0;
		currentPage = 0;

		setFullScreenMode(true);
	}

	/**
	 * Used after the splash, when blobIndex is at least 1, so the new thread enters the game
	 * branch of run.
	 */
	public void startGame()
	{
		Log.logWarning(" create shell list ");
		initActorShells();

		Log.logWarning(" create map ");

		Log.logWarning(" run game ... ");

		GameCanvas.loadProgress = 0;
		new Thread(this).start();
	}

	public static void quitGame()
	{
		GameMidlet.instance.destroyApp(true);
	}

	/**
	 * In splash mode, runs a fixed-step loop on its own thread until elapsedMs reaches endTimeMs,
	 * then raises blobIndex and returns control to the MIDlet. In game mode, each call requests at
	 * most one repaint and schedules itself again through callSerially, so the game keeps cycling
	 * on the display thread until exitRequested.
	 */
	public void run()
	{
		if (blobIndex < 1)
		{
			// 以固定帧间隔运行，直到累计时间达到 endTimeMs
			while (elapsedMs < endTimeMs)
			{
				if (isShown())
				{
					long frameStart = System.currentTimeMillis();
					onReady();
					repaint();
					serviceRepaints();
					int cost = (int) (System.currentTimeMillis() - frameStart);
					// A frame that finishes early sleeps the rest of frameDelayMs; either way
					// elapsedMs grows by the nominal 64 ms, not the time actually spent.
					if (cost < frameDelayMs)
					{
						try
						{
							Thread.sleep(frameDelayMs - cost);
						}
						catch (Exception e)
						{
						}
						elapsedMs += (long) frameDelayMs;
						continue;
					}
					elapsedMs += (long) frameDelayMs;
				}
				else
				{
					// not shown yet: wait a frame before looking again
					try
					{
						// Hidden frames sleep without advancing elapsedMs, so the splash lasts 32
						// shown frames however long it stays hidden.
						Thread.sleep(frameDelayMs);
					}
					catch (Exception e)
					{
					}
				}
			}
			// The order matters: blobIndex must be 1 before stopGame, so openResource and
			// currentMillis work for the game that follows.
			markStarted();
			try
			{
				stopGame();
			}
			catch (Exception e)
			{
			}

			return;
		}
		else
		{
			long curTime = GameCanvas.frameTime = System.currentTimeMillis();

			if (!GameCanvas.exitRequested)
			{
				// Repaints at most every 80 ms; a clock that went backwards (curTime below
				// lastRepaint) forces a repaint.
				if (curTime >= GameCanvas.lastRepaint + 80 || curTime < GameCanvas.lastRepaint)
				{
					GameCanvas.lastRepaint = System.currentTimeMillis();
					repaint();
				}
				Display.getDisplay(GameMidlet.instance).callSerially(this);
			}
			else
			{
				quitGame();
			}
		}
	}

	/**
	 * The first hide after the splash, while blobIndex is 1, only raises blobIndex to 2. Later
	 * hides end a running song by closing its player and jumping to the results page 34; on any
	 * other page they stop the menu music.
	 */
	public void hideNotify()
	{
		if (GameCanvas.blobIndex == 1)
		{
			GameCanvas.blobIndex++;
			return;
		}
		else
		{
			if (currentPage == 10)
			{
				backgroundPlayer.close();
				gotoPage(34);
			}
			else
			{
				stopMusic();
			}
		}
	}

    public void showNotify() {
        // Does nothing when sound is off or menu track 0 is already loaded.
        playMusic(0);
    }

    /**
     * Switches page and resets all per-page state: selection, frame count, loader progress, slide
     * and menu animation. Entering page 7 restores the last menu item and restarts its description
     * scroll. Menu music is (re)started on every page except 0 (logo), 51 (loader) and 10 (play).
     */
    public void gotoPage(int page) {
        resetCredits();
        selection = 0;
        if (page == 7) {
            selection = lastMenuItem;
            // The main menu's description band runs from x 4 to 190 at y 296.
            showScrollText(menuDescriptions[selection], 190, 4, 296);
            listFromUpload = false;
        }
        previousPage = currentPage;
        currentPage = page;
        pageFrames = 0;
        lastSelection = 0;
        loadProgress = 0;
        sliding = false;
        slideStep = 0;
        menuDirection = 0;
        animFrame = 0;
        levelIndex = 0;
        if (page != 10 && page != 51 && page != 0) {
            playMusic(0);
        }
        if (page == 10) {
            // Makes the first play frame draw the full backdrop and cover.
            fullRedraw = true;
        }
    }

    public static void selectFirstSprite() {
        // Binds sprite 0 to tile sheet 0; every drawFrame call of the menus and of the play page
        // goes through activeSprite. loadStep calls this at progress 100.
        activeSprite = sprites[0];
        activeSprite.tileSheet = tileSheets[0];
    }

    /**
     * Scrolls the song title that playSong set up, then draws the cover image at (131, 20) only on
     * the frame after fullRedraw was set.
     */
    public void drawCover() {
        drawScrollText();
        screenGraphics.setClip(0, 0, 240, 320);
        if (fullRedraw) {
            fullRedraw = false;
            screenGraphics.drawImage(backdropImages[0], 131, 20, 0);
        }
    }

    /**
     * Replaces the rating actor and, when combo is not 0, rebuilds the combo display. Modes 0, 1,
     * 2 and 3 create actor types 7, 21, 8 and 9 at (120, 140); positions are in 8.8 fixed point,
     * so 30720 is 120 << 8.
     */
    public void showRating(int mode) {
        if (ratingShown) {
            deactivateActor(ratingEffect.activeIndex);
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
        ratingEffect = Actor.create(0, mode, 30720, 35840, false);
        ratingShown = true;
        if (combo != 0) {
            if (comboShown) {
                for (int i = 0; i < comboDigitCount; ++i) {
                    deactivateActor(comboDigits[i].activeIndex);
                }
            }
            // The label actor sits at (120, 80). Each digit actor has type 10 + digit at y 90, and
            // the digits are laid out around x 120 by count.
            comboDigits[0] = Actor.create(0, 6, 30720, 20480, false);
            // Worked example: combo 105 gives hundreds 1, tens 0, ones 5, so three digits at x
            // 109, 120 and 131; combo 7 gives a single digit at x 120.
            int hundreds = combo / 100;
            int tens = (combo - hundreds * 100) / 10;
            int ones = (combo - hundreds * 100) % 10;
            if (hundreds > 0) {
                comboDigits[1] = Actor.create(0, 10 + hundreds, 27904, 23040, false);
                comboDigits[2] = Actor.create(0, 10 + tens, 30720, 23040, false);
                comboDigits[3] = Actor.create(0, 10 + ones, 33536, 23040, false);
                comboDigitCount = 4;
            } else if (tens > 0) {
                comboDigits[1] = Actor.create(0, 10 + tens, 29440, 23040, false);
                comboDigits[2] = Actor.create(0, 10 + ones, 32000, 23040, false);
                comboDigitCount = 3;
            } else {
                comboDigits[1] = Actor.create(0, 10 + ones, 30720, 23040, false);
                comboDigitCount = 2;
            }
            comboShown = true;
        }
    }

    /**
     * Score is bad × 1 + good × 5 + perfect × 10 + current combo × 2, shown with "00" appended.
     * For example, 3 perfect and 1 good with combo 0 give 35, shown as 3500.
     */
    public void drawScore() {
        score = resultCounts[2] +
                resultCounts[1] * 5 +
                resultCounts[0] * 10 +
                combo * 2;

        // Drawn under the play page's -56 translation, so the digits end at screen x 92.
        drawDigits(score + "00", 148, 288);
    }

    /**
     * Draws a digit string right-aligned so that it ends at x, walking from the last character and
     * stepping left by each glyph's width; digit d uses sprite frame 43 + d.
     */
    public void drawDigits(String digits, int x, int y) {
        int len = digits.length() - 1;
        int xPos = x;
        for (int i = len; i >= 0; i--) {
            int frame = 43 + (digits.charAt(i) - 48);
            xPos -= activeSprite.getFrameWidth(frame);
            activeSprite.drawFrame(0, frame, xPos, y, false, false);
        }
    }

    /**
     * Draws s centred at x with the top at y: four copies offset by one pixel in the outline
     * colour, then the text in color on top.
     */
    public void drawOutlinedLabel(Graphics graphics, int x, int y, String s, int outline, int color) {
        graphics.setColor(outline);
        graphics.drawString(s, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(s, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(s, x, y - 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(s, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(color);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * One frame of the game. Splash mode paints only the splash image. Otherwise it reads one key
     * snapshot, draws the shared background, runs the current page's case, counts frames on an
     * unchanged page, and finally releases any soft key pressed this frame. Exceptions inside a
     * page are printed and the frame is dropped.
     */
    public void paint(Graphics g) {
        if (blobIndex < 1) {
            // Decode one button label per frame while the splash is shown
            if (idleTime < 20) {
                // Decodes one label per splash frame; the splash shows 32 frames, which leaves
                // room for all 20 labels.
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
        // Handled before any drawing, because platformRequest is followed by quitting the game.
        if (portalRequested) {
            portalRequested = false;
            try {
                GameMidlet.instance.platformRequest(portalUrl);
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
            if (browserShown) {
                paintBrowser(g);
                return;
            }

            // Called once per frame, so every isKeyPressed check on this page sees the same set of
            // new presses.
            updateKeys();
            int oldPage = currentPage;

            screenGraphics.setClip(0, 0, 240, 320);

            if (currentPage != 53) {
                drawBackground();
            }

            screenGraphics.setClip(0, 0, 240, 320);


            switch (currentPage) {
                case 0: {
                    // Logo screen
                    loadLogoImages();
                    g.drawImage(logoImage, 0, 0, 0);
                    if (pageFrames > 30) {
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
                    screenGraphics.drawImage(headingImages[12],
                            (240 - headingImages[12].getWidth()) / 2,
                            10, 0);
                    drawCredit(creditsText);
                    drawSoftButtons(6, -1);
                    // 65536 is the left soft key bit.
                    if (isKeyPressed(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 7: {
                    // Main screen
                    drawTitle();
                    // Main menu: selection moves with up and down, and the fire key, right soft
                    // key or key 5 (mask 1180160) runs the item.
                    drawMenuBanner();
                    drawScrollText();
                    drawSoftButtons(-1, 5);
                    handleMenuNav(menuPictures.length);
                    runMenuAction(selection);
                    break;
                }
                case 9: {
                    // Runs the same per-frame loader steps as page 51, without the spinner.
                    loadStep(menuDepth);
                    drawDefault();
                    break;
                }
                case 10: {
                    // The right soft key ends the song at once and shows the results page.
                    if (isKeyPressed(131072)) {
                        backgroundPlayer.close();
                        gotoPage(34);
                    }
                    // The order matters: actors tick, new notes spawn and key presses are judged,
                    // notes fall, and only then is the frame drawn.
                    updateActors();
                    updatePlay();
                    moveNotes();
                    drawFigure();
                    drawCover();
                    // Shifts everything of the play field 56 pixels left; undone before the soft
                    // buttons, which use screen coordinates.
                    screenGraphics.translate(-56, 0);
                    drawArrows();
                    drawNotes();
                    drawActors(screenGraphics);


                    drawScore();
                    screenGraphics.translate(56, 0);
                    drawSoftButtons(-1, 1);
                    break;
                }
                case 18: {
                    screenGraphics.drawImage(headingImages[10], (240 - headingImages[10].getWidth()) / 2, 10, 0);
                    // Settings page: option 0 opens the volume page 45 and option 1 a separate
                    // settings form.
                    if (selection == 0) {
                        screenGraphics.drawImage(settingsImages[0], (240 - settingsImages[1].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(settingsImages[3], (240 - settingsImages[3].getWidth()) / 2, 160, 0);
                    } else {
                        screenGraphics.drawImage(settingsImages[1], (240 - settingsImages[2].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(settingsImages[2], (240 - settingsImages[0].getWidth()) / 2, 160, 0);
                    }
                    drawSoftButtons(6, 5);
                    moveMenuSelection(pageOptions.length);
                    // 1180160 is 1048576 (fire) + 131072 (right soft) + 512 (key 5).
                    if (isKeyPressed(1180160)) {
                        if (selection == 0) {
                            gotoPage(45);
                        } else {
                            Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsScreen("用户设置"));
                        }
                    } else if (isKeyPressed(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 22: {
                    screenGraphics.drawImage(headingImages[9],
                            (240 - headingImages[9].getWidth()) / 2,
                            10, 0);
                    drawCredit(helpText);
                    drawSoftButtons(6, -1);
                    if (isKeyPressed(65536)) {
                        gotoPage(7);
                    }
                    break;
                }

                case 26: {
                    drawTitle();
                    if (pageFrames % 5 != 0) {
                        g.drawImage(anykeyImage, (240 - anykeyImage.getWidth()) / 2, 270, 0);
                    }
                    // After any key, MenuScreen.pick(-1) runs with result reset to 0; a result of
                    // 6 goes straight to the main menu and anything else to the prompt page 53.
                    if (anyKeyPressed()) {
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
                    if (isKeyPressed(131072)) {
                        if (uploadMode) {
                            gotoPage(48);
                        } else {
                            loadSongList();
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
                    // Key '3' (bit 128) asks to delete the highlighted song and remembers it in
                    // savedSelection.
                    if (isKeyPressed(128)) {
                        savedSelection = selection;
                        gotoPage(50);
                    } else if (isKeyPressed(65536)) {
                        if (listFromUpload) {
                            gotoPage(7);
                        } else {
                            gotoPage(39);
                        }
                    } else if (isKeyPressed(131072) || isKeyPressed(1048576)) {
                        // The last entry is the download entry: it starts the server list request
                        // and waits on page 42.
                        if (selection == songNames.length - 1) {
                            netTask = new NetTask(1);
                            netTask.start();

                            gotoPage(42);
                            return;
                        }
                        // Starts a round: clears actors, sets the hit zones and spawns the lane
                        // markers, swaps the menu music for the song's player and enters page 10.
                        resetGame();
                        updateActors();
                        resetRound();
                        stopMusic();
                        playSong(selection);
                        gotoPage(10);

                    }
                    break;
                }
                case 39: {
                    screenGraphics.drawImage(headingImages[10], (240 - headingImages[10].getWidth()) / 2, 10, 0);
                    if (selection == 0) {
                        screenGraphics.drawImage(modeImages[1], (240 - modeImages[1].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(modeImages[3], (240 - modeImages[3].getWidth()) / 2, 160, 0);
                    } else {
                        screenGraphics.drawImage(modeImages[2], (240 - modeImages[2].getWidth()) / 2, 80, 0);
                        screenGraphics.drawImage(modeImages[0], (240 - modeImages[0].getWidth()) / 2, 160, 0);
                    }
                    drawSoftButtons(6, 5);
                    moveMenuSelection(pageOptions.length);
                    if (isKeyPressed(1180160)) {
                        // Mode page: option 0 is normal play and option 1 is auto play; both lead
                        // to the song list with upload mode off.
                        if (selection == 0) {
                            autoPlay = false;
                        } else {
                            autoPlay = true;
                        }
                        uploadMode = false;
                        loadSongList();
                        selectSong(0);
                        gotoPage(38);
                    } else if (isKeyPressed(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 40: {
                    drawSongList();
                    drawTicker();
                    drawSoftButtons(6, 5);
                    if (isKeyPressed(65536)) {
                        loadSongList();
                        selectSong(0);
                        gotoPage(38);
                    } else if (isKeyPressed(131072)) {
                        downloadIndex = selection;
                        // Downloads the first string of the selected server group and waits on
                        // page 41.
                        netTask = new NetTask(2, serverSongs[selection * 3]);
                        netTask.start();
                        gotoPage(41);
                    }
                    break;
                }

                case 41:
                    // Popup pages 41, 42, 46, 47, 49 and 52 show the network task's state and move
                    // on to the given page when it ends.
                    paintPopup();
                    handlePopupKey(38);
                    break;

                case 42: {
                    paintPopup();
                    handlePopupKey(40);
                    break;
                }
                case 43: {
                    drawSoftButtons(6, -1);
                    if (isKeyPressed(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 44: {
                    drawSoftButtons(6, -1);
                    if (isKeyPressed(65536)) {
                        gotoPage(7);
                    }
                    break;
                }
                case 45: {
                    // 设置音量
                    screenGraphics.drawImage(headingImages[7], (240 - headingImages[7].getWidth()) / 2, 10, 0);
                    drawSoftButtons(6, -1);
                    // Ten bars, 15 px apart, each 5 px taller than the last with a common bottom
                    // at y 170; bar i is lit while volume / 10 > i.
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
                    // Left lowers and right raises the volume by 10, clamped to the range 0..100.
                    if (isKeyPressed(4)) {
                        volume -= 10;
                        if (volume < 0) {
                            volume = 0;
                            break;
                        }
                        break;
                    }
                    if (isKeyPressed(8)) {
                        volume += 10;
                        if (volume > 100) {
                            volume = 100;
                            break;
                        }
                    } else if (isKeyPressed(65536)) {
                        // Volume is applied only when a player is created, so the music is rebuilt
                        // (stopMusic resets currentTrack) to take the new level.
                        stopMusic();
                        playMusic(0);
                        gotoPage(18);
                    }
                    break;
                }
                case 46: {
                    paintPopup();
                    handlePopupKey(7);
                    break;
                }
                case 47: {
                    paintPopup();
                    handlePopupKey(38);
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
                    // Confirming starts the upload task and waits on page 49; Back returns to the
                    // song list.
                    if (isKeyPressed(131072)) {
                        netTask = new NetTask(3);
                        netTask.start();
                        gotoPage(49);
                    } else if (isKeyPressed(65536)) {
                        loadSongList();
                        selectSong(0);
                        gotoPage(38);
                    }
                    break;
                }
                case 49: {
                    paintPopup();
                    handlePopupKey(38);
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
                    if (isKeyPressed(65536)) {
                        loadSongList();
                        selectSong(0);
                        gotoPage(38);
                    } else if (isKeyPressed(131072) || isKeyPressed(1048576)) {
                        // deleteSong refuses built-in songs and the download entry.
                        deleteSong(savedSelection);
                        loadSongList();
                        selectSong(0);
                        gotoPage(38);
                    }
                    break;
                }
                case 51: {//启动动画

                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);

                    // Loader page: one loadStep per frame under a spinning icon, until loadStep
                    // moves to page 26.
                    drawAnimFrame(120, 140);
                    loadStep(loadProgress);
                    break;
                }
                case 52: {
                    paintPopup();
                    handlePopupKey(52);
                    break;
                }
                case 53: {
                    // Music prompt overlay
                    MenuScreen.draw(g);
                    int pick = -1;
                    // Fire or the left soft key (mask 1114112) picks with 16 and the right soft
                    // key with 64; 6 opens the main menu and -2 returns to page 26.
                    if (isKeyPressed(1114112)) {
                        pick = MenuScreen.pick(16);
                    } else if (isKeyPressed(131072)) {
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

                    if (pageFrames > 30) {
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


                    // Quit prompt: confirming opens page 58, while the left soft key sets
                    // currentPage directly, skipping gotoPage's per-page reset.
                    if (isKeyPressed(1180160)) {
                        gotoPage(58);
                    }
                    if (isKeyPressed(65536)) {
                        currentPage = 7;
                    }
                    break;
                }
                case 58: {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    if (lastImage == null) {
                        try {
                            lastImage = Image.createImage("/last.png");
                        } catch (IOException ioEx) {
                            System.out.println("last.png out");
                        }
                    }
                    g.drawImage(lastImage, 120 - lastImage.getWidth() / 2, 160 - lastImage.getHeight() / 2, 0);

                    drawOutlinedLabel(g, 20, 300, "退出", 0x00FF, 0xFFFFFF);
                    drawOutlinedLabel(g, 220, 300, "确认", 0x00FF, 0xFFFFFF);


                    // Confirming here requests the portal, which the next paint opens before
                    // quitting.
                    if (isKeyPressed(1180160)) {
                        this.portalRequested = true;
                        this.musicLoaded = true;
                    }
                    if (isKeyPressed(65536)) {
                        quitGame();
                        return;
                    }
                }
            }
            if (oldPage == currentPage && pageFrames <= 268435455) {
                ++pageFrames;
            }
        }
        // Catch any exceptions thrown so that the game doesn't crash
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Release soft keys still held after this frame
        if (isKeyPressed(65536)) {
            keyReleased(-6);
        } else if (isKeyPressed(131072)) {
            keyReleased(-7);
        }
    }

    /**
     * Draws the song list with the selection on the fifth of nine rows, or the slide frames while
     * a move is in progress. It then adds the difficulty stars, black bands over the top 40 and
     * bottom 43 pixels that hide rows scrolled out, the spinner, and finally reads the next move.
     */
    public void drawSongList() {
        drawModeLabel();
        entryY = 10;
        entryX = 240 - listImages[2].getWidth();
        entryStep = listImages[2].getHeight() + 4;

        if (!sliding) {
            // The window starts four songs above the selection. For example, selection 2 gives
            // firstEntry -2, so two rows stay blank; selection 6 of 8 songs gives firstEntry 2 and
            // six rows to draw.
            firstEntry = selection - 4;
            entriesLeft = songNames.length - firstEntry;
            if (firstEntry < 0) {
                entriesLeft = songNames.length;
            }
            entriesDrawn = 0;
            drawSongEntries();
            screenGraphics.drawImage(listImages[0],
                    240 - listImages[0].getWidth(),
                    (320 - listImages[0].getHeight()) / 2,
                    0);
            screenGraphics.drawImage(listImages[1],
                    20, (320 - listImages[1].getHeight()) / 2,
                    0);

            drawFigure();
            if (!slidingDown) {
                activeSprite.drawFrame(0, 56, 240, 160, false, false);
            } else {
                activeSprite.drawFrame(0, 60, 240, 160, false, false);
            }
            // Long titles scroll through drawScrollText; short ones are drawn still at (35, 152).
            if (titleScrolls) {
                drawScrollText();
            } else {
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(16737677);
                screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
                String menuItem = (selection + 1) + ". " + selectedTitle;
                screenGraphics.drawString(menuItem, 35, 152, 0);
            }
        } else {
            drawTransition();
            drawPreview();
        }
        screenGraphics.setClip(0, 0, 240, 320);
        // The stars are skipped when the selection index equals the number of difficulty bytes.
        if (selection != difficultyBytes.length) {
            drawDifficulty(difficultyBytes[selection]);
        }
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 240, 40);
        screenGraphics.fillRect(0, 277, 320, 43);
        drawAnimFrame(20, 1);
        handleSelectNav(songNames.length);
    }

    /**
     * Five star icons from (2, 262), filled for the first stars of them and empty after.
     */
    public void drawDifficulty(int stars) {
        int x = 2;
        int y = 262;
        for (int i = 0; i < 5; i++) {
            if (i < stars) {
                screenGraphics.drawImage(iconImages[6], x, y, 0);
            } else {
                screenGraphics.drawImage(iconImages[7], x, y, 0);
            }
            x += iconImages[6].getWidth() + 1;
        }
    }

    /**
     * Draws the next icon of the ping-pong sequence centred at x; animFrame is shared by every
     * caller and reset by gotoPage.
     */
    public void drawAnimFrame(int x, int y) {
        screenGraphics.drawImage(iconImages[animData[animFrame]],
                x,
                y,
                Graphics.TOP | Graphics.HCENTER);
        ++animFrame;
        if (animFrame >= animData.length) {
            animFrame = 0;
        }
    }

    /**
     * Picks the auto-play or normal heading and places its bottom 18 px above y 277.
     */
    public void drawModeLabel() {
        if (autoPlay) {
            screenGraphics.drawImage(headingImages[5],
                    2,
                    (277 - headingImages[5].getHeight() - 18),
                    0);
        } else {
            screenGraphics.drawImage(headingImages[11],
                    2,
                    (277 - headingImages[11].getHeight() - 18),
                    0);
        }
    }

    /**
     * Plays the chosen sprite sequence at (240, 160) once and then holds its last frame until the
     * sequence is changed.
     */
    public void drawPreview() {
        if (activeOrder != null) {
            activeSprite.drawFrame(0, activeOrder[orderFrame], 240, 160, false, false);
            orderFrame++;
            // Hold on the last frame
            if (orderFrame >= activeOrder.length) {
                orderFrame--;
            }
        }
    }

    /**
     * Draws up to nine rows from firstEntry, stopping once entriesLeft songs are drawn. Rows above
     * song 0 draw nothing but still take their vertical space.
     */
    public void drawSongEntries() {
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(0xffffff);
        screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
        for (int i = 0; i < 9; i++) {
            // Stop once every remaining entry has been drawn
            if (entriesDrawn >= entriesLeft) {
                return;
            }
            if (firstEntry >= 0) {
                screenGraphics.drawImage(listImages[2], entryX, entryY, 0);
                String songTitle;
                // A stored name holds title and ticker text separated by '&'; only the title is
                // listed, cut to three characters plus ".." when longer. For example, "Song&info"
                // becomes "1. Son..".
                int amp = songNames[firstEntry].indexOf("&");
                if (amp == -1) {
                    songTitle = songNames[firstEntry];
                } else {
                    songTitle = songNames[firstEntry].substring(0, amp);
                }
                String menuItem = (firstEntry + 1) + ". " + songTitle;
                if (songTitle.length() > 3) {
                    menuItem = (firstEntry + 1) + ". " + songTitle.substring(0, 3) + "..";
                }
                screenGraphics.drawString(menuItem, entryX + 12, entryY + 6, 0);
                entriesDrawn += 1;
            }
            firstEntry += 1;
            entryY += entryStep;
        }
    }

    /**
     * Redraws the list around savedSelection, the index before the move, with rows offset by step:
     * none at steps 0 and 1, half a row at step 2, and a full row at steps 3 and 4. Sliding down
     * moves the rows up. After five calls it clears sliding, so drawSongList returns to the normal
     * list.
     */
    public void drawTransition() {
        entryY = 10;
        entryX = 240 - listImages[2].getWidth();
        entryStep = listImages[2].getHeight() + 4;
        firstEntry = savedSelection - 4;
        entriesLeft = songNames.length - firstEntry;
        if (firstEntry < 0) {
            entriesLeft = songNames.length;
        }
        entriesDrawn = 0;
        switch (slideStep) {
            case 0:
                drawSongEntries();
                screenGraphics.drawImage(listImages[0], 240 - listImages[0].getWidth(), (320 - listImages[0].getHeight()) / 2, 0);
                screenGraphics.drawImage(listImages[3], 30, (320 - listImages[3].getHeight()) / 2, 0);
                break;
            case 1:
                drawSongEntries();
                screenGraphics.drawImage(listImages[0], 240 - listImages[0].getWidth(), (320 - listImages[0].getHeight()) / 2, 0);
                break;
            case 2:
                // With a 30 px row image, the step is 34 px, so step 2 starts the rows at y -7
                // when sliding down and at y 27 when sliding up.
                if (slidingDown) {
                    entryY -= (listImages[2].getHeight() + 4) / 2;
                } else {
                    entryY += (listImages[2].getHeight() + 4) / 2;
                }
                drawSongEntries();
                screenGraphics.drawImage(listImages[0], 240 - listImages[0].getWidth(), (320 - listImages[0].getHeight()) / 2, 0);
                break;
            case 3:
                if (slidingDown) {
                    entryY = 10 - (listImages[2].getHeight() + 4);
                } else {
                    entryY = 10 + (listImages[2].getHeight() + 4);
                }
                drawSongEntries();
                screenGraphics.drawImage(listImages[0], 240 - listImages[0].getWidth(), (320 - listImages[0].getHeight()) / 2, 0);
                break;
            case 4:
                if (slidingDown) {
                    entryY = 10 - (listImages[2].getHeight() + 4);
                } else {
                    entryY = 10 + (listImages[2].getHeight() + 4);
                }
                drawSongEntries();
                screenGraphics.drawImage(listImages[0], 240 - listImages[0].getWidth(), (320 - listImages[0].getHeight()) / 2, 0);
                screenGraphics.drawImage(listImages[3], 30, (320 - listImages[3].getHeight()) / 2, 0);
                break;
            case 5:
                if (slidingDown) {
                    entryY = 10 - (listImages[2].getHeight() + 4);
                } else {
                    entryY = 10 + (listImages[2].getHeight() + 4);
                }
                drawSongEntries();
                screenGraphics.drawImage(listImages[0], 240 - listImages[0].getWidth(), (320 - listImages[0].getHeight()) / 2, 0);
                screenGraphics.drawImage(listImages[1], 20, (320 - listImages[1].getHeight()) / 2, 0);
                break;
            default:
                break;
        }
        slideStep++;
        if (slideStep >= 5) {
            sliding = false;
        }
    }

    /**
     * Advances the figure one frame per call at (180, 165); the play page and the song list both
     * call it.
     */
    public void drawFigure() {
        activeSprite.drawFrame(0, figureFrames[figureFrame], 180, 165, false, false);
        figureFrame++;
        if (figureFrame >= figureFrames.length) {
            figureFrame = 0;
        }
    }

    /**
     * Starts a scroll of text that enters at xEnd and is clipped to the band between xStart and
     * xEnd at yPos. It measures the width with the small bold italic font and leaves that font set
     * on screenGraphics.
     */
    public static void showScrollText(final String text, final int xEnd, final int xStart, final int yPos) {
        scrollRight = xEnd;
        scrollLeft = xStart;
        scrollY = yPos;
        scrollText = text;
        screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
        scrollWidth = screenGraphics.getFont().stringWidth(text);
        scrollX = xEnd;
    }

    /**
     * Draws the scroll and moves it 4 px left per frame. For example, a 300 px description in the
     * main menu's band (4 to 190) starts at 190 and wraps after 122 frames, once x drops below 4 -
     * 300 = -296.
     */
    public void drawScrollText() {
        screenGraphics.setClip(scrollLeft, scrollY, scrollRight - scrollLeft, 20);
        if (currentPage == 38) {
            screenGraphics.setColor(16737677);
        }
        else {
            screenGraphics.setColor(16777215);
        }
        screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
        screenGraphics.drawString(scrollText, scrollX, scrollY, 0);
        scrollX -= 4;
        // wrap around once the text has scrolled fully past the left edge
        if (scrollX < scrollLeft - scrollWidth) {
            scrollX = scrollRight;
        }
    }

    /**
     * Prepares the ticker band from x 44 to 230 at y 10; it does nothing when tickerText is empty,
     * and drawTicker then draws nothing either.
     */
    public static void setupTicker() {
        if (tickerText.equals("")) {
            return;
        }
        tickerRight = 230;
        tickerLeft = 44;
        tickerY = 10;
        screenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL));
        tickerWidth = screenGraphics.getFont().stringWidth(tickerText);
        tickerX = tickerRight;
    }

    /**
     * Uses whatever font is current. On the list pages drawSongList has just set the same small
     * bold italic font that setupTicker measured with.
     */
    public void drawTicker() {
        if (tickerText.equals("")) {
            return;
        }
        screenGraphics.setClip(tickerLeft, tickerY, tickerRight - tickerLeft, 20);
        screenGraphics.setColor(16777215);
        screenGraphics.drawString(tickerText, tickerX, tickerY, 0);
        tickerX -= 4;
        if (tickerX < tickerLeft - tickerWidth) {
            tickerX = tickerRight;
        }
    }

    /**
     * Loads the logo and the ten icons /14.png to /23.png only while logoImage is null, so page 0
     * can call it every frame; an icon that fails to load stays null.
     */
    public void loadLogoImages() {
        if (logoImage == null) {
            try {
                logoImage = Image.createImage("/logo.png");
            }
            catch (IOException ex) {}
            for (int i = 0; i < iconImages.length; ++i) {
                try {
                    final String name = "/" + (i + 14) + ".png";
                    iconImages[i] = Image.createImage(name);
                }
                catch (IOException ex2) {}
            }
        }
    }

    /**
     * Loads every menu and play image. Inside the loops with their own try, a missing file leaves
     * only that entry null. A failure of a file loaded directly under the outer try skips every
     * load after it in that try.
     */
    public void loadAllImages() {
        try {
            anykeyImage = Image.createImage("/anykey.png");
            backImage = Image.createImage("/back.png");
            selectImage = Image.createImage("/select.png");
            quitImage = Image.createImage("/quit.png");
            for (int i = 1; i < 4; ++i) {
                final String name = "/leftbox" + i + ".png";
                arrowImages[i - 1] = Image.createImage(name);
            }
            noteImages[0] = Image.createImage("/point_red.png");
            noteImages[1] = Image.createImage("/point_green.png");
            noteImages[2] = Image.createImage("/point_blue.png");
            titleImage = Image.createImage("/title.png");
            for (int i = 0; i < listImages.length; ++i) {
                try {
                    final String name = "/" + i + ".png";
                    listImages[i] = Image.createImage(name);
                }
                catch (IOException e) {}
            }
            for (int i = 0; i < menuImages.length; ++i) {
                try {
                    final String name = "/menu_" + (i + 1) + ".png";
                    menuImages[i] = Image.createImage(name);
                }
                catch (IOException e) {}
            }
            activityImage = Image.createImage("/99.png");
            for (int i = 0; i < headingImages.length; ++i) {
                try {
                    final String name = "/title_" + (i + 1) + ".png";
                    headingImages[i] = Image.createImage(name);
                }
                catch (IOException e) {}
            }
            for (int i = 0; i < modeImages.length; ++i) {
                try {
                    final String name = "/" + (i + 29) + ".png";
                    modeImages[i] = Image.createImage(name);
                }
                catch (IOException e) {}
            }
            for (int i = 0; i < settingsImages.length; ++i) {
                try {
                    final String name = "/" + (i + 36) + ".png";
                    settingsImages[i] = Image.createImage(name);
                }
                catch (IOException e) {}
            }
            for (int i = 0; i < backdropImages.length; ++i) {
                try {
                    final String name = "/00" + (i + 1) + ".png";
                    backdropImages[i] = Image.createImage(name);
                }
                catch (Exception e) {}
            }
            for (int i = 0; i < popupImages.length; ++i) {
                final String name = "/gp_" + (i + 1) + ".png";
                popupImages[i] = Image.createImage(name);
            }
        }
        catch (IOException e) {}
    }

    /**
     * Draws the shared backdrop on every page except the logo and loader pages (0, 51, 54). On the
     * play page it clips to x 122..240 and draws only on a fullRedraw frame.
     */
    public void drawBackground() {
        if (currentPage == 0) {
            return;
        }
        if (currentPage == 51) {
            return;
        }
        if (currentPage == 54) {
            return;
        }
        if (currentPage == 10) {
            screenGraphics.setClip(122, 0, 118, 320);
        }
        if (currentPage == 10) {
            if (fullRedraw) {
                screenGraphics.drawImage(backdropImages[2], 0, 0, 0);
            }
        }
        else {
            screenGraphics.drawImage(backdropImages[2], 0, 0, 0);
        }
    }

    public void drawTitle() {
        screenGraphics.drawImage(titleImage, (240 - titleImage.getWidth()) / 2, 8, 0);
    }

    public void drawMenuBanner() {
        this.drawMenuAnim();
        screenGraphics.drawImage(menuImages[3], (240 - menuImages[3].getWidth()) / 2, 185, 0);
        // Transform 3 is Sprite.TRANS_ROT180, so the bottom banner is the top one rotated half a
        // turn.
        screenGraphics.drawRegion(menuImages[3], 0, 0, menuImages[3].getWidth(), menuImages[3].getHeight(), 3, (240 - menuImages[3].getWidth()) / 2, 290, 0);
    }

    /**
     * After a move, plays menuAnimFrames over five frames and then settles; until then
     * drawMenuBoxes draws no item picture.
     */
    public void drawMenuAnim() {
        if (!menuSettled) {
            this.drawMenuBoxes();
            if (menuAnimIndex != 2 && menuAnimIndex != 3) {
                screenGraphics.drawImage(menuImages[menuAnimFrames[menuAnimIndex]], (240 - menuImages[menuAnimFrames[menuAnimIndex]].getWidth()) / 2, 240 - menuImages[menuAnimFrames[menuAnimIndex]].getHeight() / 2, 0);
            }
            if (++menuAnimIndex >= menuAnimFrames.length) {
                menuAnimIndex = 0;
                menuSettled = true;
            }
        }
        else {
            this.drawMenuBoxes();
        }
    }

    /**
     * Draws three boxes one box height apart, starting at y 240 - height, clipped to their band.
     * When settled, it draws the selected item's picture: item 5 shows the sound picture or
     * menuImages[14] when sound is off, and item 3 shows activityImage.
     */
    public void drawMenuBoxes() {
        int height = menuImages[0].getHeight();
        int yPos = 240 - height;
        screenGraphics.setClip(0, yPos - menuImages[1].getHeight() / 2, 240, height * 2 + menuImages[1].getHeight());
        if (menuAnimIndex == 2) {
            if (menuDirection == 1) {
                yPos += menuImages[0].getHeight() / 2;
            }
            else {
                yPos -= menuImages[0].getHeight() / 2;
            }
        }
        for (int i = 0; i < 3; ++i) {
            screenGraphics.drawImage(menuImages[1], (240 - menuImages[1].getWidth()) / 2, yPos - menuImages[1].getHeight() / 2, 0);
            yPos += height;
        }
        if (menuSettled) {
            screenGraphics.drawImage(menuImages[0], (240 - menuImages[0].getWidth()) / 2, 240 - menuImages[0].getHeight() / 2, 0);
            if (selection == 5) {
                if (soundOn) {
                    screenGraphics.drawImage(menuImages[menuPictures[selection]], (240 - menuImages[menuPictures[selection]].getWidth()) / 2, 240 - menuImages[menuPictures[selection]].getHeight() / 2, 0);
                }
                else {
                    screenGraphics.drawImage(menuImages[14], (240 - menuImages[14].getWidth()) / 2, 240 - menuImages[14].getHeight() / 2, 0);
                }
            }
            else if (selection == 3) {
                screenGraphics.drawImage(activityImage, (240 - activityImage.getWidth()) / 2, 240 - activityImage.getHeight() / 2, 0);
            }
            else {
                screenGraphics.drawImage(menuImages[menuPictures[selection]], (240 - menuImages[menuPictures[selection]].getWidth()) / 2, 240 - menuImages[menuPictures[selection]].getHeight() / 2, 0);
            }
        }
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Reads no keys while the move animation plays. Down (bit 2) moves to the next item and up
     * (bit 1) to the previous one, both wrapping, and each move starts the animation and the new
     * description.
     */
    public void handleMenuNav(final int itemCount) {
        if (menuSettled) {
            if (isKeyPressed(2)) {
                menuDirection = 1;
                menuSettled = false;
                if (++selection >= itemCount) {
                    selection = 0;
                }
                showScrollText(menuDescriptions[selection], 190, 4, 296);
            }
            else if (isKeyPressed(1)) {
                menuDirection = 2;
                menuSettled = false;
                if (--selection < 0) {
                    selection = itemCount - 1;
                }
                showScrollText(menuDescriptions[selection], 190, 4, 296);
            }
        }
    }

    /**
     * Results page. The hit percentage is (perfect + good + bad) × 100 / notes spawned in integer
     * division; for example, 40 + 5 + 3 hits out of 50 notes give 96.
     */
    public void drawStats() {
        for (int i = 0; i < statsLineY.length; ++i) {
            activeSprite.drawFrame(0, 53, 120, statsLineY[i], false, false);
        }
        activeSprite.drawFrame(0, 54, 76, 86, false, false);
        int percentage = 0;
        if (nextNoteIndex > 0) {
            percentage = (resultCounts[0] + resultCounts[1] + resultCounts[2]) * 100 / nextNoteIndex;
        }
        drawDigits(String.valueOf(percentage), 165, 78);
        activeSprite.drawFrame(0, 68, 165, 78, false, false);
        activeSprite.drawFrame(0, 41, 79, 123, false, false);
        drawDigits(String.valueOf(resultCounts[0]), 175, 114);
        activeSprite.drawFrame(0, 9, 68, 147, false, false);
        drawDigits(String.valueOf(resultCounts[1]), 175, 137);
        activeSprite.drawFrame(0, 11, 68, 170, false, false);
        drawDigits(String.valueOf(resultCounts[2]), 175, 161);
        activeSprite.drawFrame(0, 13, 69, 193, false, false);
        drawDigits(String.valueOf(resultCounts[3]), 175, 184);
        activeSprite.drawFrame(0, 55, 76, 230, false, false);
        drawDigits(String.valueOf(new StringBuffer().append(score).append("00").toString()), 175, 221);
    }

    public void resetCredits() {
        creditsY = 205;
        textEndY = 205;
    }

    /**
     * Scrolls a credit-style text up 2 px per frame, centred at x 120 in the device font. Lines
     * are drawn only between y 66 and 205; once the last line reaches y 65 or less, the scroll
     * restarts at 205.
     */
    public void drawCredit(final String s) {
        useDeviceFont = true;
        drawWrappedText(s, 0, 120, creditsY, 1, 2, 80, true, 0, 1, false);
        creditsY -= creditsSpeed;
        if (textEndY <= 65) {
            creditsY = 205;
            textEndY = 205;
        }
        useDeviceFont = false;
    }

    /**
     * Draws s line by line from start, 21 px apart, centred, left- or right-anchored by anchor
     * (Graphics.HCENTER is 1). Lines end at '|' when splitOnBar is true, else at the last space
     * within maxChars. It stops at the first line below y 205, draws nothing at y 65 or above, and
     * records textEndY and nextLineStart. mode is not read.
     */
    public static boolean drawWrappedText(final String s, int start, final int x, int y, final int anchor, final int mode, final int maxChars, final boolean splitOnBar, final int variant, final int palette, final boolean altFont) {
        fontVariant = variant;
        if (useDeviceFont) {
            screenGraphics.setColor(16777215);
            if (altFont) {
                activeFont = largeFont;
            }
            else {
                activeFont = smallFont;
            }
            screenGraphics.setFont(activeFont);
        }
        else {
            if (altFont) {
                fontSheet = fontSheets[0];
            }
            else {
                fontSheet = fontSheets[1];
            }
            glyphCount = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.:\"#@?!+-=*/%^[()~]".length();
            fontSheet.setPalette(palette);
        }
        int end = start;
        final int length = s.length();
        int lines = 1;
        // Without splitOnBar lines stays 1, so a maxChars call draws one line and leaves
        // nextLineStart for the caller.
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
                textEndY = y;
                nextLineStart = -1;
                return y < 0;
            }
            // Skips the '|' so it is neither drawn nor counted at the start of the next line.
            y += 21;
            if (splitOnBar) {
                ++end;
            }
            start = end;
        }
        textEndY = y;
        nextLineStart = start;
        return y < 0;
    }

    /**
     * Maps each character to a glyph, measures the line when it is not left-anchored, then draws
     * it with the device font or frame by frame from fontSheet. Letters map to 0..51 and digits to
     * 52..61, and other characters to their position in the symbol string, 20 symbols for 82
     * glyphs in all. Each font variant is offset by 82; for example, 'B' in variant 1 is 27 + 82 =
     * 109.
     */
    public static void drawText(final String s, final int start, final int end, final int x, final int y, final int anchor) {
        int drawX = x;
        int glyph = 0;
        int width = 0;
        for (int i = start; i < end; ++i) {
            try {
                isLetterA[i] = false;
                final char ch = s.charAt(i);
                if (!useDeviceFont) {
                    if (ch >= 'a' && ch <= 'z') {
                        glyph = ch - 'a' + 0;
                    }
                    else if (ch >= 'A' && ch <= 'Z') {
                        glyph = ch - 'A' + 26;
                    }
                    else if (ch >= '0' && ch <= '9') {
                        glyph = ch - '0' + 52;
                    }
                    else {
                        glyph = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.:\"#@?!+-=*/%^[()~]".indexOf(ch);
                    }
                    // glyph 0 is a real letter; unknown characters also map to 0 but are not drawn
                    if (glyph == 0) {
                        isLetterA[i] = true;
                    }
                    else if (glyph < 0) {
                        glyph = 0;
                    }
                    glyphIndices[i - start] = (short)(glyph + fontVariant * glyphCount);
                }
                // In device-font mode glyph stays 0, so every character adds its charWidth;
                // frameSizes holds a width and a height for each frame, hence index × 2.
                if (glyph >= 0 && anchor != Graphics.LEFT) {
                    if (useDeviceFont) {
                        width += activeFont.charWidth(ch);
                    }
                    else {
                        width += fontSheet.frameSizes[(glyph + fontVariant * glyphCount) * 2];
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        textWidth = width;
        // Example: a 60 px line anchored at HCENTER with x 120 starts at x 90.
        if (anchor == Graphics.RIGHT) {
            drawX = x - width;
        }
        else if (anchor == Graphics.HCENTER) {
            drawX = x - width / 2;
        }
        if (useDeviceFont) {
            screenGraphics.setFont(activeFont);
            screenGraphics.drawString(s.substring(start, end), drawX, y, Graphics.LEFT | Graphics.TOP);
        }
        else {
            for (int j = start; j < end; ++j) {
                final short glyphIndex = glyphIndices[j - start];
                // A glyph index that is a multiple of glyphCount is drawn only for a real 'a', but
                // it still advances by that glyph's width.
                if (glyphIndex % glyphCount != 0 || isLetterA[j]) {
                    fontSheet.drawFrame(screenGraphics, glyphIndex, drawX, y, 0, Graphics.BOTTOM | Graphics.LEFT);
                }
                if (glyphIndex >= 0) {
                    drawX += fontSheet.frameSizes[glyphIndex << 1];
                }
            }
        }
    }

    public void drawDefault() {
    }

    /**
     * Any left value other than -1 draws Back at the bottom left. A right value of 1 draws Quit
     * and any other value except -1 draws Select, right-aligned at x 238.
     */
    public static void drawSoftButtons(final int left, final int right) {
        screenGraphics.setClip(0, 0, 240, 320);
        if (left != -1) {
            screenGraphics.drawImage(backImage, 2, 320 - backImage.getHeight() - 2, 0);
        }
        if (right != -1) {
            if (right == 1) {
                screenGraphics.drawImage(quitImage, 238, 320 - quitImage.getHeight() - 2, Graphics.TOP | Graphics.RIGHT);
            }
            else {
                screenGraphics.drawImage(selectImage, 238, 320 - selectImage.getHeight() - 2, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    public static void drawDefaultButtons() {
        drawSoftButtons(6, 5);
    }

    /**
     * Bit 2 moves the selection back and bit 1 forward, wrapping at both ends, the opposite of
     * handleMenuNav; the result is always true.
     */
    public boolean moveMenuSelection(final int itemCount) {
        if (isKeyPressed(2)) {
            if (--selection < 0) {
                selection = itemCount - 1;
            }
            return true;
        }
        if (isKeyPressed(1)) {
            if (++selection >= itemCount) {
                selection = 0;
            }
            return true;
        }
        return true;
    }

    /**
     * Reads one move per frame while no slide runs. A move past either end of the list is undone
     * with no animation. A valid move starts a five-frame slide from savedSelection and updates
     * title and ticker at once.
     */
    public void handleSelectNav(final int itemCount) {
        if (!sliding) {
            savedSelection = selection;
            if (isKeyPressed(1)) {
                slidingDown = false;
                activeOrder = upOrder;
                orderFrame = 0;
                if (--selection >= 0) {
                    sliding = true;
                    slideStep = 0;
                    selectSong(selection);
                }
                else {
                    ++selection;
                    activeOrder = null;
                }
            }
            else if (isKeyPressed(2)) {
                slidingDown = true;
                activeOrder = downOrder;
                orderFrame = 0;
                if (++selection < itemCount) {
                    sliding = true;
                    slideStep = 0;
                    selectSong(selection);
                }
                else {
                    --selection;
                    activeOrder = null;
                }
            }
        }
    }

    /**
     * Runs the main-menu item when fire, the right soft key or key 5 is pressed. Items 0 and 6 to
     * 9 open pages (mode, settings, help, credits, quit). Items 1 and 2 start a list request and
     * wait on a popup page, item 3 requests the portal, item 4 opens another screen, and item 5
     * toggles sound.
     */
    public void runMenuAction(final int action) {
        if (isKeyPressed(1180160)) {
            lastMenuItem = action;
            switch (action) {
                case 0: {
                    previousPage = currentPage;
                    this.gotoPage(39);
                    break;
                }
                case 1: {
                    listFromUpload = true;
                    autoPlay = false;
                    uploadMode = true;
                    netTask = new NetTask(0);
                    netTask.start();
                    this.gotoPage(47);
                    break;
                }
                case 2: {
                    netTask = new NetTask(0);
                    netTask.start();
                    this.gotoPage(52);
                    break;
                }
                case 3: {
                    portalRequested = true;
                    break;
                }
                case 4: {
                    Display.getDisplay(GameMidlet.instance).setCurrent(new MenuCanvas(0));
                    break;
                }
                case 5: {
                    if (soundOn) {
                        soundOn = false;
                        this.stopMusic();
                        break;
                    }
                    soundOn = true;
                    this.playMusic(0);
                    break;
                }
                case 6: {
                    this.gotoPage(18);
                    break;
                }
                case 7: {
                    this.gotoPage(22);
                    break;
                }
                case 8: {
                    this.gotoPage(6);
                    break;
                }
                case 9: {
                    this.gotoPage(57);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    // ring buffer of six slots; one slot stays free to tell full from empty
    public static boolean enqueueKey(final int state) {
        // When full, the new snapshot is dropped, so a burst of more than five key events in one
        // frame loses its latest ones.
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }
        keyQueue[queueTail] = state;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    public static int dequeueKey(){
        // An empty queue yields the live keysDown, so held keys stay held in frames with no new
        // event.
        if (queueHead == queueTail)
            return keysDown;
        else {
            int state = keyQueue[ queueHead];
            queueHead = (queueHead + 1) % 6;
            return state;
        }
    }

    /**
     * Turns the next snapshot into press and release edges. For example, keyState 0b0100 followed
     * by 0b0110 gives keyPressedNow 0b0010 and keyReleasedNow 0. A double tap lasts one frame and
     * is cleared by the next frame without a press.
     */
    public static void updateKeys() {
        int state = dequeueKey();
        keyPressedNow = ~keyState & state;
        keyReleasedNow = keyState & ~state;
        keyState = state;
        framesSincePress++;
        if (keyPressedNow != 0) {
            // the same key pressed again within four updates counts as a double tap
            if (keyLastPress != 0 && framesSincePress < 4 && keyLastPress == keyPressedNow) {
                doubleTap = keyPressedNow;
                keyLastPress = 0;
            } else {
                framesSincePress = 0;
                doubleTap = 0;
                keyLastPress = keyPressedNow;
            }
        } else if (doubleTap != 0) {
            doubleTap = 0;
        }
    }

    public static boolean anyKeyPressed() {
        return keyPressedNow != 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (keyPressedNow & mask) != 0;
    }

    /**
     * Each event queues a full snapshot, so a press and release within one frame are still seen as
     * two consecutive frames.
     */
    public void keyPressed(int keyCode) {
        int keyBit = keyToState(keyCode);
        keysDown |= keyBit;
        enqueueKey(keysDown);
    }

    public void keyReleased(int keyCode) {
        int keyBit = keyToState(keyCode);
        keysDown &= ~keyBit;
        enqueueKey(keysDown);
    }

    // 鼠标点击事件,仿按键
    public void pointerPressed(int x, int y) {
        if (currentPage == 26) {
            keyPressed(0xfffffff9);
            return;
        }
        if (x > 0 && x < 40 && y > 290 && y < 320) {
            keyPressed(-6);
        } else if (x > 200 && x < 240 && y > 290 && y < 320) {
            keyPressed(0xfffffff9);
        }
    }

    public void pointerReleased(int x, int y) {
    }

    /**
     * Maps key codes to one-bit masks: 1 up, 2 down, 4 left, 8 right, 16..8192 for digit keys
     * 0..9, 65536 left soft, 131072 right soft and 1048576 select. Codes 48..57, 42 and 35 are the
     * MIDP KEY_NUM0..KEY_NUM9, KEY_STAR and KEY_POUND values; unknown codes map to 0.
     */
    public static int keyToState(int keyCode){
        switch( keyCode ) {
            case -22:
            case -7:
            case 22:
            case 35:
                return 131072;//右软
            case -21:
            case -6:
            case 21:
            case 42:
                return 65536;//左软
            case -5:
            case 20:
                return 1048576;
            case -4:
            case 5:
                return 8;//右
            case -3:
            case 2:
                return 4;//左
            case -2:
            case 6:
                return 2;//下
            case -1:
            case 1:
                return 1;//上
            case 48:
                return 16;
            case 49:
                return 32;
            case 50:
                return 64;
            case 51:
                return 128;
            case 52:
                return 256;
            case 53:
                return 512;
            case 54:
                return 1024;
            case 55:
                return 2048;
            case 56:
                return 4096;
            case 57:
                return 8192;
            default:
                return 0;
        }
    }

    /**
     * Loader run once per frame: stage 0 loads all images, stage 19 parses the sprite archive
     * "/a", stages from 60 load one tile sheet each, and stage 100 binds the first sprite and
     * opens page 26. Other stages only count up. An exception leaves loadProgress unchanged, so
     * the failed stage is retried next frame.
     */
    public int loadStep(int step) {
        try {
            if (loadProgress < 1) {
                loadAllImages();
                loadProgress = 1;
            } else if (loadProgress < 19) {
                loadProgress++;
            } else if (loadProgress == 19) {
                spriteStream = new DataInputStream(openResource("/a".getClass(), "/a"));
                // Archive layout: an unsigned short count, then a flag byte and a long size per
                // entry, then the body of each entry.
                spriteCount = spriteStream.readUnsignedShort();
                spriteFlags = new byte[spriteCount];
                Sprite.sizeTable = new long[spriteCount];
                for (int n = 0; n < spriteCount; n++) {
                    spriteFlags[n] = spriteStream.readByte();
                    Sprite.sizeTable[n] = spriteStream.readLong();
                }
                sprites = new Sprite[spriteCount];
                Sprite.offsetTable = new int[spriteCount];
                for (int n = 0; n < spriteCount; n++) {
                    // A shared entry reuses the sprite of the earlier index in its low 7 bits and
                    // stores an int offset; an own entry skips a short, loads a new Sprite, and
                    // stores its layer count in offsetTable.
                    if ((spriteFlags[n] & 0x80) != 0) {
                        // the entry shares the block of an earlier entry
                        sprites[n] = sprites[spriteFlags[n] & 0x7f];
                        Sprite.offsetTable[n] = spriteStream.readInt();
                    } else {
                        spriteStream.readUnsignedShort();
                        Sprite block = new Sprite();
                        sprites[n] = block;
                        block.load(spriteStream, n);
                        Sprite.offsetTable[n] = block.layerCount;
                    }
                }
                spriteStream.close();
                spriteStream = null;
                loadProgress++;
            } else if (loadProgress < 60) {
                loadProgress++;
            } else if (loadProgress < 60 + tileSheets.length) {
                loadImageSet(loadProgress - 60);
                loadProgress++;
            } else if (loadProgress < 100) {
                loadProgress = 100;
            } else if (loadProgress == 100) {
                selectFirstSprite();
                gotoPage(26);
            }
            System.gc();
            Log.logInfo(new StringBuffer().append("loading level ").append(loadProgress).append("%, : ").toString());
        } catch (Exception e) {
            Log.logException(e);
        }
        return loadProgress;
    }

    private static void loadImageSet(int index) {
        if (tileSheets[index] == null) {
            tileSheets[index] = new TileSheet();
            tileSheets[index].loadResource(tileSheetNames[index]);
            tileSheets[index].prepareCache(0, 0);
        }
        Log.logInfo(new StringBuffer().append("loadGli : ").append(index).toString());
    }

    // big-endian value of count bytes starting at offset
    public static int bytesToInt(byte[] data, int offset, int count, boolean flag) {
        int value = 0;
        for (int n = 0; n < count; n++) {
            value = value << 8 | data[offset + n] & 0xff;
        }
        return value;
    }

    /**
     * Starts the looping menu music when sound is on and the track differs from currentTrack, at
     * the current volume. Any failure is swallowed, including the null stream openResource returns
     * before the splash ends.
     */
    public void playMusic(int track) {
        if (soundOn) {
            try {
                if (this.currentTrack != track) {
                    stopMusic();
                    this.currentTrack = track;
                    backgroundPlayer = Manager.createPlayer(openResource(getClass(), bgmPath), "audio/midi");
                    backgroundPlayer.prefetch();
                    volumeControl = (VolumeControl) backgroundPlayer.getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(volume);
                    }
                    backgroundPlayer.setLoopCount(-1);
                    backgroundPlayer.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resets currentTrack, so the next playMusic(0) builds a new player.
     */
    public void stopMusic() {
        try {
            if (backgroundPlayer != null) {
                currentTrack = -1;
                backgroundPlayer.stop();
                backgroundPlayer.close();
            }
        } catch (Exception e) {
        }
    }

    public static byte readByte(DataInputStream stream) {
        try {
            return stream.readByte();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static byte readMaskedByte(DataInputStream stream) {
        try {
            // Masking and casting back to byte yields the same value as readByte.
            return (byte) (stream.readByte() & 0xff);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int readUnsignedShort(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The high byte keeps its sign; for example, 0xFF, 0x38 reads as -200.
     */
    public static short readShort(DataInputStream stream) {
        try {
            return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int readInt(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 24 | (stream.readByte() & 0xff) << 16 | (stream.readByte() & 0xff) << 8
                    | stream.readByte() & 0xff;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // the read helpers throw this in place of a checked exception
    public static RuntimeException rethrow(Throwable thrown) {
        // Only the message text of the original throwable survives.
        return new RuntimeException(thrown.toString());
    }

    /**
     * Reads exactly length bytes into buffer at offset. It returns -1 for a null buffer, a range
     * past the end, or any read failure; on a failed read the earlier bytes stay written.
     */
    public static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) {
        if (buffer == null) {
            return -1;
        }
        if (offset + length > buffer.length) {
            return -1;
        }
        int count = 0;
        while (count < length) {
            try {
                buffer[offset + count] = stream.readByte();
                count++;
            } catch (Exception e) {
                return -1;
            }
        }
        return count;
    }

    // record 1 holds the slot table: entry 0 is the song count, entries 1..30 mark used slots
    public static void saveSong(byte[] data) {
        // Stores a downloaded song in the first free slot of 1..30 and records its difficulty at
        // index slot - 1. When all 30 slots are used, it returns without saving.
        RecordStore store = null;
        InputStream stream = null;
        try {
            store = RecordStore.openRecordStore("musicDJ", true);
            if (store.getNumRecords() != 0) {
                int slot = 1;
                store.getRecord(1, recordHeader, 0);
                for (; slot <= 30; slot++) {
                    if (recordHeader[slot] == 0) {
                        recordHeader[slot] = 1;
                        break;
                    }
                }
                if (slot > 30) {
                    if (stream != null) {
                        stream.close();
                    }
                    store.closeRecordStore();
                    return;
                }
                recordHeader[0]++;
                store.setRecord(1, recordHeader, 0, recordHeader.length);
                // Used slots fill in order, so slot >= getNumRecords() means the slot has no
                // record yet and addRecord creates record slot + 1. Otherwise the record left by a
                // deleted song is overwritten.
                if (slot >= store.getNumRecords()) {
                    store.addRecord(data, 0, data.length);
                    saveDifficulty(store.getNumRecords() - 2, difficultyBytes[downloadIndex]);
                } else {
                    store.setRecord(slot + 1, data, 0, data.length);
                    saveDifficulty(slot + 1 - 2, difficultyBytes[downloadIndex]);
                }
            } else {
                // First save into an empty store: the header says one song in slot 1, and the song
                // becomes record 2.
                recordHeader[0] = 1;
                recordHeader[1] = 1;
                store.addRecord(recordHeader, 0, recordHeader.length);
                store.addRecord(data, 0, data.length);
                saveDifficulty(0, difficultyBytes[downloadIndex]);
            }
            if (stream != null) {
                stream.close();
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the song at a list index, parses it, and starts its MIDI once; indices 0..3 are
     * built-in resources and higher ones stored slots. It relies on recordHeader as loadSongList
     * last read it. Errors are printed and the round starts with no music.
     */
    public void playSong(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("musicDJ", true);
            byte[] data;
            if (index >= 4) {
                int found = 0;
                int slot;
                for (slot = 1; slot <= 30; slot++) {
                    if (recordHeader[slot] == 1) {
                        found++;
                        // List index 4 + k maps to the (k + 1)-th used slot; for example, index 5
                        // is the second used slot, read from record slot + 1.
                        if (index - 4 + 1 == found) {
                            break;
                        }
                    }
                }
                data = new byte[store.getRecordSize(slot + 1)];
                store.getRecord(slot + 1, data, 0);
            } else {
                String path = new StringBuffer().append("music").append(index + 1).append(".txt").toString();
                InputStream stream = openResource(getClass(), path);
                data = new byte[stream.available()];
                stream.read(data);
                stream.close();
            }
            int offset = 0;
            // Song layout: a two-byte header length and a header holding a UTF title; then a
            // two-byte beat length and that many beat bytes read as big-endian ints; the rest of
            // the data is the MIDI file.
            byte[] header = new byte[(data[0] << 8) + (data[1] & 0xff)];
            offset += 2;
            System.arraycopy(data, offset, header, 0, header.length);
            ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
            String title = new DataInputStream(headerStream).readUTF();
            // The title up to '&' scrolls in the band from x 5 to 132 at y 5, drawn by drawCover.
            showScrollText(title.substring(0, title.indexOf("&")), 132, 5, 5);
            int pos = offset + header.length;
            int lengthHigh = (data[pos] & 0xff) << 8;
            pos++;
            int beatLength = lengthHigh + (data[pos] & 0xff);
            pos++;
            byte[] beatData = new byte[beatLength];
            System.arraycopy(data, pos, beatData, 0, beatData.length);
            int beatCount = beatData.length / 4;
            beatMap = new int[beatCount];
            for (int n = 0; n < beatCount; n++) {
                beatMap[n] = ((beatData[n * 4] & 0xff) << 24) + ((beatData[n * 4 + 1] & 0xff) << 16)
                        + ((beatData[n * 4 + 2] & 0xff) << 8) + (beatData[n * 4 + 3] & 0xff);
            }
            int midiStart = pos + beatData.length;
            byte[] midi = new byte[data.length - midiStart];
            System.arraycopy(data, midiStart, midi, 0, midi.length);
            backgroundPlayer = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
            backgroundPlayer.prefetch();
            volumeControl = (VolumeControl) backgroundPlayer.getControl("VolumeControl");
            if (volumeControl != null) {
                // With sound off, the song still plays at volume 0, so the beat clock that starts
                // at songStart stays in step with the player.
                if (soundOn) {
                    volumeControl.setLevel(volume);
                } else {
                    volumeControl.setLevel(0);
                }
            }
            backgroundPlayer.setLoopCount(1);
            backgroundPlayer.start();
            songStart = currentMillis();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds songNames: four built-in titles, one per stored song, and the fixed download entry
     * last; an empty store gives exactly 5 entries. It first reloads the difficulty bytes so both
     * lists stay in the same order.
     */
    public static void loadSongList() {
        loadDifficulty();
        try {
            RecordStore store = RecordStore.openRecordStore("musicDJ", true);
            if (store.getNumRecords() == 0) {
                songNames = new String[5];
            } else {
                store.getRecord(1, recordHeader, 0);
                songNames = new String[4 + recordHeader[0] + 1];
            }
            for (int n = 1; n < 5; n++) {
                try {
                    String path = new StringBuffer().append("music").append(n).append(".txt").toString();
                    InputStream stream = openResource(GameMidlet.instance.getClass(), path);
                    // Only the first 500 bytes of a built-in song are read, so its header must fit
                    // within them.
                    byte[] data = new byte[500];
                    stream.read(data);
                    byte[] header = new byte[(data[0] << 8) + (data[1] & 0xff)];
                    System.arraycopy(data, 2, header, 0, header.length);
                    ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
                    DataInputStream headerData = new DataInputStream(headerStream);
                    songNames[n - 1] = headerData.readUTF();
                    stream.close();
                } catch (IOException e) {
                }
            }
            int slot = 1;
            for (int n = 4; n < songNames.length - 1; n++) {
                try {
                    // Finds the next used slot; for example, with slots 1 and 3 used, names 4 and
                    // 5 come from records 2 and 4.
                    for (; slot <= 30 && recordHeader[slot] != 1; slot++) {
                    }
                    byte[] data = new byte[store.getRecordSize(slot + 1)];
                    store.getRecord(slot + 1, data, 0);
                    byte[] header = new byte[(data[0] << 8) + (data[1] & 0xff)];
                    System.arraycopy(data, 2, header, 0, header.length);
                    ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
                    DataInputStream headerData = new DataInputStream(headerStream);
                    songNames[n] = headerData.readUTF();
                    slot++;
                } catch (IOException e) {
                }
            }
            songNames[songNames.length - 1] = "\u66f4\u591a\u97f3\u4e50\u4e0b\u8f7d";
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Deletes a stored song by clearing its slot flag, lowering the count and zeroing its
     * difficulty. Built-in songs and the download entry only reselect song 0. The song record
     * stays in the store until saveSong reuses the slot.
     */
    public void deleteSong(int index) {
        try {
            if (index < 4) {
                selectSong(0);
                return;
            }
            if (index == songNames.length - 1) {
                selectSong(0);
                return;
            }
            RecordStore store = RecordStore.openRecordStore("musicDJ", true);
            int found = 0;
            for (int slot = 1; slot <= 30; slot++) {
                if (recordHeader[slot] == 1) {
                    found++;
                    if (index - 4 + 1 == found) {
                        recordHeader[0]--;
                        recordHeader[slot] = 0;
                        store.setRecord(1, recordHeader, 0, recordHeader.length);
                        saveDifficulty(slot - 1, (byte) 0);
                        loadSongList();
                        selectSong(0);
                        break;
                    }
                }
            }
            store.closeRecordStore();
            return;
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Sets the selected title and ticker text. Text after '&' becomes the ticker minus its last
     * character; for example, "Name&Info." gives "Name" and "Info". A title longer than 10 bytes
     * in the platform encoding scrolls, and the download entry shows a fixed hint in the ticker.
     */
    public static void selectSong(int index) {
        int indexOf = songNames[index].indexOf("&");
        String title;
        if (indexOf == -1) {
            title = songNames[index];
            if (index == songNames.length - 1) {
                tickerText = "\u7cfb\u7edf\u63d0\u793a\u65f6\uff0c\u8bf7\u9009\u62e9WAP OVER GPRS\u3002\u9996\u6b21\u8fde\u63a5\u7f51\u7edc\u65f6\uff0c\u8bf7\u7a0d\u5019\u3002";
            } else {
                tickerText = "";
            }
        } else {
            title = songNames[index].substring(0, indexOf);
            tickerText = songNames[index].substring(indexOf + 1, songNames[index].length() - 1);
        }
        selectedTitle = title;
        if (title.getBytes().length > 10) {
            titleScrolls = true;
            showScrollText(new StringBuffer().append(index + 1).append(". ").append(title).toString(), 156, 35, 152);
        } else {
            titleScrolls = false;
        }
        setupTicker();
    }

    /**
     * Prepares a round. The zones centre on y 259: with judgeWindow 5, perfect is 254..264, good
     * 249..269 and hit 244..274, all exclusive. It also clears scores and notes, resets the lane
     * rings to 0, 15 and 30, and spawns the lane markers.
     */
    private void resetRound() {
        perfectMin = (short) (259 - judgeWindow);
        perfectMax = (short) (259 + judgeWindow);
        goodMin = (short) (259 - judgeWindow * 2);
        goodMax = (short) (259 + judgeWindow * 2);
        hitMin = (short) (259 - judgeWindow * 3);
        hitMax = (short) (259 + judgeWindow * 3);
        long distance = 223L;
        // lead time, in microseconds, by which a note is spawned before its beat
        leadTime = (distance % noteSpeed == 0L ? distance / noteSpeed + 3L : distance / noteSpeed + 4L) * 80L * 1000L;
        score = 0;
        for (int n = 0; n < 5; n++) {
            resultCounts[n] = 0;
        }
        combo = 0;
        hitStreak = 0;
        cellSize = -1;
        lastKeyA = -1;
        active = false;
        ratingShown = false;
        fastMode = false;
        nextNoteIndex = 0;
        laneOneNext = 0;
        laneTwoNext = 15;
        laneThreeNext = 30;
        for (int n = 0; n < 45; n++) {
            noteActive[n] = false;
        }
        spawnLaneMarkers();
    }

    /**
     * Creates the three lane marker actors (types 0, 2 and 4) at y 263 (67328 >> 8), each tagged
     * with its lane index.
     */
    public void spawnLaneMarkers() {
        Actor.create(0, 0, laneX[0] << 8, 67328, false).inputCode = 0;
        Actor.create(0, 2, laneX[1] << 8, 67328, false).inputCode = 1;
        Actor.create(0, 4, laneX[2] << 8, 67328, false).inputCode = 2;
    }

    // each beat is time * 10 + lane
    private void updatePlay() {
        // Spawns at most one note per frame, taking a beat once the elapsed µs reach its time
        // minus leadTime. For example, 50000001 is lane 1 at 5,000,000 µs and spawns after
        // 1,160,000 µs.
        if (nextNoteIndex < beatMap.length) {
            if (songStart != 0L && (frameTime - songStart) * 1000L >= beatMap[nextNoteIndex] / 10 - leadTime) {
                switch (beatMap[nextNoteIndex] % 10) {
                    case 1:
                        addFirstLaneNote();
                        break;
                    case 2:
                        addSecondLaneNote();
                        break;
                    case 3:
                        addThirdLaneNote();
                        break;
                    default:
                        break;
                }
                nextNoteIndex++;
            }
        } else if ((frameTime - songStart) * 1000L >= beatMap[beatMap.length - 1] / 10 - leadTime + 8000000L) {
            try {
                backgroundPlayer.stop();
            } catch (MediaException e) {
            }
            backgroundPlayer.close();
            gotoPage(34);
        }
        handleLaneKeys();
        if (autoPlay) {
            checkPerfectLaneOne();
            checkPerfectLaneTwo();
            checkPerfectLaneThree();
        }
    }

    /**
     * Judges at most one lane per frame. '1' or left is lane one, '2' or up lane two, '3' or right
     * lane three, and an earlier lane wins when several are pressed. Actor.lastKey keeps the lane
     * or -1.
     */
    public void handleLaneKeys() {
        if (!isKeyPressed(32) && !isKeyPressed(4)) {
            if (!isKeyPressed(64) && !isKeyPressed(1)) {
                if (!isKeyPressed(128) && !isKeyPressed(8)) {
                    Actor.lastKey = -1;
                } else {
                    judgeLaneThree();
                    Actor.lastKey = 2;
                }
            } else {
                judgeLaneTwo();
                Actor.lastKey = 1;
            }
        } else {
            judgeLaneOne();
            Actor.lastKey = 0;
        }
    }

    /**
     * Starts a note at the top of lane one in the next ring slot; the ring uses indices 0..13 and
     * overwrites the oldest slot, active or not.
     */
    private void addFirstLaneNote() {
        noteX[laneOneNext] = laneX[0];
        noteY[laneOneNext] = 36;
        noteActive[laneOneNext] = true;
        noteHittable[laneOneNext] = true;
        laneOneNext++;
        if (laneOneNext >= 14) {
            laneOneNext = 0;
        }
    }

    /**
     * Same for lane two, whose ring uses indices 15..28.
     */
    private void addSecondLaneNote() {
        noteX[laneTwoNext] = laneX[1];
        noteY[laneTwoNext] = 36;
        noteActive[laneTwoNext] = true;
        noteHittable[laneTwoNext] = true;
        laneTwoNext++;
        if (laneTwoNext >= 29) {
            laneTwoNext = 15;
        }
    }

    /**
     * Same for lane three, whose ring uses indices 30..43.
     */
    private void addThirdLaneNote() {
        noteX[laneThreeNext] = laneX[2];
        noteY[laneThreeNext] = 36;
        noteActive[laneThreeNext] = true;
        noteHittable[laneThreeNext] = true;
        laneThreeNext++;
        if (laneThreeNext >= 44) {
            laneThreeNext = 30;
        }
    }

	/**
	 * Highlights only the lane that handleLaneKeys judges this frame, with the same priority
	 * order.
	 */
	public void drawArrows() {
		if (!isKeyPressed(32) && !isKeyPressed(4)) {
			if (!isKeyPressed(64) && !isKeyPressed(1)) {
				if (isKeyPressed(128) || isKeyPressed(8)) {
					screenGraphics.drawImage(arrowImages[2], arrowX[2], 37, 0);
				}
			} else {
				screenGraphics.drawImage(arrowImages[1], arrowX[1], 37, 0);
			}
		} else {
			screenGraphics.drawImage(arrowImages[0], arrowX[0], 37, 0);
		}
	}

	/**
	 * A note's lane follows from its pool index range; notes at y 264 or lower on screen are
	 * hidden, though they stay active until 274.
	 */
	public void drawNotes() {
		for (int i = 0; i < 45; i++) {
			if (noteActive[i]) {
				int lane;
				if (i < 15) {
					lane = 0;
				} else if (i < 30) {
					lane = 1;
				} else {
					lane = 2;
				}
				if (noteY[i] < 264) {
					screenGraphics.drawImage(noteImages[lane], noteX[i], noteY[i], 0);
				}
			}
		}
	}

	private void moveNotes() {
		for (int i = 0; i < 45; i++) {
			if (noteActive[i]) {
				moveNote(i);
			}
		}
	}

	/**
	 * Moves the note down by noteSpeed until it reaches y 274, then counts it as missed. From y 36
	 * at 5 px per frame that happens on the 49th move, at y 276.
	 */
	private void moveNote(int i) {
		if (noteY[i] < 274) {
			noteY[i] += noteSpeed;
			return;
		}
		// The note left the screen without being hit.
		noteActive[i] = false;
		resultCounts[3]++;
		hitStreak = 0;
		combo = 0;
		showRating(3);
	}

	/**
	 * Judges the first lane-one note in pool order that falls inside a zone. Notes outside every
	 * zone return 0 and are passed over, so a press on an empty lane costs nothing. A hit counts
	 * the rating and shows a spark (type 27) at y 258.
	 */
	private void judgeLaneOne() {
		for (int i = 0; i < 15; i++) {
			int result;
			if ((result = judgeNote(i)) == 2) {
				showRating(0);
				Actor.create(0, 27, laneX[0] << 8, 66048, false);
				resultCounts[0]++;
				noteActive[i] = false;
				return;
			}
			if (result == 1) {
				showRating(1);
				Actor.create(0, 27, laneX[0] << 8, 66048, false);
				resultCounts[1]++;
				noteActive[i] = false;
				return;
			}
			if (result == -2) {
				showRating(2);
				Actor.create(0, 27, laneX[0] << 8, 66048, false);
				resultCounts[2]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	/**
	 * Same as judgeLaneOne for pool indices 15..29.
	 */
	private void judgeLaneTwo() {
		for (int i = 15; i < 30; i++) {
			int result;
			if ((result = judgeNote(i)) == 2) {
				showRating(0);
				Actor.create(0, 27, laneX[1] << 8, 66048, false);
				resultCounts[0]++;
				noteActive[i] = false;
				return;
			}
			if (result == 1) {
				showRating(1);
				Actor.create(0, 27, laneX[1] << 8, 66048, false);
				resultCounts[1]++;
				noteActive[i] = false;
				return;
			}
			if (result == -2) {
				showRating(2);
				Actor.create(0, 27, laneX[1] << 8, 66048, false);
				resultCounts[2]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	/**
	 * Same as judgeLaneOne for pool indices 30..44.
	 */
	private void judgeLaneThree() {
		for (int i = 30; i < 45; i++) {
			int result;
			if ((result = judgeNote(i)) == 2) {
				showRating(0);
				Actor.create(0, 27, laneX[2] << 8, 66048, false);
				resultCounts[0]++;
				noteActive[i] = false;
				return;
			}
			if (result == 1) {
				showRating(1);
				Actor.create(0, 27, laneX[2] << 8, 66048, false);
				resultCounts[1]++;
				noteActive[i] = false;
				return;
			}
			if (result == -2) {
				showRating(2);
				Actor.create(0, 27, laneX[2] << 8, 66048, false);
				resultCounts[2]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	/**
	 * Auto-play hits each lane-one note as it enters the perfect zone; from y 36 at 5 px per frame
	 * a note stops at 256 and 261, so every note lands inside.
	 */
	public void checkPerfectLaneOne() {
		for (int i = 0; i < 15; i++) {
			if (checkPerfect(i) == 2) {
				showRating(0);
				Actor.create(0, 27, laneX[0] << 8, 66048, false);
				resultCounts[0]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	/**
	 * Auto-play for lane two's pool range.
	 */
	public void checkPerfectLaneTwo() {
		for (int i = 15; i < 30; i++) {
			if (checkPerfect(i) == 2) {
				showRating(0);
				Actor.create(0, 27, laneX[1] << 8, 66048, false);
				resultCounts[0]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	/**
	 * Auto-play for lane three's pool range.
	 */
	public void checkPerfectLaneThree() {
		for (int i = 30; i < 45; i++) {
			if (checkPerfect(i) == 2) {
				showRating(0);
				Actor.create(0, 27, laneX[2] << 8, 66048, false);
				resultCounts[0]++;
				noteActive[i] = false;
				return;
			}
		}
	}

	// Returns 2 for a hit inside the perfect zone, 0 for no hit, -1 for an inactive note.
	public int checkPerfect(int i) {
		// A hit counts toward hitStreak; from the fifth hit on, combo rises, and resultCounts[4]
		// keeps the largest combo.
		if (noteActive[i] && noteHittable[i]) {
			int result = 0;
			if (noteY[i] > perfectMin && noteY[i] < perfectMax) {
				result = 2;
				noteActive[i] = false;
				noteHittable[i] = false;
				hitStreak++;
				if (hitStreak >= 5) {
					combo++;
					if (combo > resultCounts[4]) {
						resultCounts[4] = combo;
					}
				}
			}
			return result;
		}
		return -1;
	}

	// Returns 2 (perfect), 1 (good), -2 (bad), 0 (no hit) or -1 (inactive note).
	private int judgeNote(int i) {
		if (noteActive[i] && noteHittable[i]) {
			int result = 0;
			// The zones nest. For example, y 261 is perfect, 266 is good (inside 249..269 but not
			// 254..264), and 271 is bad (only inside 244..274).
			if (noteY[i] > hitMin && noteY[i] < hitMax) {
				if (noteY[i] > goodMin && noteY[i] < goodMax) {
					if (noteY[i] > perfectMin && noteY[i] < perfectMax) {
						result = 2;
						noteActive[i] = false;
						noteHittable[i] = false;
						hitStreak++;
						if (hitStreak >= 5) {
							combo++;
							if (combo > resultCounts[4]) {
								resultCounts[4] = combo;
							}
						}
					} else {
						result = 1;
						noteActive[i] = false;
						noteHittable[i] = false;
						hitStreak++;
						if (hitStreak >= 5) {
							combo++;
							if (combo > resultCounts[4]) {
								resultCounts[4] = combo;
							}
						}
					}
				} else {
					// A bad hit marks the note as no longer hittable and resets both streak and
					// combo.
					result = -2;
					noteHittable[i] = false;
					hitStreak = 0;
					combo = 0;
				}
			}
			return result;
		}
		return -1;
	}

	/**
	 * Splits at every occurrence of separator and keeps empty parts; for example, "a,,b" split at
	 * "," gives "a", "", "b", and a trailing separator adds a trailing "".
	 */
	public static String[] split(String text, String separator) {
		Vector vector = new Vector();
		int start = 0;
		for (int index = text.indexOf(separator); index < text.length() && index != -1; index = text.indexOf(separator,
				index + separator.length())) {
			vector.addElement(text.substring(start, index));
			start = index + separator.length();
		}
		vector.addElement(text.substring(start));
		String[] parts = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			parts[i] = (String) vector.elementAt(i);
		}
		return parts;
	}

	/**
	 * Draws the network popup from NetTask.resultCode: -1 (running) shows the spinner, 0 (done)
	 * the Select button except on page 42, and 1 (failed) failureText plus the failure image.
	 */
	public void paintPopup() {
		screenGraphics.setColor(16777215);
		switch (NetTask.resultCode) {
			case -1:
				drawAnimFrame(120, 140);
				screenGraphics.drawImage(popupImages[2], (240 - popupImages[2].getWidth()) / 2, 300, 0);
				break;
			case 0:
				if (currentPage != 42) {
					drawSoftButtons(-1, 5);
					screenGraphics.drawImage(popupImages[0], (240 - popupImages[0].getWidth()) / 2, 300, 0);
				}
				break;
			case 1:
				useDeviceFont = true;
				drawWrappedText(failureText, 0, 120, 70, 1, 2, 80, true, 0, 1, false);
				useDeviceFont = false;
				drawSoftButtons(-1, 5);
				screenGraphics.drawImage(popupImages[1], (240 - popupImages[1].getWidth()) / 2, 300, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * On success, pages 47 and 49 reload the song list and move on at once; page 52 returns to the
	 * menu and opens another screen; page 42 moves on at once; other pages wait for the right soft
	 * key. On failure, the right soft key returns to the main menu. While the task runs, nothing
	 * happens.
	 */
	public void handlePopupKey(int nextPage) {
		switch (NetTask.resultCode) {
			case 0:
				if (currentPage == 49) {
					loadSongList();
					selectSong(0);
					gotoPage(nextPage);
					break;
				}
				if (currentPage == 47) {
					loadSongList();
					selectSong(0);
					gotoPage(nextPage);
					break;
				}
				if (currentPage == 52) {
					gotoPage(7);
					Display.getDisplay(GameMidlet.instance).setCurrent(new MenuCanvas(1));
					break;
				}
				if (currentPage != 42) {
					if (isKeyPressed(131072)) {
						gotoPage(nextPage);
						break;
					}
				} else {
					gotoPage(nextPage);
				}
				failureText = "";
				break;
			case 1:
				if (isKeyPressed(131072)) {
					failureText = "";
					gotoPage(7);
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Writes one difficulty byte at 4 + index after reloading the record. difficultyBytes still
	 * shows the record from before this write until the next loadDifficulty.
	 */
	public static void saveDifficulty(int index, byte value) {
		try {
			RecordStore store = RecordStore.openRecordStore("musicDJDifficulty", true);
			loadDifficulty();
			difficultyRecord[4 + index] = value;
			store.setRecord(1, difficultyRecord, 0, difficultyRecord.length);
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	/**
	 * Reads or creates the difficulty record; bytes 0..3 default to 1, 2, 1, 2 for the built-in
	 * songs. It keeps only the nonzero bytes, so zeroed (deleted) slots drop out and the rest line
	 * up with songNames. For example, 1,2,1,2,3,0,4 gives 1,2,1,2,3,4 when slots 1 and 3 are used.
	 */
	public static void loadDifficulty() {
		try {
			RecordStore store = RecordStore.openRecordStore("musicDJDifficulty", true);
			difficultyRecord[0] = 1;
			difficultyRecord[1] = 2;
			difficultyRecord[2] = 1;
			difficultyRecord[3] = 2;
			if (store.getNumRecords() == 0) {
				store.addRecord(difficultyRecord, 0, difficultyRecord.length);
			} else {
				store.getRecord(1, difficultyRecord, 0);
			}
			int nonZero = 0;
			for (int i = 0; i < difficultyRecord.length; i++) {
				if (difficultyRecord[i] != 0) {
					nonZero++;
				}
			}
			difficultyBytes = new byte[nonZero];
			int pos = 0;
			for (int i = 0; i < difficultyRecord.length; i++) {
				if (difficultyRecord[i] != 0) {
					difficultyBytes[pos] = difficultyRecord[i];
					pos++;
				}
			}
		} catch (Exception e) {}
	}

	// True when the decoded value does not match its expected hash.
	public static boolean verifyKeyA() {
		// Relies on label 8 having been decoded during the splash and on elapsedMs keeping its
		// final splash value.
		return keyHashA != hashString(GameCanvas.buttonLabels[8]) - elapsedMs;
	}

	/**
	 * Same test for label 12 against keyHashB.
	 */
	public static boolean verifyKeyB() {
		return keyHashB != hashString(GameCanvas.buttonLabels[12]) - elapsedMs;
	}


	/**
	 * Splash constructor: sets 64 ms frames for 2048 ms and decrypts the blob (any failure
	 * destroys the MIDlet), then makes this canvas current. startThread then runs the splash loop.
	 */
	public GameCanvas(MIDlet parentMIDlet) {
		frameDelayMs = 64;
		endTimeMs = 2048L;
		elapsedMs = 0L;
		midlet = parentMIDlet;
		loadResources();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void startThread() {
		new Thread(this).start();
	}

	private void onReady() {}


	/**
	 * Paints the browser while it reports a page. Once it stops, the browser is disposed and paint
	 * returns to the game pages; while gameOverFlag is set, browserShown is not refreshed.
	 */
	public void paintBrowser(Graphics graphics) {
		if (!browserShown) {
			return;
		}
		browser.paint(graphics);
		if (!gameOverFlag) {
			browserShown = browser.isPageShown();
		}
		if (!browserShown) {
			browser.dispose();
			browser = null;
		}
	}

	// RC4 key schedule.
	private void initKeystream(byte[] key) {
		// Also resets the i and j counters, so the keystream starts fresh for each key.
		for (int i = 0; i < 256; i++) {
			keyBuffer[i] = (byte)i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = j + keyBuffer[i] + key[i % key.length] & 0xff;
			byte temp = keyBuffer[i];
			keyBuffer[i] = keyBuffer[j];
			keyBuffer[j] = temp;
		}
		bufferPos = 0;
		bufferLimit = 0;
	}

	/**
	 * Folds the platform-encoded bytes from last to first as result × 147 xor byte, starting at
	 * 147. For example, "A" (65) gives 147 × 147 = 21609, xor 65 = 21544.
	 */
	private static final int hashString(String str) {
		byte[] bytes = str.getBytes();
		int result = 147;
		try {
			for (int i = bytes.length; i > 0; result = result * 147 ^ bytes[--i]) {}
			return result;
		} catch (Exception localException) {}
		return result;
	}

	/**
	 * Returns 0 during the splash and wall-clock ms afterwards.
	 */
	public static long currentMillis() {
		if (blobIndex >= 1) {
			return System.currentTimeMillis();
		}
		return 0L;
	}


	// Reverses the character shifting used for embedded strings.
	private String decodeString(String input) {
		// Character i becomes (c - 1) xor i; for example, "bbb" decodes to "a", "`", "c".
		char[] data = new char[input.length()];
		input.getChars(0, input.length(), data, 0);
		int shift = 0;
		for (int i = 0; i < data.length; i++) {
			data[i] = (char)((data[i] - 1) ^ shift++);
		}
		return new String(data);
	}

	/**
	 * Generates keystream from the saved i and j and xors it into dest, so consecutive calls
	 * continue one stream; the same call both encrypts and decrypts.
	 */
	private void rc4Crypt(byte[] src, int srcOffset, byte[] dest, int destOffset, int count) {
		int i = bufferPos;
		int j = bufferLimit;
		for (int offset = 0; offset < count; offset++) {
			i = i + 1 & 0xff;
			j = j + keyBuffer[i] & 0xff;
			byte temp = keyBuffer[i];
			keyBuffer[i] = keyBuffer[j];
			keyBuffer[j] = temp;
			dest[destOffset + offset] =
				(byte)(src[srcOffset + offset] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xff]);
		}
		bufferPos = i;
		bufferLimit = j;
	}

	/**
	 * Loads the standard SHA-1 start values into the five chaining words and allocates the block
	 * buffer and schedule; each digest needs a fresh call.
	 */
	private final void initSha1() {
		bufferFill = 1732584193;
		h1 = -271733879;
		h2 = -1732584194;
		h3 = 271733878;
		h4 = -1009589776;
		byteCount = 0L;
		bufLen = 0;
		block = new byte[64];
		lineWidths = new int[80];
	}

	private static void writeInt(byte[] dest, int offset, int value) {
		dest[offset] = (byte)(value >>> 24);
		dest[offset + 1] = (byte)(value >>> 16);
		dest[offset + 2] = (byte)(value >>> 8);
		dest[offset + 3] = (byte)value;
	}


	/**
	 * One SHA-1 compression of 64 bytes at offset: it expands 16 big-endian words to 80, runs the
	 * four 20-round groups, and adds the result to the chaining words.
	 */
	private void processSha1Block(byte[] data, int offset) {
		int[] localLineWidths = lineWidths;
		for (int i = 0; i < 16; i++) {
			localLineWidths[i] = data[offset] << 24 |
				(data[offset + 1] & 0xff) << 16 |
				(data[offset + 2] & 0xff) << 8 |
				data[offset + 3] & 0xff;
			offset += 4;
		}
		for (int i = 16; i < 80; i++) {
			int temp = localLineWidths[i - 3] ^ localLineWidths[i - 8] ^ localLineWidths[i - 14] ^ localLineWidths[i - 16];
			localLineWidths[i] = temp << 1 | temp >>> 31;
		}
		int a = bufferFill;
		int b = h1;
		int c = h2;
		int d = h3;
		int e = h4;
		for (int i = 0; i < 20; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b & c) | (~b & d)) +
				e + localLineWidths[i] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		for (int i = 20; i < 40; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b ^ c) ^ d) + e + localLineWidths[i] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		for (int i = 40; i < 60; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b & c) | (b & d) | (c & d)) +
				e + localLineWidths[i] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		for (int i = 60; i < 80; i++) {
			int temp = (a << 5 | a >>> 27) +
				((b ^ c) ^ d) + e + localLineWidths[i] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}
		bufferFill += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		// Counts bits, 512 per block, for the length field that finishSha1 writes.
		byteCount += 512L;
	}

	/**
	 * Pads with 0x80, zeros up to byte 56 (in an extra block when past 56), and the 64-bit bit
	 * length, then writes the 20-byte digest big-endian. For example, 7 + 16 bytes hashed give 184
	 * bits. Nulling block makes a second call just repeat the digest.
	 */
	private final void finishSha1(byte[] out, int outOffset) {
		if (block != null) {
			int pos = bufLen;
			long totalBits = byteCount + (bufLen << 3);
			block[pos++] = (byte)-128;
			if (pos > 56) {
				while (pos < 64) {
					block[pos++] = 0;
				}
				processSha1Block(block, 0);
				pos = 0;
			}
			while (pos < 56) {
				block[pos++] = 0;
			}
			writeInt(block, 56, (int)(totalBits >> 32));
			writeInt(block, 60, (int)totalBits);
			processSha1Block(block, 0);
			block = null;
			lineWidths = null;
		}
		writeInt(out, outOffset, bufferFill);
		writeInt(out, outOffset + 4, h1);
		writeInt(out, outOffset + 8, h2);
		writeInt(out, outOffset + 12, h3);
		writeInt(out, outOffset + 16, h4);
	}

	private final byte[] digestSha1() {
		byte[] result = new byte[20];
		finishSha1(result, 0);
		return result;
	}

	/**
	 * Appends len bytes after initSha1. It first completes a partly filled block, then compresses
	 * whole 64-byte blocks straight from data, and keeps the remainder in block.
	 */
	private final void updateSha1(byte[] data, int offset, int len) {
		if (bufLen > 0) {
			int chunk = 64 - bufLen;
			if (len >= chunk) {
				System.arraycopy(data, offset, block, bufLen, chunk);
				processSha1Block(block, 0);
				bufLen = 0;
				offset += chunk;
				len -= chunk;
			}
		}
		while (len >= 64) {
			processSha1Block(data, offset);
			offset += 64;
			len -= 64;
		}
		System.arraycopy(data, offset, block, bufLen, len);
		bufLen += len;
	}

	private void markStarted() {
		blobIndex++;
	}

	/**
	 * Returns null until the splash has ended. With no class, it loads the name through
	 * String.class, adding a leading '/' so the lookup is absolute.
	 */
	public static InputStream openResource(Class clazz, String name) {
		if (blobIndex >= 1) {
			if (clazz != null) {
				return clazz.getResourceAsStream(name);
			}
			if (!name.startsWith("/")) {
				name = "/" + name;
			}
			return (new String()).getClass().getResourceAsStream(name);
		}
		return null;
	}


	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) << 24 |
			(data[offset + 1] & 0xff) << 16 |
			(data[offset + 2] & 0xff) << 8 |
			data[offset + 3] & 0xff;
	}

	// Decrypts a blob with an RC4 key derived via SHA-1 and checks the SHA-1 digest appended to the plaintext.
	private byte[] decryptData(byte[] key, byte[] data) {
		// Layout: byte 0 is a version checked against difficultyLevel; the RC4 key is SHA-1 of
		// bytes 1..7 and the key. The decrypted rest holds an int payload length, an int that must
		// be -1, the payload, and a trailing SHA-1 of the first 8 bytes plus the decrypted bytes
		// before it. For the 1083-byte blob that means 1075 decrypted bytes and a 1047-byte
		// payload copy; 36 is the smallest valid size.
		int dataLength = data.length;
		if (dataLength < 36 || data[0] != difficultyLevel) {
			throw new IllegalArgumentException();
		}
		initSha1();
		updateSha1(data, 1, 7);
		updateSha1(key, 0, key.length);
		initKeystream(digestSha1());
		byte[] stream = new byte[dataLength - 8];
		rc4Crypt(data, 8, stream, 0, dataLength - 8);
		initSha1();
		updateSha1(data, 0, 8);
		updateSha1(stream, 0, dataLength - 28);
		byte[] expectedDigest = digestSha1();
		for (int i = 0; i < 20; i++) {
			if (expectedDigest[i] != stream[dataLength - 28 + i]) {
				throw new IllegalArgumentException();
			}
		}
		int payloadLength = readInt(stream, 0);
		int checksum = readInt(stream, 4);
		byte[] payload = new byte[payloadLength];
		if (checksum != -1) {
			throw new IllegalArgumentException();
		}
		System.arraycopy(stream, 8, payload, 0, dataLength - 36);
		return payload;
	}

	/**
	 * Builds a 16-byte key from two decoded 8-character strings and decrypts resourceBytes with
	 * it; any failure returns null, which loadResources turns into destroying the MIDlet.
	 */
	private byte[] loadKey() {
		try {
			byte[] key = new byte[16];
			System.arraycopy(decodeString("f:15gh83").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString("ge<37g28").getBytes(), 0, key, 8, 8);
			return decryptData(key, resourceBytes);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Splits the payload: its first 80 bytes are 20 big-endian ints, kept as decimal strings in
	 * buttonLabels; the rest is the splash image. Any failure, including a null payload, destroys
	 * the MIDlet.
	 */
	private void loadResources() {
		try {
			resourceBytes = loadKey();
			int offset = 0;
			for (int i = 0; i < buttonLabels.length; i++) {
				buttonLabels[i] = new StringBuffer()
					.append("")
					.append((resourceBytes[offset] & 0xff) << 24 |
						(resourceBytes[offset + 1] & 0xff) << 16 |
						(resourceBytes[offset + 2] & 0xff) << 8 |
						resourceBytes[offset + 3] & 0xff)
					.toString();
				offset += 4;
			}
			cachedImage = Image.createImage(resourceBytes, 80, resourceBytes.length - 80);
			resourceBytes = null;
			if (cachedImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			resourceBytes = null;
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Called once the splash loop ends, with blobIndex already 1; the MIDlet then sets up and
	 * resumes the game.
	 */
	public void stopGame() {
		((GameMidlet)midlet).initInstance();
		((GameMidlet)midlet).resumeGame();
	}
}
