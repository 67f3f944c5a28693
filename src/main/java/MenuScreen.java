/*
 * Shows a music prompt: draw paints a boxed question with a bottom bar, and pick turns a key code
 * into the sound flag and stores the answer in result.
 */
import javax.microedition.lcdui.Graphics;

/*
 * 标题画面之后的提示：是否开启音乐？ 左软键（或确定键）为是，右软键为否
 */
public class MenuScreen {
    // 最后一次的回答：-1 提示中，6 进入主菜单，-2 回到标题
    public static int result;

    public static int pick(int key) {
        // Keys 16 and 64 both answer 6, with sound on or off; any other key keeps the prompt at
        // -1.
        if (key == 16) {
            GameCanvas.soundOn = true;
            result = 6;
        } else if (key == 64) {
            GameCanvas.soundOn = false;
            result = 6;
        } else {
            result = -1;
        }
        return result;
    }

    public static void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(30, 120, 180, 60);
        g.setColor(0xffffff);
        // One less than the fill, so the border stays inside the filled box.
        g.drawRect(30, 120, 179, 59);
        g.drawString("是否开启音乐？", 120, 142, Graphics.TOP | Graphics.HCENTER);
        // White bar, then black for the labels drawn on it.
        g.fillRect(0, 296, 240, 24);
        g.setColor(0);
        g.drawString("是", 6, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 234, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
