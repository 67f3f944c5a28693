import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * 封装关于主要游戏逻辑。
 *
 */
public class GameCanvas extends Canvas implements Runnable
{
	public int[] flags = { 32, 128, 2048, 8192 };

	public int boardX = 120;
	public int boardY = 140;
	public int exitCode = 120;
	public int comboCount = 80;

	public int barOffset = 90;
	public int barWidth = 11;

	public int offsetX = 148;
	public int offsetY = 288;

	public int lineY = 43;

	public static final String[] gliNames;

	public static final String[] messages;

	//---<队列内存管理>---
	public static Actor[] actorShells;
	public static short[] frameX;
	public static short[] frameY;
	//指针
	public static int activeHead;
	public static int cursorPos;
	public static short[] noteSpeeds;
	public static int iterCursor;
	public static final int MAX_TASK = 20;

	public static int activeCount;
	//队列内存管理>---

	public static int[] counters;
	public static int eventCount;

	public static int gameMode;

	public static boolean soundOn;
	public static int beatIndex;
	public static int cameraY;
	public static int chapter;
	public static Actor currentEffect;
	public static boolean isLoading;

	public static int keyState2;
	public static int loopIndex;
	public static int difficulty;
	public static int coins;
	public static int scrollOffset;
	public static int health;
	public static int ammo;
	public static int retryCount;
	public static int combo2;
	public static int bonus;
	public static int delay;
	public static int animTimer;
	public static int cursorRow;
	public static int cursorCol;
	public static int actorCapacity;
	public static short[] actorShellIndex;
	public static int buttonIndex;

	public static boolean exitRequested;
	public static long clockBase;
	public static long endTime;

	public static int loadProgress;
	public static int pageCount;
	public static int menuIndex;
	public static int updateCount;
	public static Graphics screenGraphics;
	public static int keyState;

	public static int[] heights;

	public int[] hudIconsB =
		{
				60, 61, 62, 63, 56
			};

	public int jumpVelocity = 0;
	public int gravity = 4;
	public int friction = 4;

	public int[] hudIconsC =
		{
				64, 65, 67, 66, 66
			};

	public Image[] buttonImages = new Image[3];

	public Image[] digitImages = new Image[8];
	public Image[] headerImages = new Image[3];
	public Image[] iconImages2 = new Image[4];
	public Image[] cursorFrames = new Image[15];
	public Image[] digitImages2 = new Image[13];
	public Image[] barImages = new Image[4];
	public Image[] keyImages = new Image[4];

	public byte[] noteKeyMap =
		{
				117, 117, 117, 117, 117, 118, 119, 120, 121, 122, 123
			};

	public int bottomMargin = 240;
	public int[] difficultyTable =
	{ 0, 4, 1, 4, 0 };

	public boolean highScoreNew = true;

	public int[] levelThresholds = new int[]
		{ 94, 130, 153, 177, 200, };
	public String creditsText = "奥林匹克 音乐达人||版本号:1.0.0||开发商|晨光互动软件|工作室||发行商|远帆数码传媒|集团||(c)DAWNLIGHT||更多精彩请访问|www.game-portal.example||如果有建议请致电||000-00000000";
	public String helpText = "       简介      |奥林匹克 音乐达人|是一款以奥运音乐|为背景的音乐类游|戏，该游戏操作简|单，动感十足。有|丰富的网络功能，|还可以在线更新音|乐，乐趣无穷，玩|法无限。        ||    基本操作   |a.控制数字键位1 |2、3点击下落的音|乐后，系统根据点|击的准确程度给出|对应的分数。    ||b.游戏中可以通过|移动网络下载您喜|欢的歌曲进行游戏|，网络中的歌曲定|期更新。        ||c.您可以在“投名|状”中上传成绩到|服务器。        ";

	public int currentTrack = -1;

	private Player musicPlayer;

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

	private int[] anchorX = new int[]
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

	private int[] anchorY = new int[]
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
	private int[] frameIndex = new int[]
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
	private Player backgroundPlayer;
	public boolean canRun = true;
	private short[] noteLaneX = new short[45];
	private short[] noteLane = new short[45];
	private boolean[] noteActive = new boolean[45];
	private boolean[] noteHit = new boolean[45];
	private short[] noteScore = new short[45];
	private short leftQueueHead = 0;
	private short endNote = (short) (MAX_TASK / 4 * 3);
	private short rangeNote = (short) (MAX_TASK * 3 / 2);
	public short[] edgeX = new short[]
		{ 65, 102, 140, };
	public short[] edgeY = new short[]
		{ 83, 120, 158, };

	public int comboThreshold = 258;

	private short comboStep = 5;
	public int gridRows = 5;
	public int cellSize = 274;
	public int lastKeyA = -1;
	public int colOffset = -1;
	public int laneCount = 5;
	public int[] answerCounts = new int[5];
	public boolean introActive = false;
	public int frameSkip = 0;

	public boolean gameOverFlag = false;

	public String lastCommand = null;

	private int frameDelay;
	private long runDuration;
	private static long elapsedTime;
	private static int blobIndex;

	public static void initActorShells()
	{
		//对象分配
		actorShells = new Actor[MAX_TASK];
		frameX = new short[MAX_TASK];
		frameY = new short[MAX_TASK];
		noteSpeeds = new short[MAX_TASK];
		heights = new int[MAX_TASK];

		for (int i = 0; i < MAX_TASK; i++)
		{
			actorShells[i] = new Actor();
		}

	}

	private static void resetActorList()
	{
		activeCount = 0;
		for (int i = 0; i < MAX_TASK; i++)
		{
			frameX[i] = (short) (i + 1);
			frameY[i] = (short) (i - 1);

			actorShells[i].activeIndex = -1;
			if ((actorShells[i].sprite != null) && (actorShells[i].sprite.renderer != null))
			{
				actorShells[i].sprite.renderer = null;
			}
			actorShells[i].reset();

			heights[i] = -i + -64;
		}
		frameY[0] = -1;
		frameX[(MAX_TASK - 1)] = -1;

		activeHead = -1;
		cursorPos = 0;
	}

	public static Actor activateActor(int kind, boolean addFlag)
	{
		Log.logConditional(cursorPos >= 0, "No available actor shells!");
		Log.logConditional(kind < 0 || actorShellIndex[kind] < 0, "actor #" + kind + " has been already activated.");

		short avail = (short) cursorPos;
		if (avail < 0)
			return (null);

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
				kind = actorShells[avail].slotIndex = heights[avail];
			}

			// add actor to '_active_actors'
			cursorPos = frameX[avail];
			if (cursorPos >= 0)
			{
				frameY[cursorPos] = -1;
			}
			frameX[avail] = (short) activeHead;
			if (activeHead >= 0)
			{
				frameY[activeHead] = avail;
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

			if (kind >= 0)
			{
				actorShells[avail].update(kind);
			}

			return (actorShells[avail]);
		}
		return (null);
	}

	public static Actor deactivateActor(int index)
	{
		try
		{
			if (!actorShells[index].deactivate())
			{
				return null;
			}

			int kind = actorShells[index].slotIndex;

			if ((Sprite.offsetTable[actorShells[index].kind] & 0x80) != 0)
			{
				counters[eventCount] = kind << 8;
				counters[eventCount] |= keyState;
				eventCount++;
			}

			if (kind >= 0)
			{
				actorShellIndex[kind] = -1;
			}
			else
			{
				heights[index] -= 64;
			}

			if (frameY[index] >= 0)
			{
				frameX[frameY[index]] = frameX[index];
			}
			else
			{
				activeHead = frameX[index];
			}
			if (frameX[index] >= 0)
			{
				frameY[frameX[index]] = frameY[index];
			}
			frameY[index] = -1;
			frameX[index] = (short) cursorPos;
			if (cursorPos >= 0)
			{
				frameY[cursorPos] = (short) index;
			}
			cursorPos = index;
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

	public static void resetCounters()
	{

		scrollOffset = 0;

		health = 2147483647;

		ammo = 0;

		retryCount = 2147483647;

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

	public static void resetGame2()
	{
		soundOn = true;

		resetActorList();
		reserveSlots();

		Actor.focusActor = null;
		buttonIndex = 0;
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
		for (int cur = activeHead; cur >= 0; cur = iterCursor)
		{
			// 先记下后继，更新过程中当前角色可能被移出链表
			iterCursor = frameX[cur];
			actorShells[cur].tick();
		}
		buttonIndex++;
	}

	public static void drawActors(Graphics graphics)
	{
		int sortedHead = -1;
		for (int cur = activeHead; cur >= 0; cur = frameX[cur])
		{
			int depth = actorShells[cur].depth;
			if (depth >= 0)
			{
				// 按 depth 从小到大插入绘制链表
				int next = sortedHead;
				int prev = -1;
				for (; next >= 0 && actorShells[next].depth < depth; next = noteSpeeds[next])
				{
					prev = next;
				}
				if (prev < 0)
				{
					sortedHead = cur;
				}
				else
				{
					noteSpeeds[prev] = (short) cur;
				}
				noteSpeeds[cur] = (short) next;
			}
		}
		iterCursor = sortedHead;
		while (iterCursor >= 0)
		{
			screenGraphics.setClip(0, 0, 240, 320);
			actorShells[iterCursor].draw(graphics);
			iterCursor = noteSpeeds[iterCursor];
		}
	}

	public static boolean hasActorFlag(int kind, int flag)
	{
		return false;
	}

	public static boolean flagI = false;

	public GameCanvas()
	{
		String vendor = GameMidlet.instance.getAppProperty("MIDlet-Vendor");
		flagI = vendor != null && vendor.indexOf("sammy") >= 0;
		pageCount = 0;

		setFullScreenMode(true);
	}

	public void startGame()
	{
		Log.logWarning(" create shell list ");
		initActorShells();

		Log.logWarning(" create map ");

		Log.logWarning(" run game ... ");

		GameCanvas.loadProgress = 0;
		new Thread((GameCanvas) this).start();
	}

	public static void quitGame()
	{
		GameMidlet.instance.destroyApp(true);
	}

	public int lastKey = -999;
	public boolean quitRequested = false;

	public String playerName = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
	public boolean musicLoaded = false;
	public Image backgroundImage2 = null;

	public int centerX = 0x0fffffff;
	public int dirY = 10;

	public byte[] animData =
		{
				3, 2, 1, 0, 1, 2
			};

	public int[] downOrder =
		{
				56, 57, 58, 59, 60
			};

	public void run()
	{
		if (blobIndex < 1)
		{
			// 以固定帧间隔运行，直到累计时间达到 runDuration
			while (elapsedTime < runDuration)
			{
				if (isShown())
				{
					long frameStart = System.currentTimeMillis();
					updateIntro();
					repaint();
					serviceRepaints();
					int cost = (int) (System.currentTimeMillis() - frameStart);
					if (cost < frameDelay)
					{
						try
						{
							Thread.sleep(frameDelay - cost);
						}
						catch (Exception e)
						{
						}
						elapsedTime += (long) frameDelay;
						continue;
					}
					elapsedTime += (long) frameDelay;
				}
			}
			finishIntro();
			try
			{
				startMainLoop();
			}
			catch (Exception e)
			{
			}

			return;
		}
		else
		{
			long curTime = GameCanvas.clockBase = System.currentTimeMillis();

			if (!GameCanvas.exitRequested)
			{
				if (curTime >= GameCanvas.endTime + 80 || curTime < GameCanvas.endTime)
				{
					GameCanvas.endTime = System.currentTimeMillis();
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

	public void hideNotify()
	{
		if (GameCanvas.blobIndex == 1)
		{
			GameCanvas.blobIndex++;
			return;
		}
		else
		{
			if (pageCount == 10)
			{
				backgroundPlayer.close();
				setPhase(34);
			}
			else
			{
				stopTrack();
			}
		}
	}
}
