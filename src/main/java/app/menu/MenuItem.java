package app.menu;

/**
 * 菜单项。可以派生子类，通过事件实现自己的显示或交互。
 */
public class MenuItem {

    /** 应用程序定义的ID */
	private int itemId;

	/** 菜单项名称 */
	private String label;

	/** 菜单项附带的数据 */
	private Object payload;

    /**
     * 返回菜单项名称
     */
    public String getLabel() {
        return label;
    }

    /**
     * 设置菜单项附带的数据
     * @param payload 数据
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * @see #setPayload(Object)
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * 返回菜单项ID
     */
    public int getItemId() {
        return itemId;
    }




    /**
     * 设置菜单项名称
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 构造带ID的菜单项
     * @param label 是显示的名称
     * @param id 是菜单项ID
     */
    public MenuItem(String label, int id) {
		this.label = label;
		this.itemId = id;
	}

	/**
	 * 构造菜单项
	 */
	public MenuItem(String label) {
		// Without an id, itemId stays 0.
		this.label = label;
	}

    /**
     * 处理事件，默认不处理
     * @param type 是事件类型
     * @param context 是事件参数
     * @param param 是事件参数
     * @param data 是事件数据
     * @return 事件是否已处理
     */
	public boolean handleEvent(int type, int context, int param, Object data) {
		// MenuController calls this as (type, param, context, data), so the second argument
		// carries the event param despite its name. Returning false reports the event unhandled.
		return false;
	}
}
