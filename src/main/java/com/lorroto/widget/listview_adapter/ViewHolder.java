/*
 * Wraps one inflated item view and caches its child views by id. The holder is stored as the
 * view's tag, so a recycled view brings its holder back. CommonAdapter calls get for each row;
 * convert code then calls the setters, which find each view once and reuse it afterward.
 */
package com.lorroto.widget.listview_adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroto.MethodUtil;
import com.lorroto.widget.volley.VolleyRequestUtil;

/** Views of one list item, found once and kept in the item's tag. */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final Context mContext;
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        // The list attaches the view later, so attachToRoot is false while the parent still
        // supplies layout parameters.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links a recycled view back to this holder for get.
        mConvertView.setTag(this);
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes the recycled view was built by this class with the same layout, as it is when
        // one adapter uses one layout.
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Cached on first lookup; an id that is not found caches null and is searched again
            // next time.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setViewVisible(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
    }

    public void setViewGone(int viewId) {
        getView(viewId).setVisibility(View.GONE);
    }

    public void setViewInVisible(int viewId) {
        getView(viewId).setVisibility(View.INVISIBLE);
    }

    /** Shows a server picture (http...) or a local file decoded at about width x height. */
    public void setImageByUrl(int viewId, String pathOrUrl, int width, int height) {
        ImageView view = getView(viewId);
        // Anything starting with "http", https included, goes to VolleyRequestUtil; other strings
        // are treated as local paths for MethodUtil.loadImage with the size hint.
        if (pathOrUrl.startsWith("http")) {
            VolleyRequestUtil.getImg(mContext, pathOrUrl, view);
        } else {
            MethodUtil.loadImage(mContext, pathOrUrl, view, width, height);
        }
    }
}
