/*
 * Drives a stack of menus from engine events, with the top MenuState being the menu that is drawn
 * and edited. Keys and touches move or activate its selection. Each change is reported back
 * through the engine as a type 18 menu item event, whose parameter gives the kind: 0 activate, 1
 * update, 2 or 3 back. processEvent paints through the MenuRenderer, which also hit-tests touches.
 * A pending-refresh flag is set at construction and by reset events; it makes the next paint
 * re-post an update for the top menu. pushMenu and popMenu post their own update only when no
 * refresh is pending.
 */
package app.menu;

import app.engine.EventHandler;
import app.engine.GameEngine;
import javax.microedition.lcdui.Canvas;
import ui.Painter;

import java.util.Stack;

/**
 * 基于菜单栈的菜单控制器，处理绘制、按键和触摸事件。
 */
public class MenuController extends EventHandler {

    /**
     * 菜单栈
     */
    private Stack menuStack;

    /**
     * Taken from GameEngine.getInstance() at construction, and used to post events, map keys and
     * request repaints.
     */
    private GameEngine engine = null;

    /** 负责渲染菜单 */
    private MenuRenderer renderer = null;

    /** 下次绘制前是否需要重新发送当前菜单的更新事件 */
    private boolean pendingRefresh = true;

    /**
     * 触摸按下的时间，用于识别点击
     */
    private long pressTime;

    /**
     * 设置菜单渲染器
     */
    public void setRenderer(MenuRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * 构造函数
     * @param renderer 是菜单渲染器
     */
    public MenuController(MenuRenderer renderer) {
        this(renderer, null);
    }


    /**
     * 构造函数
     * @param renderer 是菜单渲染器
     * @param menuStates 是依次压入菜单栈的菜单
     */
    public MenuController(MenuRenderer renderer, MenuState[] menuStates) {
        engine = GameEngine.getInstance();
        this.renderer = renderer;
        menuStack = new Stack();
        if (menuStates != null) {
            for (int i = 0; i < menuStates.length; i++) {
                menuStack.push(menuStates[i]);
            }
        }
    }



    /**
     * 处理菜单事件
     * @param type 是事件类型
     * @param param 是事件参数
     * @param context 是事件参数
     * @param data 是事件数据
     * @return 事件是否已处理
     */
    public boolean processEvent(int type, int param, int context, Object data) {
        // 重置事件
        if (type == 15) {
            // Event 15 is the one resetMenu posts. Here it only sets the flag and then falls
            // through to the default case, which hands it to the selected item.
            pendingRefresh = true;
        }

        // 当前菜单及选中项
        MenuState state = currentMenu();
        // With an empty stack or no selected item, false reports the event as not consumed.
        if (state == null) return false;

        MenuItem item = state.getSelectedItem();
        if (item == null) return false;

        switch (type) {
            // 绘制
        case 1:

            // 需要时重新发送当前菜单的更新事件
            if(pendingRefresh) {
                // The flag is cleared before posting, so each reset yields one update on the first
                // paint that follows.
                pendingRefresh = false;
                if(currentMenu() != null) {
                    dispatchUpdate(currentMenu());
                }
            }
            renderer.render((Painter) data, state);
             break;

            // 按键
        case 8:

            int action;
            // Both soft keys act as FIRE and -8 stays as back. Any other code goes through the
            // engine's game-action mapping.
            switch (param) {
            	case -8:
            		action = -8;
            		break;
            	case -7:
            	case -6:
            		action = Canvas.FIRE;
            		break;
            	default:
		            action = engine.mapGameAction(param);
                    break;
            }

            // LEFT also acts as back.
            switch (action) {
            // 上一项
            case Canvas.UP:
                state.moveSelection(-1);
                dispatchUpdate(state);
                break;
            // 下一项
            case Canvas.DOWN:
                state.moveSelection(+1);
                dispatchUpdate(state);
                break;

            // 激活选中项
            case Canvas.FIRE:
                dispatchActivate(state);
                break;

            // 返回：栈中只剩一个菜单时参数为3，否则为2
            case Canvas.LEFT:
            case -8:
                if (menuStack.size() == 1) {
                    engine.postEvent(18, 3, state.selectedIndex,
                            state.getSelectedItem(), 15);
                } else {
                    engine.postEvent(18, 2, state.selectedIndex,
                            state.getSelectedItem(), 15);
                }
                break;
            default:
                // Keys with no menu meaning go to the selected item, and its result is returned
                // without a repaint.
                return item.handleEvent(type, param, context, data);
            }

            break;

            // 触摸按下
        case 10:

            // Stored so that touch-up can measure how long the press lasted.
            pressTime = GameEngine.getInstance().getEventTime();

            // 按在菜单项上则选中它，否则可能是滚动
            int pressed = renderer.getMenuItemAt(param, context, state);
            if (pressed != -1) {
                if (state.getSelectedIndex() != pressed) {
                    state.setSelectedIndex(pressed);
                    dispatchUpdate(state);
                }

            } else {

                // Only -1 and 0 scroll; any other value leaves the selection alone.
                switch(renderer.getTouchScrollAction(param, context, state)) {
                // 向上滚动
                case -1:
                    state.moveSelection(-1);
                    dispatchUpdate(state);
                    break;
                    // 向下滚动
                case 0:
                    state.moveSelection(+1);
                    dispatchUpdate(state);
                    break;
                }
            }

            break;
        // 触摸抬起：短按已选中的项则激活它
        case 11:
            // A release less than 200 event-time units after the press counts as a tap. It
            // activates only when the item under the release is the selected one.
            if (GameEngine.getInstance().getEventTime() - pressTime < 200) {
                int released = renderer.getMenuItemAt(param, context, state);
                if (released != -1) {
                    if (state.getSelectedIndex() == released) {
                        dispatchActivate(state);
                    }
                }
            }
            break;
        // 拖动：选中指针下的项
        case 12:
            int touched = renderer.getMenuItemAt(param, context, state);
            if (touched != -1) {
                state.setSelectedIndex(touched);
                dispatchUpdate(state);
            }
            break;
        // 菜单项事件，交给事件携带的菜单项处理
        case 18:
            // Item events go to the item carried in data, not to the current selection, and return
            // without scheduling a paint.
            return ((MenuItem) data).handleEvent(type, param, context, data);
        default:
            return item.handleEvent(type, param, context, data);
        }

        // Reached only by the handled paint, key, touch and drag cases; requests a repaint after
        // the state change.
        engine.schedulePaint();

        return true;
    }

    /**
     * 重置菜单
     */
    public void resetMenu() {
        // Posts the reset as an event rather than setting the flag directly, so the refresh takes
        // effect when the engine delivers it.
        engine.postEvent(15, -1, -2, null, 15);
    }

    /**
     * 压入菜单
     */
    public void pushMenu(MenuState menu) {
        // Records the engine's current width and height in the menu's saved fields before the menu
        // becomes the top one.
        menu.savedScrollX = GameEngine.getInstance().getWidth();
        menu.savedScrollY = GameEngine.getInstance().getHeight();
        menuStack.push(menu);
        // While a refresh is pending, the next paint posts the update instead.
        if (!pendingRefresh) {
            dispatchUpdate(menu);
        }
    }

    /**
     * 弹出菜单
     */
    public MenuState popMenu() {
        // Popping an empty stack returns null rather than throwing.
        if (menuStack.size() == 0) {
            return null;
        }

        MenuState result = (MenuState) menuStack.pop();
        // Announces the menu that is now on top, unless a pending refresh will do so.
        if ((currentMenu() != null) && !pendingRefresh) {
            dispatchUpdate(currentMenu());
        }
        return result;
    }

    public MenuState currentMenu() {
        if (menuStack.size() == 0) {
            return null;
        }
        return (MenuState) menuStack.peek();
    }

    /**
     * Parameter 1, with the selected index and item, marks a selection change; dispatchActivate
     * uses 0 for activation.
     */
    private void dispatchUpdate(MenuState menu) {
        engine.postEvent(18, 1, menu.selectedIndex, menu
                .getSelectedItem(), 15);

    }

    private void dispatchActivate(MenuState menu) {
        engine.postEvent(18, 0, menu.selectedIndex, menu
                .getSelectedItem(), 15);
    }
}
