/*
 * Supplies one tab view per index. By default there is no sliding index view, and the highlight
 * and restore hooks do nothing.
 */
package com.lorroto.widget.indicator;

import android.view.View;

public abstract  class IndicatorAdapter<T extends View> {
    public abstract T getTabView(int i);

    /*
    * 获取滚动的图片或色条
    * */
    public View getIndexView(){
        return null;
    }


    /*
    *  当显示当前的标题内容
    * */
    public void highLightTabView(T tabView){

    }


    /**
     *恢复上一次标题显示的状态
     * @param tabView
     */
    public void restoreTabView(T tabView) {

    }
}
