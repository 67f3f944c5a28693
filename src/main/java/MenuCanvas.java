/*
 * Shows a web page through a WapBrowser on a full-screen canvas. The constructor only queues a
 * request by setting loading and url, then starts a thread that every 100 ms repaints, opens the
 * queued page through launchBrowser and updates the browser. Key and pointer events reach the
 * browser only while activated is true. Once a loaded page stops being shown, paint disposes the
 * browser and sets nextState to 1, and the loop then ends because browser is null and nothing is
 * loading.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * 显示网络页面（首页横幅或排行榜）的画布，页面内容由 WapBrowser 绘制
 */
public class MenuCanvas extends Canvas implements Runnable
{
	public Thread thread;

	public static int screenWidth;
	public static int screenHeight;
	
	public static int state = 0;

	public String[] menuItems = {"\u6392\u884c\u699c", "\u6d3b\u52a8", " \u9000\u51fa"};
	public int spacing = 9;
	public WapBrowser browser;

	public void paint(Graphics g)
	{
		drawBackground(g);
		if (activated)
		{
			dispatchPaint(g);
			return;
		}
	}

	// 绘制壁纸
	public void drawBackground(Graphics g)
	{
		// 首先画背景色
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// The image is centred on a fixed 240-pixel width and placed 300 pixels from the top.
		g.drawImage(GameCanvas.popupImages[2],
				(240 - GameCanvas.popupImages[2].getWidth()) / 2, 300, 0);
	}

	public boolean activated = false;

	public void dispatchKeyDown(int keyCode) {
		if (!activated)
			return;

		// Process native key handling
		int gameAction = 0;
		try
		{
			// getGameAction may throw for an unmapped code, in which case gameAction stays 0.
			gameAction = getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		browser.onKeyPressed(gameAction, keyCode);
		
	}

	public void dispatchKeyUp(int keyCode) {
		if (!activated)
			return;

		// Process native key handling
		int gameAction = 0;
		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}

		browser.onKeyReleased(gameAction, keyCode);
	}

	public void dispatchUpdate() {
		WapBrowser current = browser;
		if (!activated || current == null)
			return;
		
		current.update();
	}

	public void dispatchPaint(Graphics g) {
		if (!activated)
			return;
		browser.paint(g);
		// 页面加载完成后才检查页面是否仍在显示
		if(!loading){
			// The check waits until no request is pending, so a page that has been queued is not
			// closed before launchBrowser shows it.
			activated = browser.isPageShown();
		}
		if(!activated){
			browser.dispose();
			
			browser = null;
			//返回列表状态
			nextState = 1;
			
		}

	}

	public MenuCanvas(int page)
	{
		// Page 0 requests the banner, and any other value requests the ranking list for the
		// current user id.
		if(page == 0)
			//首页横幅
			requestPage("http://203.0.113.10/app/gg.php", null, null);
		
		//排行榜
		else
			requestPage("http://203.0.113.10/app/paihang_list.php?uid="+GameCanvas.userId, null, null);
		thread = new Thread(this);
		thread.start();
		setFullScreenMode(true);
		// The size is read after full-screen mode is set, so it covers the whole display.
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public int mode = 1;
	
	public void run()
	{
		WapBrowser shown;
		// 页面关闭或返回游戏后结束
		while (loading || (shown = browser) != null && !shown.hidden)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			repaint();
			if(activated)
			{
				serviceRepaints();
			}
			launchBrowser();
			
			dispatchUpdate();
		}
	}
	
	public int nextState;
	public boolean loading = false;
	public String url = null; 
	
	public void launchBrowser()
	{
		if(!this.loading)return;
		if(browser == null){
			browser = new WapBrowser(this);
			// The server mode is set only when a browser is created.
			HttpClient.serverMode = mode;
		}
		browser.restoreImages();
		this.activated = true;
				
		browser.showPage(browser.resolvePage(url));
		
		// Clearing the flag makes each request open only once.
		this.loading = false;
	}
	
	public void requestPage(String url,String postData,String contentType){
		// postData and contentType are ignored, and the page opens on the next loop tick.
		this.loading = true;
		this.url = url;
	}

	public void keyPressed(int keyCode) {
		if (activated)
		{
			dispatchKeyDown(keyCode);
			return;
		}
	}

	public void keyReleased(int keyCode) {
		if (activated)
		{
			dispatchKeyUp(keyCode);
			return;
		}
	}
	
	// 触屏点击左下角、右下角时模拟左右软键
	public void pointerPressed(int x, int y) {
		
		if(!activated)return;
		// On a 240x320 screen, a touch at (20,300) falls in the left corner (x<40, y>290) and
		// sends -6.
		if (x > 0 && x < 40 && y > screenHeight - 30 && y < screenHeight) {
			keyPressed(-6);
		}
		else if (x > screenWidth - 40 && x < screenWidth && y > screenHeight - 30 && y < screenHeight) {
			keyPressed(-7);
		}
		
	}
}
