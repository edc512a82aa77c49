/*
 * Holds the static switching state that all screen contexts share, and drives each switch through
 * the ContextListener. initialize stores the listener and switches at once. switchTo and
 * postContextChange only record the target and ask the listener to post an event, leaving the
 * actual switch to a later changeContext call. changeContext lets the listener veto the switch and
 * asks whether the old context stays alive while the new one starts. It tears the old context down
 * before or after the new init to match, then reports the outcome. Subclasses implement the
 * per-screen painting, input, tick and menu callbacks.
 */
package app.context;

import ui.Painter;

/**
 * 游戏上下文（屏幕状态）的基类。
 * 静态部分负责上下文之间的切换，子类处理各自的绘制与输入事件。
 */
public abstract class GameContext {

    /** 当前上下文的索引 **/
    private static int currentIndex = -1;
    /** 要切换到的上下文的索引 **/
    private static int targetIndex = -1;

    /** 当前上下文实例 **/
    public static GameContext currentContext = null;

    /** 来自MIDlet的上下文监听器 **/
    private static ContextListener listener = null;

    /**
     * 设置监听器并切换到第一个上下文。
     */
    public static void initialize(ContextListener listener, int context) {
        GameContext.listener = listener;
        GameContext.targetIndex = context;
        GameContext.changeContext();
    }

    /**
     * 请求切换到指定上下文，不保留旧上下文。
     */
    public static void switchTo(int targetIndex) {
        GameContext.postContextChange(targetIndex, false);
    }

    /**
     * 记录目标上下文，并通过监听器发出切换事件。
     * @param targetIndex 是目标上下文的索引
     * @param preservation 是否保留旧上下文
     */
    public static void postContextChange(int targetIndex, boolean preservation) {
        GameContext.targetIndex = targetIndex;
        // The listener must already have been set by initialize. targetIndex is stored first so
        // that the changeContext that follows sees the new target.
        listener.postContextChangeEvent(preservation);
    }

    /**
     * 执行上下文切换。
     */
    public static void changeContext() {
        // Captured before anything changes, so init and contextChanged both receive the previous
        // index.
        int oldIndex = currentIndex;
        // 监听器可以拒绝本次切换
        if (!listener.startingChangeContextProcess()) {
            return;
        }

        // 询问是否保留旧上下文
        boolean preservation = listener.getChangeContextPreservation(currentIndex, targetIndex);
        // Without preservation the old context is fully destroyed first, so lastInstance below is
        // null and the new context's init receives null as its old context.
        if (!preservation) {
            // 不保留：先销毁旧上下文
            if (currentContext != null) {
                currentContext.destroyPre(targetIndex);
                currentContext.destroy(targetIndex);
                currentContext = null;
            }
        } else {
            // 保留：新上下文初始化之后才销毁旧上下文
            currentContext.destroyPre(targetIndex);
        }

        GameContext instance = listener.getContextInstance(targetIndex);
        // In the preserved branch this still holds the old context, which the new init can use
        // before the old one is destroyed.
        GameContext lastInstance = currentContext;
        if (instance != null) {
            currentIndex = targetIndex;
            currentContext = instance;
            currentContext.init(oldIndex, lastInstance);
        } else {
            // With no instance for the target, both indexes become -1, no context is current and
            // contextChanged reports -1 as the new index.
            targetIndex = -1;
            currentIndex = -1;
            currentContext = null;
        }

        // When the target had no instance, targetIndex is already -1 here, so the preserved old
        // context's destroy receives -1.
        if (preservation) {
            lastInstance.destroy(targetIndex);
            lastInstance = null;
        }

        listener.contextChanged(oldIndex, currentIndex, currentContext);
    }

    /**
     * Passes -1 as the target. currentContext and both indexes are left unchanged.
     */
    public static void destroyCurrent() {
        if (currentContext != null) {
            currentContext.destroyPre(-1);
            currentContext.destroy(-1);
        }
    }

    /**
     * 进入上下文时调用。
     * @param oldIndex 上一个上下文的索引
     * @param oldContext 上一个上下文实例
     */
    public abstract void init(int oldIndex, GameContext oldContext);

    public abstract void destroyPre(int targetIndex);

    public abstract void destroy(int targetIndex);

    public abstract boolean keyDown(int keyCode);

    public abstract boolean keyUp(int keyCode);

    public abstract boolean paint(Painter p);

    public abstract boolean tick();

    /** 游戏从外部中断恢复时调用。 */
    public abstract boolean resume();

    /**
     * 处理菜单事件。
     * @param eventID 事件ID
     * @param context 事件参数
     * @param data 事件数据
     * @return 事件是否已处理
     */
    public abstract boolean menuEvent(int eventID, int context, Object data);

    public abstract boolean resize(int w, int h);

    public abstract boolean touchUp(int x, int y);

    public abstract boolean touchDown(int x, int y);

    public abstract boolean touchDrag(int x, int y);
}
