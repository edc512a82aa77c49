/*
 * Holds a menu's items, its title and its selected index. The index is package-visible, so
 * MenuController reads it directly. setSelectedIndex ignores out-of-range values, moveSelection
 * clamps, and removeItem and clearItems reset the index to 0.
 */
package app.menu;

import java.util.Vector;

/**
 * 表示一个菜单及其选中状态
 */
public class MenuState {

    /** 菜单项 */
	private Vector items;

	/**
	 * 当前选中项的索引，初始为0
	 */
	int selectedIndex;

    /**
     * 菜单标题
     */
     private String title;

    /**
     * Set by MenuController.pushMenu to the engine's width and height.
     */
    int savedScrollX;
    int savedScrollY;

    /**
     * 设置菜单标题
     * @param title 是标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 返回菜单标题，可能为null
     */
    public String getTitle() {
        return title;
    }

    /**
     * 构造一个空菜单
     */
	public MenuState() {
		this(null);
	}

	/**
	 * 用给定的菜单项构造菜单
	 */
	public MenuState(MenuItem[] items) {
		this(null, items);
	}

	/**
	 * 用标题和给定的菜单项构造菜单
	 */
    public MenuState(String title, MenuItem[] items) {
		if (items != null) {
			this.items = new Vector(items.length);
			for (int i = 0; i < items.length; i++) {
				this.items.addElement(items[i]);
			}
		} else {
			this.items = new Vector();
		}
        this.title = title;
	}


	/**
	 * @return 菜单项数量
	 */
	public int getItemCount() {
		return items.size();
	}

	/**
	 * @return 当前选中的菜单项
	 */
	public MenuItem getSelectedItem() {
		// Vector.elementAt throws when the index is past the end, for example on an empty menu.
		return (MenuItem) items.elementAt(selectedIndex);
	}

	/**
	 * 在菜单末尾添加一项
	 */
	public void addItem(MenuItem item) {
		items.addElement(item);
	}

	/**
	 * 在指定位置插入一项
	 */
	public void insertItem(MenuItem item, int index) {
		// The selected index is not shifted, so inserting at or before it moves the selection onto
		// a different item.
		items.insertElementAt(item, index);
	}

	/**
	 * 删除一项；选中索引越界时重置为0
	 */
	public void removeItem(MenuItem item) {
		items.removeElement(item);
		// Resets to the first item rather than the last. With three items and index 2, removing
		// one leaves size 2, so the index becomes 0.
		if (selectedIndex >= items.size()) {
			selectedIndex = 0;
		}
	}

	/**
	 * 删除所有项并把选中索引重置为0
	 */
	public void clearItems() {
		selectedIndex = 0;
		items.removeAllElements();
	}

	/**
	 * 返回指定索引的项，越界时返回null
     * @param index 索引
	 */
	public MenuItem getItem(int index) {
		if((index >= 0) && (index < items.size())) {
			return (MenuItem) items.elementAt(index);
		}
		return null;
	}

	/**
	 * 设置选中索引，越界时忽略
	 */
	public void setSelectedIndex(int index) {
		if((index < 0) || (index >= items.size())) return;
		this.selectedIndex = index;
	}

	/**
	 * 返回选中索引
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 移动选中项，结果限制在有效范围内
	 * @param i 是步长，1选择下一项，-1选择上一项
	 */
	public void moveSelection(int i) {
		// Clamps instead of wrapping: with three items, index 2 plus 1 gives 3, which is set back
		// to 2.
		selectedIndex += i;
		if (selectedIndex < 0) {
			selectedIndex = 0;
		} else if(selectedIndex >= getItemCount()) {
			selectedIndex = getItemCount() - 1;
		}
	}
}
