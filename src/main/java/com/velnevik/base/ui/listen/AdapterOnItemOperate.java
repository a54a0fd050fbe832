package com.velnevik.base.ui.listen;

/**
 * Lets a list adapter report row button taps and named actions back to its host.
 */
public interface AdapterOnItemOperate {
    /**
     * 点击按钮通知消息
     * @param position 列表选择的位置
     */
    public void onItemOperate(int position);

    /**
     * 具体业务逻辑
     * @param action 具体点击的动作
     * @param t 包括当前点击按钮观察的消息对象和列表点击的位置信息
     */
    public void onItemClick(String action,Object... t);
}
