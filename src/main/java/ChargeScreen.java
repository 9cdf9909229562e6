/*
 * Shows a full-screen yes/no prompt that sends one SMS, then applies a reward and hands the
 * display back to the game canvas. show maps chargeStage to a prompt state. keyPressed either
 * starts a send through sendSmsForStage or moves to a decline state. paint draws the current state
 * and, in the sending, success and decline states, also advances it. Send results travel through
 * the sendStatus bytes, which paint polls, and level, sendStatus1 and savedScore persist in record
 * 1 of the "charge" record store that the constructor loads or creates.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ChargeScreen extends FullCanvas
{
    GameAppBase app;
    Display display;
    /**
     * Set true by show and false by returnToGame; static, so it is shared by every instance.
     */
    static boolean active = false;
    /**
     * Ranges used below: 10 to 16 are prompts, 20 to 26 are retry prompts after a failed send, 30
     * to 36 are success, 40 to 43 are decline actions and 50 to 53 are waiting on a send.
     */
    byte screenState;      //当前屏幕
    /**
     * Set by the caller before show; GameScreen2 sets 3 when its 45 s timer runs out.
     */
    public int chargeStage = 0;  //计费类型
    /**
     * Result of the last sendSms: 1 when send returned, 2 when anything threw; sendSmsForStage
     * copies it into the other status bytes.
     */
    byte sendStatus0 = 0;  //短信发送状态
    /**
     * Also the persisted charge flag: GameScreen2 keeps forcing the prompt while this is 0.
     * saveProgress stores 1 and saveAndExit stores 2.
     */
    byte sendStatus1 = 0;  //短信发送状态
    byte sendStatus2 = 0;
    byte sendStatus3 = 0;
    /**
     * GameScreen2 starts a new game's score at this value plus 10000.
     */
    int savedScore = 0;     //已保存的分数
    int level = 1;        //已激活的关卡数
    String payloadText = "PRODUCT_CODE"; //短信内容
    String smsNumber = "555123";  //目标号码

    public ChargeScreen(GameAppBase gameAppBase, Display theDisplay)
    {
        app = gameAppBase;
        display = theDisplay;

        // On first run the store has no records, so a 4-byte record holding level 1 is added; it
        // becomes record 1, which saveState overwrites later.
        if (!hasRecord())
        {
            saveStage(level);
        }
        else
        {
            loadRecord();
        }

        // Once the clock is past the day isAfterDate builds from these arguments, the destination
        // number is replaced; the month argument is zero-based as in Calendar.MONTH.
        if (isAfterDate(2007,9,31))
        {
            this.smsNumber = "1066555123";
        }
    }

    /**
     * 显示计费画面
     */
    public final void show()
    {
        // Stage 3 maps to 11 and 2 to 12, not in order. A chargeStage outside 1 to 7 leaves
        // screenState at whatever it held before.
        if (chargeStage == 1)
        {
            screenState = 10;
        }
        else if (chargeStage == 2)
        {
            screenState = 12;
        }
        else if (chargeStage == 3)
        {
            screenState = 11;
        }
        else if (chargeStage == 4)
        {
            screenState = 13;
        }
        else if (chargeStage == 5)
        {
            screenState = 14;
        }
        else if (chargeStage == 6)
        {
            screenState = 15;
        }
        else if (chargeStage == 7)
        {
            screenState = 16;
        }

        active = true;
        display.setCurrent(this);
    }

    private void returnToGame()
    {
        active = false;
        display.setCurrent(app.gameScreen);
    }

    public final void paint(Graphics gc)
    {
        // Clears a fixed 128 by 128 area whatever the canvas size is.
        gc.setColor(0);
        gc.fillRect(0, 0, 128, 128);
        switch (screenState)
        {
            case 10: // '\n'
            case 11: // '\013'
                // Anchor 17 is TOP|HCENTER, so text centres on x 64. Anchors 36 (BOTTOM|LEFT) and
                // 40 (BOTTOM|RIGHT) put the two choices in the bottom corners, matching keys -6
                // and -7 in keyPressed.
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u77ed\u4fe1\u6fc0\u6d3b\u672c\u5173?", 64, 44, 17);
                gc.drawString("\u4fe1\u606f\u8d392\u5143/\u6761", 64, 64, 17);
                gc.drawString("\u662f", 0, 128, 36);
                gc.drawString("\u5426", 128, 128, 40);
                return;

            case 12: // '\f'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u77ed\u4fe1\u6fc0\u6d3b", 64, 44, 17);
                gc.drawString("\u539f\u5730\u590d\u6d3b?", 64, 59, 17);
                gc.drawString("\u4fe1\u606f\u8d392\u5143/\u6761", 64, 74, 17);
                gc.drawString("\u662f", 0, 128, 36);
                gc.drawString("\u5426", 128, 128, 40);
                return;

            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u77ed\u4fe1\u8d2d\u4e70", 64, 44, 17);
                gc.drawString("\u6b64\u9053\u5177?", 64, 59, 17);
                gc.drawString("\u4fe1\u606f\u8d392\u5143/\u6761", 64, 74, 17);
                gc.drawString("\u662f", 0, 128, 36);
                gc.drawString("\u5426", 128, 128, 40);
                return;

            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u5931\u8d25", 64, 44, 17);
                gc.drawString("\u7ee7\u7eed\u53d1\u9001?", 64, 64, 17);
                gc.drawString("\u662f", 0, 128, 36);
                gc.drawString("\u5426", 128, 128, 40);
                return;

            case 30: // '\036'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u6210\u529f", 64, 44, 17);
                // States 30 to 33 apply their reward on the first paint of that state. Each reward
                // ends in returnToGame, so it runs once per successful send.
                grantLevelUp();
                return;

            case 31: // '\037'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u6210\u529f", 64, 44, 17);
                saveProgress();
                return;

            case 32: // ' '
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u6210\u529f", 64, 44, 17);
                giveFullBlood();
                return;

            case 33: // '!'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u6210\u529f", 64, 44, 17);
                addScore();
                return;

            case 34: // '"'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u6210\u529f", 64, 44, 17);
                return;

            case 35: // '#'
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u6210\u529f", 64, 44, 17);
                return;

            case 36:
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u6210\u529f", 64, 44, 17);
                return;

            case 40: // '('
                // States 40 to 43 draw only the black background and act at once.
                exitApp();
                return;

            case 41: // ')'
                saveAndExit();
                return;

            case 42: // '*'
                returnFromStage();
                return;

            case 43: // '+'
                returnFromCancel();
                return;

            case 50:
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u4e2d...", 64, 44, 17);
                // sendSms blocks inside keyPressed, so by the time this state is painted the
                // status is already 1 (go to 30) or 2 (go to retry 20). Resetting it to 0 keeps
                // the next send from reading the old result.
                if (sendStatus0 != 0)
                {
                    if (sendStatus0 == 1)
                    {
                        screenState = 30;
                        sendStatus0 = 0;
                        return;
                    }
                    if (sendStatus0 == 2)
                    {
                        screenState = 20;
                        sendStatus0 = 0;
                        return;
                    }
                }
                return;
            case 51:
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u4e2d...", 64, 44, 17);
                // Cleared here, but on the success path saveProgress sets it back to 1 before
                // saving.
                if (sendStatus1 != 0)
                {
                    if (sendStatus1 == 1)
                    {
                        screenState = 31;
                        sendStatus1 = 0;
                        return;
                    }
                    if (sendStatus1 == 2)
                    {
                        screenState = 21;
                        sendStatus1 = 0;
                        return;
                    }
                }
                return;
            case 52:
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u4e2d...", 64, 44, 17);
                if (sendStatus2 != 0)
                {
                    if (sendStatus2 == 1)
                    {
                        screenState = 32;
                        sendStatus2 = 0;
                        return;
                    }
                    if (sendStatus2 == 2)
                    {
                        screenState = 22;
                        sendStatus2 = 0;
                        return;
                    }
                }
                return;
            case 53:
                gc.setColor(255, 255, 255);
                gc.drawString("\u53d1\u9001\u4e2d...", 64, 44, 17);
                if (sendStatus3 != 0)
                {
                    if (sendStatus3 == 1)
                    {
                        screenState = 33;
                        sendStatus3 = 0;
                        return;
                    }
                    if (sendStatus3 == 2)
                    {
                        screenState = 23;
                        sendStatus3 = 0;
                        return;
                    }
                }
                return;
            default:
        }
    }

    /**
     * 是/否 选择
     */
    public final void keyPressed(int keyCode)
    {
        // In both prompt and retry states, -6 sends (again). -7 moves to that stage's decline
        // state: 40 exits, 41 saves and exits, 42 and 43 return to the game.
        switch (screenState)
        {
            case 10:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 40;
                }
                return;
            case 11:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 41;
                }
                return;
            case 12:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 42;
                }
                return;
            case 13:
            case 14:
            case 15:
            case 16:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 43;
                }
                return;
            case 20:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 40;
                }
                return;
            case 21:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 41;
                }
                return;
            case 22:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 42;
                }
                return;
            case 23:
            case 24:
            case 25:
            case 26:
                if (keyCode == -6) sendSmsForStage();
                else if (keyCode == -7)
                {
                    screenState = 43;
                }
                return;
            default:
        }
    }

    /**
     * 退出程序
     */
    private void exitApp()
    {
        app.notifyDestroyed();
    }

    /**
     * 保存并退出
     */
    private void saveAndExit()
    {
        // On the next launch loadRecord reads 2, which is not 0, so GameScreen2's 45 s check no
        // longer shows the prompt.
        sendStatus1 = 2;
        saveState(level, sendStatus1, savedScore);
        app.notifyDestroyed();
    }

    /**
     * 返回游戏
     */
    private void returnFromStage()
    {
        returnToGame();
    }

    /**
     * 取消返回
     */
    private void returnFromCancel()
    {
        returnToGame();
    }

    /**
     * 把已经通过的点数记录
     */
    private void grantLevelUp()
    {
        app.gameScreen.visible = true;
        // Incremented before the save so the record holds the new count.
        level++;
        saveState(level, sendStatus1, savedScore);
        System.out.println(payloadText);
        returnToGame();
    }

    /**
     * 记录已付费激活状态
     */
    private void saveProgress()
    {
        // Storing 1 stops GameScreen2's forced prompt now and, after loadRecord, on later
        // launches.
        sendStatus1 = 1;
        saveState(level, sendStatus1, savedScore);
        System.out.println(payloadText);
        returnToGame();
    }

    /**
     * 血满送你
     */
    private void giveFullBlood()
    {
        // 150 is the health init starts the player with; it is not saved.
        GameScreen.health = 150;
        System.out.println("加满血");
        System.out.println(payloadText);
        returnToGame();
    }

    /**
     * 加分吧！
     */
    private void addScore()
    {
        // Adds 2000, e.g. 5000 becomes 7000, and mirrors it in savedScore so the saved record and
        // a new game's starting score both follow it.
        GameScreen.score += 2000;
        savedScore = GameScreen.score;
        saveState(level, sendStatus1, savedScore);
        System.out.println(payloadText);
        returnToGame();
    }

    /**
     * 开始计费
     */
    private void sendSmsForStage()
    {
        // Only chargeStage 1 to 4 send. Each picks the waiting state (50 to 53) whose status byte
        // paint polls.
        if (chargeStage == 1) //前序阶段
        {
            screenState = 50;
            sendSms(payloadText, smsNumber);
        }
        else if (chargeStage == 2) //原地复活
        {
            screenState = 52;
            sendSms(payloadText, smsNumber);
            // Copies the result into the byte that state 52 polls; sendStatus0 itself keeps the
            // value.
            sendStatus2 = sendStatus0;
        }

        else if (chargeStage == 3) //游戏中途
        {
            screenState = 51;
            sendSms(payloadText, smsNumber);
            sendStatus1 = sendStatus0;
        }

        else if (chargeStage == 4)  //购买道具
        {
            screenState = 53;
            sendSms(payloadText, smsNumber);
            sendStatus3 = sendStatus0;
        }
    }

    /**
     * 发送SMS
     */
    private void sendSms(String theText, String theNumber)
    {
        try
        {
            MessageConnection messageConnection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(theNumber).toString());
            TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");
            textMessage.setPayloadText(theText);
            messageConnection.send(textMessage);
            // Reached only after send returns. An exception from open, newMessage or send lands in
            // the catch and gives 2.
            sendStatus0 = 1;
        }
        catch (Exception error)
        {
            sendStatus0 = 2;  //如果错误则状态为2
        }
    }

    /**
     * 保存点数
     */
    private static void saveStage(int theLevel)
    {
        try
        {
            // true creates the store if it does not exist yet.
            RecordStore rs = RecordStore.openRecordStore("charge", true);
            ByteArrayOutputStream outbs = new ByteArrayOutputStream();
            DataOutputStream outds = new DataOutputStream(outbs);
            outds.writeInt(theLevel);
            byte[] b = outbs.toByteArray();
            // In a new store this gets record id 1. Any exception is swallowed, so the record may
            // not exist afterwards.
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        }
        catch (Exception error)
        {
            return;
        }
    }

    /**
     * 记录状态
     */
    private static void saveState(int theLevel, byte sendStatus, int score)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("charge", true);
            ByteArrayOutputStream outbs = new ByteArrayOutputStream();
            DataOutputStream outds = new DataOutputStream(outbs);
            // Layout is a 4-byte level, a 1-byte status and a 4-byte score, 9 bytes in all;
            // loadRecord reads them in the same order.
            outds.writeInt(theLevel);
            outds.writeByte(sendStatus);
            outds.writeInt(score);
            byte[] b = outbs.toByteArray();
            // Overwrites record 1. If it is missing, setRecord throws, the exception is swallowed
            // and nothing is saved.
            rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        }
        catch (Exception error)
        {
            return;
        }
    }

    /**
     * 读取计费记录
     */
    private void loadRecord()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("charge", false);
            // Reads the highest id, which is 1 while only one record exists. A record from
            // saveStage holds only 4 bytes, so readByte throws after level is set, leaving
            // sendStatus1 and savedScore as they were.
            ByteArrayInputStream bin = new ByteArrayInputStream(rs.getRecord(rs.getNumRecords()));
            DataInputStream ins = new DataInputStream(bin);
            level = ins.readInt();
            sendStatus1 = ins.readByte();
            savedScore = ins.readInt();
            rs.closeRecordStore();
        }
        catch (Exception error)
        {
            return;
        }
    }

    /**
     * 检测历史记录
     */
    private static boolean hasRecord()
    {
        int numRecords = 0;
        try
        {
            // With false, openRecordStore throws when the store is absent; the catch leaves
            // numRecords at 0, giving false.
            RecordStore rs = RecordStore.openRecordStore("charge", false);
            numRecords = rs.getNumRecords();
            rs.closeRecordStore();
        }
        catch (Exception error)
        {
        }
        if (numRecords == 0) return false;
        return true;
    }

    /**
     * 当前时间是否晚于指定日期
     */
    private static boolean isAfterDate(int theYear, int theMonth, int theDate)
    {
        Calendar currentTime = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. Hours, minutes and seconds
        // stay as read from the clock, and currentTime is taken first, so on the given day itself
        // it is not after startTime; the result turns true from the following day.
        startTime.set(1, theYear);
        startTime.set(2, theMonth);
        startTime.set(5, theDate);
        if (currentTime.after(startTime)) return true;
        return false;
    }
}
