package com.velnevik.icolleague2.emm.appstore.adapter;

/**
 * gridview适配器基类
 */
public interface DragGridBaseAdapter {
    /**
     * 移动列表项
     *
     * @param oldPosition
     * @param newPosition
     */
    public void reorderItems(int oldPosition, int newPosition);

    /**
     * 设置某个item隐藏
     *
     * @param hidePosition
     */
    public void setHideItem(int hidePosition);

    /**
     * 移除项
     */
    public void removeItem(int removePosition);

}
