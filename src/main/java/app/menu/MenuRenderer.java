package app.menu;

import ui.Painter;

/**
 * getMenuItemAt returns -1 on a miss, and MenuController then asks getTouchScrollAction instead.
 */
public interface MenuRenderer {

	/**
	 * 渲染菜单
	 */
	public void render(Painter g, MenuState context);

	/**
	 * 返回指定位置上的菜单项索引。
     * @param x 触摸点的x坐标
     * @param y 触摸点的y坐标
	 * @param context 当前菜单
	 * @return 菜单项索引，没有时返回-1
	 */
	public int getMenuItemAt(int x, int y, MenuState context);

	/**
	 * 返回指定位置上的滚动动作。
     * @param x 触摸点的x坐标
     * @param y 触摸点的y坐标
	 * @param context 当前菜单
	 * @return -1向上滚动，0向下滚动，其他值不滚动
	 */
	public int getTouchScrollAction(int x, int y, MenuState context);

}
