/*
 * A form for editing the player's personal details. Its fields are filled in from the static
 * defaults on GameCanvas. The OK command copies every field back into those statics and then
 * starts a NetTask of type 4. Both OK and back return the display to the game canvas, which
 * GameMidlet holds.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
 * 用户设置：填写个人信息，确定后上传（NetTask 类型 4）
 */
public class SettingsScreen extends Form implements CommandListener {
    private TextField nickname = new TextField("昵称", GameCanvas.defaultNickname, 20, TextField.ANY);
    private ChoiceGroup gender = new ChoiceGroup("性别", ChoiceGroup.EXCLUSIVE, new String[]{"男", "女"}, null);
    /**
     * The field is NUMERIC with at most 3 characters, so GameCanvas.defaultAge must fit those
     * limits: a MIDP TextField rejects initial text that breaks its constraints or is longer than
     * its maximum size.
     */
    private TextField age = new TextField("年龄", GameCanvas.defaultAge, 3, TextField.NUMERIC);
    private TextField city = new TextField("城市", GameCanvas.defaultCity, 20, TextField.ANY);
    private TextField qq = new TextField("QQ", GameCanvas.defaultQq, 20, TextField.ANY);
    private TextField msn = new TextField("MSN", GameCanvas.defaultMsn, 40, TextField.ANY);
    private TextField mail = new TextField("邮箱", GameCanvas.defaultMail, 40, TextField.ANY);
    private Command ok = new Command("确定", Command.OK, 0);
    private Command back = new Command("返回", Command.BACK, 1);

    public SettingsScreen(String title) {
        super(title);
        // Index 1 is chosen only when the stored gender equals the second label exactly; any other
        // value selects the first label. A null defaultGender would throw here.
        gender.setSelectedIndex(GameCanvas.defaultGender.equals("女") ? 1 : 0, true);
        // The order of these append calls fixes the item indices: nickname is item 0 and city is
        // item 3, which NetworkTest uses to fill the form.
        append(nickname);
        append(gender);
        append(age);
        append(city);
        append(qq);
        append(msn);
        append(mail);
        addCommand(ok);
        addCommand(back);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == ok) {
            GameCanvas.defaultNickname = nickname.getString();
            // The label text is stored, not the index, so the check in the constructor can map it
            // back to a selection the next time the form opens.
            GameCanvas.defaultGender = gender.getString(gender.getSelectedIndex());
            GameCanvas.defaultAge = age.getString();
            GameCanvas.defaultCity = city.getString();
            GameCanvas.defaultQq = qq.getString();
            GameCanvas.defaultMsn = msn.getString();
            GameCanvas.defaultMail = mail.getString();
            // The task starts only after every default has been overwritten. In NetworkTest, the
            // nickname and city typed here show up at the server as cname and city.
            new NetTask(4).start();
        }
        // This runs for every command, not just OK, so back leaves the stored defaults as they
        // were and still returns to the game.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.game);
    }
}
