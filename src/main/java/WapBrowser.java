/*
 * Runs a page browser on a shared Canvas. It resolves href paths into Page objects, shows each in
 * a main ScrollFrame, keeps a back history of visited URLs, and draws a title bar, soft-key labels
 * and a two-item pop-up menu over the page. Key events and the pointer fields feed inputQueue.
 * Each update() call copies that queue into frameInput under its lock, acts on a pending href or
 * back request, then hands input to the main frame. Text entry switches the display to a TextBox,
 * and finishInput writes the entered text to the page variable named by the highlighted atom.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

public class WapBrowser implements CommandListener {

	/**
	 * Set to the page passed to showPage, or cleared to null when showPage gets null; paint reads
	 * its window and title fields whenever mainFrame is non-null.
	 */
	public Page currentPage;
	public boolean started = false;
	/**
	 * Static and set by the constructor; finishInput switches the display back to it, and dispose
	 * clears it.
	 */
	public static Canvas canvas;
	/**
	 * mainFrame is built by showPage; activeFrame is not assigned here but supplies the base page
	 * for resolvePage(String) and the variable name in finishInput.
	 */
	public ScrollFrame mainFrame, activeFrame;
	/**
	 * Passed to showPage when a pending href loads; goBack sets it to null so a return always
	 * replaces the main frame.
	 */
	public ScrollFrame targetFrame;
	/**
	 * pendingHref is consumed by the next update(); unresolvedHref keeps an href that failed to
	 * load until the next showPage clears it.
	 */
	public String pendingHref, unresolvedHref;
	public int w, h;
	/**
	 * frameInput is the per-update snapshot; inputQueue is filled by the key handlers, and every
	 * access from them and from update() synchronizes on inputQueue itself.
	 */
	private InputState frameInput;
	public InputState inputQueue;

	public int scrollbarWidth;

	private boolean[] keyVerify = new boolean[4];

	// 菜单是否显示了
	private boolean menuShown = false;
	// 标题栏高度
	public int headerHeight;

	private TextBox inputBox;

	// 输入框的命令
	private Command submitCommand;
	private Command cancelCommand;

	/**
	 * currentHistory is the node of the page on screen; backHistory is a stack linked through
	 * next, newest first.
	 */
	public ChainNode currentHistory, backHistory;
	/**
	 * Zero means update() has not run yet, so the first delta comes out as 0.
	 */
	private long lastTime;

	/**
	 * Index 0 only closes the menu; index 1 hides the browser and returns to the game screen (see
	 * processMenu).
	 */
	public String menuStrings[] = { "返回页面", "游戏界面" };

	/**
	 * Set by the right soft key and acted on in update() only when no href is pending.
	 */
	public boolean backRequested = false;

	/**
	 * Static; while true, update() and both key handlers return at once, and paint draws only the
	 * loading strip.
	 */
	public static boolean paused = false;
	public int menuIndex = 0;
	/**
	 * Stays true until showPage runs; paint draws nothing while it is set.
	 */
	public boolean hidden = true;

	public WapBrowser(Canvas canvas) {
		WapBrowser.canvas = canvas;
		frameInput = new InputState();
		inputQueue = new InputState();
		keyVerify[0] = true;
		keyVerify[1] = true;

		submitCommand = new Command("提交", Command.OK, 0);
		cancelCommand = new Command("取消", Command.CANCEL, 1);
		// The screen size is read once here and used for all later layout.
		w = canvas.getWidth();
		h = canvas.getHeight();

		scrollbarWidth = 12;
		if (scrollbarWidth < 4)
			scrollbarWidth = 4;
	}

	// 执行菜单项
	private void processMenu(byte cmd) {

		// Runs only after onKeyReleased has already cleared menuShown, so an early return here
		// still leaves the menu closed.
		if (GameCanvas.verifyKeyB())
			return;
		switch (cmd) {
		// 回到游戏
		case 1:
			menuShown = false;
			hidden = true;

			// Hands the display to the game screen; the browser keeps its page and history for the
			// next showPage.
			Display.getDisplay(GameMidlet.instance).setCurrent(
					GameMidlet.game);

			return;
		case 0:
		default:
			menuShown = false;
			break;

		}

	}

	public void commandAction(Command c, Displayable displayable) {
		if (c == submitCommand)
			finishInput(true);
		else if (c == cancelCommand)
			finishInput(false);
	}

	public Page resolvePage(String path) {
		return resolvePage(path,
				(null == activeFrame ? null : activeFrame.page));
	}

	/**
	 * Expands variables first, then splits at '#'. For "#card" (pound 0) the card is looked up in
	 * basePage without loading anything, so a null basePage gives null. For "p#card", p is loaded
	 * and the card looked up in it. A path without '#' loads the whole page.
	 */
	public Page resolvePage(String path, Page basePage) {
		Page newPage;
		path = Page.expandVariables(path);
		int pound = path.indexOf('#');
		if (pound >= 0) {
			newPage = (pound == 0 ? basePage : loadPage(path.substring(0, pound)));
			if (null == newPage)
				return null;
			newPage = (Page) newPage.pagesById.get(path.substring(pound + 1));
		} else {
			newPage = loadPage(path);
		}
		return newPage;
	}

	/**
	 * Any exception from the Page constructor becomes null, which callers treat as an unresolved
	 * href.
	 */
	private Page loadPage(String path) {
		try {
			return new Page(path, this);
		} catch (Exception e) {
			return null;
		}
	}

	public void showPage(Page nextPage) {
		showPage(nextPage, null);
	}

	public void showPage(Page nextPage, ScrollFrame scrollFrame) {
		showPage(nextPage, scrollFrame, true);
	}

	/**
	 * addHistory is false only when called from goBack, so returning to a page does not push it
	 * onto the back stack again.
	 */
	public void showPage(Page nextPage, ScrollFrame scrollFrame,
			boolean addHistory) {
		hidden = false;
		log("showpage");
		// A null page clears either the main frame or just the given frame's page, and always
		// clears currentPage.
		if (null == nextPage) {
			if (null == scrollFrame) {
				mainFrame = null;
			} else {
				scrollFrame.page = null;
			}
			currentPage = null;
		} else {
			log("showpage nextCurrentPage");

			// Each of these two flag bits, when set on the page, clears the shared page byte cache
			// or drops the whole history.
			if (0 != (nextPage.pageFlags & 0x20000000)) {
				Page.pageByteCache.clear();
			}
			if (0 != (nextPage.pageFlags & 0x40000000)) {
				currentHistory = backHistory = null;
			}

			log("saveToHistory ");

			if (addHistory) {
				// save to history
				{
					// Pushes the page being left onto the back stack and calls trim(10) on it,
					// before recording the new page.
					if (null != currentHistory) {
						currentHistory.next = backHistory;
						backHistory = currentHistory;
						currentHistory = null;

						backHistory.trim(10);
					}

					// A page without a url gets no history node, so the next navigation pushes
					// nothing for it.
					if (null != nextPage.url) {
						currentHistory = new ChainNode(this,
								nextPage.url, nextPage.cardId);
					}
				}
			}

			log("title height ");

			// Header height follows the title image, else a fixed 19 pixels.
			if (null != nextPage.titleImage)
				headerHeight = nextPage.titleImage.getHeight();
			else
				headerHeight = 19;

			log("start create IFrame~~~");

			ScrollFrame newMainFrame = new ScrollFrame(this, nextPage);
			// Frame height is the window height minus the header and the 19-pixel soft-key bar;
			// for h=320 with no title image that is 320-19-19=282.
			newMainFrame.open(null,
					nextPage.hasSize ? nextPage.windowWidth : w,
					(nextPage.hasSize ? nextPage.windowHeight
							: h)
							- headerHeight - 19);
			newMainFrame.invoke();

			mainFrame = newMainFrame;
			currentPage = nextPage;
			log("end create IFrame~~~");
		}

		// ...at the end of all page processing...
		// ensures input states are reset on page change
		frameInput.reset();
		inputQueue.reset();
		pendingHref = null;
		unresolvedHref = null;
	}

	// 关闭输入框，提交时写回变量
	public void finishInput(boolean submit) {
		// Does nothing unless a box exists and is on screen; clearing inputBox afterwards makes
		// repeated calls no-ops.
		if (inputBox != null && inputBox.isShown()) {
			Display.getDisplay(GameMidlet.instance).setCurrent(canvas);
			if (submit) {
				// The variable name is the atomNames entry of the highlighted atom on the active
				// frame's page.
				Page.putVariable(
						(String) activeFrame.page.atomNames[activeFrame.page.highlightedAtom],
						inputBox.getString());
			}
			inputBox = null;
		}
	}

	public void update() {
		log("move");
		if (paused)
			return;
		long now = GameCanvas.currentMillis();

		if (0 == lastTime)
			lastTime = now;

		// Clamped to 200 ms, so after a one-second stall the frame still advances by only 200.
		int delta = (int) (now - lastTime);
		lastTime = now;

		if (delta > 200)
			delta = 200;

		// 点击软键区域
		int leftSoftKey = -6;
		// 第一个
		int rightSoftKey = -7;

		// A tap in the left or right half of the bottom 19-pixel strip is handled as a release of
		// the matching soft key.
		if (isPointerIn(0, h - 19, w / 2, 19)) {
			onKeyReleased(0, leftSoftKey);
		}
		// 第二个
		if (isPointerIn(w / 2, h - 19, w / 2, 19)) {
			onKeyReleased(0, rightSoftKey);
		}

		// Cleared after the soft-key checks so one tap triggers at most once.
		pointerDown = false;

		// Copies queued input into the frame snapshot and resets the queue's counts while holding
		// the same lock the key handlers use.
		synchronized (inputQueue) {
			// transfer to frame states
			frameInput.copyFrom(inputQueue);

			inputQueue.resetCounts();
		}

		// A pending href takes priority; a back request waits for an update with no href pending.
		if (null != pendingHref) {
			// An href starting with ':' is dropped without loading.
			if (pendingHref.charAt(0) != ':') {
				log("href" + pendingHref);

				Page nextPage;

				// Resolved with a null base, so an href that is only "#card" always ends up in
				// unresolvedHref.
				if (null != (nextPage = resolvePage(pendingHref, null)))
					showPage(nextPage, targetFrame);
				else
					unresolvedHref = pendingHref;
			}

			pendingHref = null;

		} else if (backRequested) {
			goBack();
			backRequested = false;
		}

		// no frame when the page could not be loaded
		if (null != mainFrame)
			mainFrame.updateInput(frameInput, delta);

		if (null == currentPage)
			return;

	}

	/**
	 * Pops the newest back node into currentHistory; the page being left is not stored anywhere.
	 * If the page fails to load, the history has still moved and the name goes to unresolvedHref.
	 */
	public void goBack() {
		if (null != backHistory) {
			currentHistory = backHistory;
			backHistory = backHistory.next;

			targetFrame = null;

			Page nextPage = resolvePage(currentHistory.name, null);

			if (null != nextPage) {
				showPage(nextPage, null, false);

			} else {
				unresolvedHref = currentHistory.name;
			}

		}
	}

	/**
	 * Starts with room for the text plus one character, then allows up to 40. Input type 16384
	 * selects numeric entry, 32768 URL entry, and any other value any text.
	 */
	public void showInputBox(int inputType, int size, String text) {
		inputBox = new TextBox("输入内容", text, text
				.length() + 1, TextField.ANY );
		
		inputBox.setMaxSize(40);
		if (inputType == 16384) {
			inputBox.setConstraints(TextField.NUMERIC);
		} else if (inputType == 32768) {
			inputBox.setConstraints(TextField.URL);
		}
		inputBox.addCommand(submitCommand);
		inputBox.addCommand(cancelCommand);
		inputBox.setCommandListener(this);

		Display.getDisplay(GameMidlet.instance).setCurrent(inputBox);

		// Clears queued keys so the key that opened the box does not act on the page later.
		inputQueue.reset();

	}

	/**
	 * Empty body, so every log call has no effect.
	 */
	public void log(String s) {
	}

	/**
	 * Drawing order is background, page frame, title, soft-key labels, then the menu on top.
	 */
	public void paint(Graphics g) {
		
		if (hidden) {
			return;
		}
		

		if (paused) {
			drawLoading(g);
			return;
		}

		// 绘制背景
		drawBackground(g);

		if (null != mainFrame) {
			log("paint: mainFrame");
			// The frame is drawn below the header band, at the page's window offset.
			mainFrame.paint(g, currentPage.windowX, currentPage.windowY
					+ (headerHeight));

			if (currentPage.titleImage != null) {

				log("paint: titleImage");
				g.setColor(0x1d8a);
				int windowX = currentPage.windowX;
				int windowY = currentPage.windowY;
				int windowWidth = currentPage.hasSize ? currentPage.windowWidth
						: w;
				g.fillRect(windowX, windowY, windowWidth,
						headerHeight);
				g.drawImage(currentPage.titleImage,
						currentPage.hasSize ? (currentPage.windowX + currentPage.windowWidth / 2)
								: (w / 2), currentPage.windowY,
						Graphics.TOP | Graphics.HCENTER);

			} else if (currentPage.title != null) {
				log("paint: title");

				// The title strip is 20 pixels wider than the text and centered; for w=240 and a
				// 60-pixel title it starts at (240-80)>>1=80 and is 80 wide.
				int titleWidth = Page.font.stringWidth(currentPage.title);

				tileImage(g, Page.images[0], (w - titleWidth - 20) >> 1, 0, titleWidth + 20,
						Page.images[0].getHeight());

				log("currentPage.window_x+:" + currentPage.windowX
						+ "currentPage.window_y+:" + currentPage.windowY
						+ "currentPage.window_w+:" + currentPage.windowWidth
						+ "REQ_HEADER_HEIGHT+:" + headerHeight

				);
				drawOutlinedText(g, currentPage.title, w / 2, 1, Graphics.TOP
						| Graphics.HCENTER, 0x3b281d, 0xffffff);

				log("getClipWidth:" + g.getClipWidth() + "");
				log("getClipWidth:" + g.getClipHeight() + "");
				log("getClipWidth:" + g.getClipX() + "");
				log("getClipWidth:" + g.getClipY() + "");

			}

			// 菜单和后退
			String[] softLabels = new String[] { "菜单", "返回" };
			// Both labels use the width of the first label. Their centers are w/6 and w-w/6, which
			// are 40 and 200 for w=240.
			int labelWidth = Page.font.stringWidth(softLabels[0]);// 目前仅决定width
			tileImage(g, Page.images[0], ((w / 6) - (labelWidth / 2) - 5),
					(h) - Page.images[0].getHeight(), labelWidth + 10,
					Page.images[0].getHeight());
			drawOutlinedText(g, softLabels[0], w / 6, (h) - Page.images[0].getHeight() + 1,
					Graphics.TOP | Graphics.HCENTER, 0x3b281d, 0xffffff);

			// 再画第二个
			if (backHistory != null) {

				tileImage(g, Page.images[0], (w - w / (6) - (labelWidth / 2) - 5),
						(h)
								- Page.images[0].getHeight(), labelWidth + 10,
						Page.images[0].getHeight());
				drawOutlinedText(g, softLabels[1], (w - w / (6)),
						(h)
								- Page.images[0].getHeight() + 1,
						Graphics.TOP | Graphics.HCENTER, 0x3b281d, 0xffffff);

			}

			// 菜单显示
			if (menuShown) {
				drawMenu(g, menuStrings, menuIndex);
			}
		}

	}

	// 画菜单及选项
	public void drawMenu(Graphics g, String[] items, int menuIndex) {

		// Returns early when GameCanvas.verifyKeyB() is true, as drawBorderedBox and restoreImages
		// also do.
		if (GameCanvas.verifyKeyB())
			return;

		if (items == null) {
			return;
		}
		// 下面计算要画的框宽长
		int fontHeight = Font.getDefaultFont().getHeight() + 4;
		int maxWidth = 0;
		int charWidth = Font.getDefaultFont().charWidth('伙');
		// Each row is the font height plus 4; for a 12-pixel font and two items the box is
		// 16*2+8=40 pixels high.
		int height = ((fontHeight) * items.length) + 8;
		// 判断每一行的宽，以最大的作为菜单的宽
		for (int i = items.length; --i >= 0;)

		{
			// Width is estimated from character count times the width of one wide CJK glyph, then
			// 18 pixels of padding are added.
			int itemWidth = (items[i].length()) * charWidth;

			if (itemWidth > maxWidth)
				maxWidth = itemWidth;
		}
		maxWidth = maxWidth + 18;
		// 确定左上角坐标
		int x = w / (6) - (maxWidth >> 1);
		if (x < 0) {
			x = 0;
		}

		int y = h - Page.images[2].getHeight() - height;

		// 画菜单背景
		drawBorderedBox(g, x, y, maxWidth, height, 0xc8b294, Page.images[6], Page.images[8]);

		// 每个菜单项
		for (int i = items.length; --i >= 0;)

		{
			if (i == menuIndex) {
				// 绘制当前项的背景
				g.setColor(0x674634);
				g.fillRect(x + 4, y + 4 + (i) * fontHeight, maxWidth - 8, fontHeight - 4);
				// 添加描边
				drawOutlinedText(g, items[i], x + (maxWidth >> 1), y
						+ 4
						+ ((i) * fontHeight), Graphics.HCENTER | Graphics.TOP, 0x000000, 0xc8b294);
			} else {
				drawOutlinedText(g, items[i], x + (maxWidth >> 1), y
						+ 4
						+ ((i) * fontHeight), Graphics.HCENTER | Graphics.TOP, 0x000000, 0xffffff);
			}
		}

	}

	/**
	 * Draws the text four times in the outline color, offset one pixel up, left, right and down,
	 * then once in the fill color. It restores the previous color afterwards.
	 */
	public void drawOutlinedText(Graphics g, String text, int x, int y,
			int anchor, int outline, int color) {
		int originalColor = g.getColor();

		// outlined
		g.setColor(outline);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);

		g.setColor(color);
		g.drawString(text, x, y, anchor);

		g.setColor(originalColor);
	}

	/**
	 * Paints white, the centered image 5, image 1 at top left with a mirrored copy at the right,
	 * and image 2 the same way at the bottom. It then tiles strips 7 and 3 just inside those bars.
	 */
	private void drawBackground(Graphics g) {

		// 背景色
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		g.drawImage(Page.images[5], (w >> 1), (h >> 1), Graphics.HCENTER | Graphics.VCENTER);

		// draw titlebg
		g.drawImage(Page.images[1], 0, 0, 0);

		g.drawRegion(Page.images[1], 0, 0, Page.images[1].getWidth(),
				Page.images[1].getHeight(), Sprite.TRANS_MIRROR, w, 0, Graphics.TOP | Graphics.RIGHT);
		// 画下面
		g.drawRegion(Page.images[2], 0, 0, Page.images[2].getWidth(),
				Page.images[2].getHeight(), Sprite.TRANS_MIRROR, w, h,
				Graphics.BOTTOM | Graphics.RIGHT);

		g.drawImage(Page.images[2], 0, h, Graphics.BOTTOM | Graphics.LEFT);

		tileImage(g, Page.images[7], 0, Page.images[1].getHeight(), w,
				Page.images[7].getHeight());
		// 下面
		tileImage(g, Page.images[3], 0, h - Page.images[2].getHeight()
				- Page.images[3].getHeight(), w, Page.images[3].getHeight());

	}

	/**
	 * Tiles the image from the top-left corner of the rectangle; the clip cuts off partial tiles
	 * at the right and bottom edges. The caller's clip is restored afterwards, and the local w and
	 * h hide the screen-size fields.
	 */
	private void tileImage(Graphics g, Image s, int x_dest, int y_dest,
			int width, int height) {

		int originalClipX = g.getClipX(), originalClipY = g.getClipY();
		int originalClipW = g.getClipWidth(), originalClipH = g.getClipHeight();

		g.setClip(x_dest, y_dest, width, height);

		int w = s.getWidth();
		int h = s.getHeight();

		for (int y = y_dest; (y - y_dest) < height; y += h)
			for (int x = x_dest; (x - x_dest) < width; x += w)
				g.drawImage(s, x, y, 0);

		g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
	}

	// flipindex: 0 原样, 1 旋转90, 2 旋转180, 3 旋转270
	private void tileImageWithFlip(Graphics g, Image s, int x_dest, int y_dest,
			int width, int height, int flipindex) {

		int originalClipX = g.getClipX(), originalClipY = g.getClipY();
		int originalClipW = g.getClipWidth(), originalClipH = g.getClipHeight();

		g.setClip(x_dest, y_dest, width, height);

		int w = s.getWidth();
		int h = s.getHeight();

		for (int y = y_dest; (y - y_dest) < height; y += h)
		{
			for (int x = x_dest; (x - x_dest) < width; x += w)
			{
				switch (flipindex) {
				case 0:
					g.drawImage(s, x, y, 0);
					break;

				case 1:
					g.drawRegion(s, 0, 0, s.getWidth(), s.getHeight(),
							Sprite.TRANS_ROT90, x, y, 0);
					break;
				case 2:
					g.drawRegion(s, 0, 0, s.getWidth(), s.getHeight(),
							Sprite.TRANS_ROT180, x, y, 0);
					break;
				case 3:
					g.drawRegion(s, 0, 0, s.getWidth(), s.getHeight(),
							Sprite.TRANS_ROT270, x, y, 0);
					break;

				}
			}
		}

		g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
	}

	public void onKeyPressed(int gameAction, int keyCode) {

		if (paused)
			return;

		final int leftSoftKey = -6;
		final int rightSoftKey = -7;

		// 如果不是菜单
		if (!menuShown) {

			switch (keyCode)
			{
			case leftSoftKey:
			case rightSoftKey:
				return;
			}
			synchronized (inputQueue) {
				inputQueue.onKeyPressed(gameAction, keyCode);
			}

		}

	}

	public void onKeyReleased(int gameAction, int keyCode) {

		if (paused)
			return;
		int leftSoftKey = -6;
		int rightSoftKey = -7;

		if (keyCode != leftSoftKey && keyCode != rightSoftKey) {
			if (menuShown) {
				if (gameAction == Canvas.FIRE) {
					menuShown = false;
					processMenu((byte) menuIndex);
					menuIndex = 0;

				} else if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
					// Down or right moves to the next item and up or left to the previous one,
					// wrapping around at both ends.
					menuIndex = (menuIndex == menuStrings.length - 1) ? 0 : menuIndex + 1;
				} else if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
					menuIndex = menuIndex == 0 ? menuStrings.length - 1 : menuIndex - 1;
				}
			} else {
				synchronized (inputQueue) {
					inputQueue.onKeyReleased(gameAction, keyCode);
				}
			}
		} else {
			// The right soft key requests back when the menu is hidden and only closes it when
			// shown. The left soft key opens the menu, or runs the selected item when the menu is
			// already open.
			if (rightSoftKey == keyCode) {
				if (!menuShown)
					backRequested = true; // 标志返回
				else
					menuShown = false;

			} else {
				// 显示菜单
				if (menuShown) {
					menuShown = false;
					processMenu((byte) menuIndex);

				} else {
					menuShown = true;
					
				}
			}
			menuIndex = 0;
		}
	}

	/**
	 * Keeps empty parts: "a,,b" gives ["a","","b"], a trailing separator adds a final "", and ""
	 * gives [""].
	 */
	public static String[] split(String text, char sep) {

		Vector result = new Vector();
		int end = 0;
		int start = 0;
		while (true) {
			end = text.indexOf(sep, start);
			if (end < 0)
				break;
			String part = text.substring(start, end);
			result.addElement(part);
			start = end + 1;
		}
		String part = text.substring(start, text.length());
		result.addElement(part);

		String[] parts = new String[result.size()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = (String) result.elementAt(i);
		}

		return parts;

	}

	/**
	 * Drops the history and the canvas reference, and resets the HTTP client and page caches.
	 */
	public void dispose() {
		backHistory = null;
		currentHistory = null;
		canvas = null;
		HttpClient.reset();
		Page.clearCaches();
	}

	public void loadImages() {

		// Loads /wap_0.png to /wap_8.png in order; an IOException stops the loop, so that entry
		// and the later ones stay null.
		int l = 9 ;
		Page.images = new Image[l];
		try {

			for (int i = 0; i < l; i++)
				Page.images[i] = Image.createImage("/wap_" + i + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isPageShown() {
		if (hidden)
			return false;
		return true;
	}

	/**
	 * Fills the box, then tiles the edge image along the top unrotated, right at 90, bottom at 180
	 * and left at 270 degrees. The corner image is then drawn at each corner with the same
	 * rotations.
	 */
	public void drawBorderedBox(Graphics g, int x, int y, int width, int height,
			int backgroundColor, Image cornerImage, Image tileImage) {
		if (GameCanvas.verifyKeyB())
			return; 
		fillArea(g, x, y, width, height, backgroundColor);

		tileImage(g, tileImage, x, y, width, tileImage.getHeight());
		tileImageWithFlip(g, tileImage, x + width - tileImage.getWidth(),
				y, tileImage.getWidth(), height, 1);
		tileImageWithFlip(g, tileImage, 
				x, y + height - tileImage.getHeight(), width, tileImage.getHeight(), 2);
		tileImageWithFlip(g, tileImage, x, y, tileImage.getWidth(),
				height, 3);

		// 四个角
		g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage
				.getHeight(), Sprite.TRANS_NONE, x, y, 0);

		g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage
				.getHeight(), Sprite.TRANS_ROT90, x + width
				- cornerImage.getWidth(), y, 0);

		g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage
				.getHeight(), Sprite.TRANS_ROT180, x + width
				- cornerImage.getWidth(), y + height
				- cornerImage.getHeight(), 0);

		g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage
				.getHeight(), Sprite.TRANS_ROT270, x, y
				+ height - cornerImage.getHeight(), 0);
	}

	public void fillArea(Graphics g, int x_dest, int y_dest, int width,
			int height, int backgroundColor) {
		g.setColor(backgroundColor);
		g.fillRect(x_dest, y_dest, width, height);
	}

	public void restoreImages() {
		if (GameCanvas.verifyKeyB())
			return; 
		loadImages();
	}

	/**
	 * Cycles 0 to 5, one step per drawLoading call.
	 */
	public static int loadingDots;

	public void drawLoading(Graphics g) {

		int originalClipX = g.getClipX(), originalClipY = g.getClipY();
		int originalClipW = g.getClipWidth(), originalClipH = g.getClipHeight();

		int textWidth = Page.font.stringWidth("加载......");

		tileImage(g, Page.images[0], ((w  - textWidth - 20) >> 1),
				h - Page.images[0].getHeight(),
				textWidth + 20,
				Page.images[0].getHeight());

		// Advances once per paint while paused, so the text grows from "加载" to five dots and then
		// starts over.
		loadingDots = (loadingDots + 1) % 6;
		StringBuffer loadingString = new StringBuffer("加载");
		for (int i = 0; i < loadingDots; i++)
			loadingString.append(".");

		drawOutlinedText(g, loadingString.toString(), (w / 2), h
				- Page.images[0].getHeight() + 1,
				Graphics.TOP | Graphics.HCENTER, 0x3b281d, 0xffffff);

		g.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
	}

	// 是否触摸了指定范围
	public boolean isPointerIn(int x1, int y1, int width, int height) {

		if (this.pointerDown) {
			// Edges are exclusive; a point exactly on x1 or y1 does not count.
			return (pointerX > x1 && pointerX < x1 + width && pointerY > y1 && pointerY < y1
					+ height);
		} else {
			return false;
		}
	}

	/**
	 * Set outside this class; update() clears pointerDown after each frame's soft-key check.
	 */
	public boolean pointerDown;
	public int pointerX, pointerY;
}
