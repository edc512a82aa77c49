package app.context;

/**
 * 由MIDlet实现，供GameContext在切换上下文时回调。
 */
public interface ContextListener {

    /**
     * 开始切换过程。
     * @return 是否允许本次切换
     */
    public boolean startingChangeContextProcess();

    /**
     * 切换时是否保留旧上下文。
     * @param oldContext 旧上下文的索引
     * @param newContext 新上下文的索引
     * @return 是否保留旧上下文
     */
    public boolean getChangeContextPreservation(int oldContext, int newContext);

    /**
     * 返回指定索引的上下文实例。
     * @param newContext 上下文的索引
     * @return 上下文实例，没有时为null
     */
    public GameContext getContextInstance(int newContext);

    /**
     * 切换完成后调用。
     * @param oldContext 之前的上下文索引
     * @param newContext 当前的上下文索引
     * @param currentContext 当前上下文实例
     */
    public void contextChanged(int oldContext, int newContext, GameContext currentContext);

    /**
     * 发出上下文切换事件。
     * @param preservation 是否保留旧上下文
     */
    public void postContextChangeEvent(boolean preservation);
}
