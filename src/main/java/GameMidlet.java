/*
 * Runs the game's MIDlet lifecycle: the first start reads the Server-Host property and launches
 * the canvas thread, later starts redisplay the game, and destroy stops the game before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
  public static long buildId = 1834839927L;
  
  // global instance
  public static GameMidlet instance = null;
  public static GameCanvas game = null;
  public static int startCount = 0;
  
  public void startApp() {
    
    // startCount separates the first launch from later resumes.
    if (startCount == 0) {
      HttpClient.serverHost = getAppProperty("Server-Host");
      new GameCanvas(this).startThread();
      startCount++;
    } else {
      showGame();
    }
  }

  public void pauseApp() {
  }

  public void destroyApp (boolean unconditional) {
    
    if (game != null) {
      game.exitRequested = true;
      game.stopMusic();
      game = null;
    }
    
    try {
      // An interruption only cuts this pause short; notifyDestroyed still runs.
      Thread.sleep(1000);
    } catch (InterruptedException ie) {
    }
    
    notifyDestroyed();
  }
  
  public void storeInstance() {
    instance = this;
  }
  
  public void showGame() {
    
    Log.logInfo ("startApp");
    
    if (game == null) {
      Log.logInfo ("creating game.");
      game = new GameCanvas();
      Log.logInfo ("init game.");
      game.startGame();
      Log.logInfo ("game inited.");
    }
    
    // The display is looked up from the static instance, so initInstance or storeInstance must run
    // before this.
    Display.getDisplay(instance).setCurrent(game);
  }

  public void initInstance() {
    storeInstance();
    
  }
  public void resumeGame() {
    this.showGame();
  }
}
