package com.welritra.quhao.view.adapter;

/**
 *滚轮适配器接口.
 * */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     * 获取项数
     * @return wheel项的数量
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     * 通过指标得到 wheel项
     * @param index项目指数
     * @return被滚轮或空的项目文本
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * 获取最多的项目数量
     * @return the maximum length of wheel item text
     * 它被用来决定滚轮宽度
     * @return最大滚轮项目文字
     */
    public int getMaximumLength();
}
