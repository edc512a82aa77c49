/*
 * A full-screen MIDP game canvas that turns device-specific key codes into one fixed set: soft
 * keys become -6 and -7, back becomes -8 and the fire key becomes 8. loadKeyCodes reads the
 * device's values from application properties. normalizeKeyCode checks those configured keys
 * first, passes standard directions, digits, # and * through unchanged, and leaves every other
 * code to the platform's game-action mapping. getGameAction maps such codes to actions, turning
 * the number pad into directions and GAME_A to GAME_D.
 */
package app.keys;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * 全屏游戏画布，把设备相关的键码统一为标准键码和游戏动作。
 */
public class KeyMappingCanvas extends GameCanvas {

    /**
     * The defaults equal the codes that normalizeKeyCode returns, so without loadKeyCodes these
     * keys map to themselves.
     */
    private int leftSoftKey = -6;
    private int rightSoftKey = -7;
    private int fireKey = 8;
    private int backKey = -8;

    /**
     * 构造函数。
     */
    public KeyMappingCanvas() {
        // Passing false keeps the normal key callbacks delivered for game keys instead of
        // suppressing them.
        super(false);
        setFullScreenMode(true);
    }

    /**
     * 从MIDlet的应用程序属性中读取设备自定义的键码。
     * @param midlet 是一个MIDlet
     */
    public void loadKeyCodes(MIDlet midlet) {
        // A missing or unparsable property keeps that key's default.
        leftSoftKey = readIntProperty("X-Left-SoftKey", -6, midlet);
        rightSoftKey = readIntProperty("X-Right-SoftKey", -7, midlet);
        fireKey = readIntProperty("X-Fire-Key", 8, midlet);
        backKey = readIntProperty("X-Back-Key", -8, midlet);
    }

    /**
     * 从MIDlet的应用程序属性读取整数。
     * @param name 是MIDlet应用程序属性的名称
     * @param defValue 是默认值
     * @param midlet 是MIDlet
     * @return 成功时返回读取的整数，否则返回defValue
     */
    protected int readIntProperty(String name, int defValue, MIDlet midlet) {
        String s = midlet.getAppProperty(name);
        if(s == null) return defValue;
        // Trimming lets a padded value such as " 53 " parse as 53.
        s = s.trim();
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            // 无法解析时使用默认值
            return defValue;
        }
    }

    /**
     * 把设备键码转换为标准键码。
     * @param keyCode 是按键回调传入的键码
     * @return 标准键码或游戏动作，无法转换时返回0
     */
    protected int normalizeKeyCode(int keyCode) {
        // 设备自定义的键码映射为标准代码
        if (keyCode == leftSoftKey)
            return -6;
        // The configured keys are tested before the standard switch. For example, a device that
        // sets X-Fire-Key to 53 gets 8 for that key instead of KEY_NUM5.
        if (keyCode == rightSoftKey)
            return -7;
        if (keyCode == backKey)
            return -8;
        if (keyCode == fireKey)
            return 8;

        // 已是标准代码的原样返回
        switch (keyCode) {
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
            case FIRE:
            case KEY_POUND:
            case KEY_STAR:

            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                return keyCode;
        }

        // 其余交给系统映射
        try {
            // The platform throws IllegalArgumentException for codes that are not valid keys, and
            // that case yields 0.
            int action = super.getGameAction(keyCode);
            return action;
        } catch (IllegalArgumentException iae) {

            // 无法转换
            return 0;

        }
    }

    /**
     * 把键码映射为游戏动作。
     *
     * @param keyCode 是按键回调传入的键码
     * @return 游戏动作代码，无法转换时返回0
     */
    @Override
    public int getGameAction(int keyCode) {
        // -6, -7 and -8 come back unchanged, so the codes produced by normalizeKeyCode never reach
        // the platform mapping.
        switch (keyCode) {

            // 软键、返回键、方向、确认、#和*原样返回
            case -8:
            case -7:
            case -6:
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
            case FIRE:
            case KEY_POUND:
            case KEY_STAR:
                return keyCode;

            // 数字键
            case KEY_NUM0:
                // KEY_NUM0 has no action and yields 0, the same value returned for keys that
                // cannot be converted.
                return 0;
            // The pad is laid out like a phone: 2, 4, 6 and 8 give directions, 5 gives FIRE, and
            // the corners 1, 3, 7 and 9 give GAME_A to GAME_D.
            case KEY_NUM1:
                return GAME_A;
            case KEY_NUM2:
                return UP;
            case KEY_NUM3:
                return GAME_B;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM5:
                return FIRE;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM7:
                return GAME_C;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM9:
                return GAME_D;

            default:
                // 其余交给系统映射
                try {
                    return super.getGameAction(keyCode);
                } catch (IllegalArgumentException iae) {
                    // 无法转换
                    return 0;
                }
        }
    }

    /**
     * @return 游戏屏幕宽度
     */
    public int getScreenWidth() {
        return getWidth();
    }

    /**
     * @return 游戏屏幕高度
     */
    public int getScreenHeight() {
        return getHeight();
    }

    /**
     * This override is empty, so a size change does no work in this canvas.
     */
    @Override
    public void sizeChanged(int w, int h) {
    }

    /**
     * 原样返回传入的键码。
     * @param keyCode 键码
     * @return 同一键码
     */
    public static int identity(int keyCode) {
        return keyCode;
    }

}
