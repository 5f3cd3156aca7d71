/*
 * A plain holder for one dialog entry: an image given as a Drawable or a resource id, a text, and
 * a click listener, none of them checked.
 */
package com.lorroto.widget.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DialogItem {
    /**
     * dialog显示项中Drawable资源
     */
    public Drawable drawable;
    /**
     * dialog显示项中文本内容
     */
    public CharSequence text;
    /**
     * dialog显示项中Text点击监听
     */
    public View.OnClickListener listener;
    /**
     * dialog显示项中Drawable Resource  Id 
     */
    public int resouceId;

 
}
