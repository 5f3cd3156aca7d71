/*
 * Builds the indicator's layout: a RelativeLayout holding a LinearLayout row of tabs and, once
 * set, an indicator view aligned to the bottom. The indicator's left margin follows a page
 * position plus a fraction directly, or follows a 200 ms animation whose translationX on a helper
 * view is copied into the margin. Both need a nonzero tab width and an indicator first.
 * setIndicatorView itself needs the tab width and keeps only the first indicator it is given.
 */
package com.lorroto.widget.indicator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewHelper {
private View mIndicatorView;               /* 滚动指示标题滚动指示器*/
private View mAnimatorView;               // 设置动画加载到该视图中

private Context  mContext;
private RelativeLayout mContainer;               /* 容器*/
private LinearLayout mTabContainer;                          /* 标题容器*/
private int mTabWidth=0;
private int mInitLeftMargin=0;
private float mLeftMagrin;

public ViewHelper(Context context){
    mContext=context;
    mContainer=new RelativeLayout(context);
    // Used only as the click animation's target; its translationX values are copied into the
    // indicator's margin.
    mAnimatorView=new View(mContext);
}

public RelativeLayout  getContainer(){
    return  mContainer;

}

public  void removeAllViews(){
    if (mTabContainer!=null){
        mTabContainer.removeAllViews();
    }
}

public void  addTabView(View itemTv){
    if (mTabContainer==null){
        initTabContainer();
    }
    mTabContainer.addView(itemTv);
}

//添加一个标题容器个项的线性布局
private void initTabContainer(){
    mTabContainer=new LinearLayout(mContext);
    mContainer.addView(mTabContainer);
}


public View getTabView(int i){
    return mTabContainer.getChildAt(i);
}


/**
 * 通过计算公式,设置滚动指示器的左边距
 */
public void scrollIndicator(int position,float prcent){
    if ((mTabWidth==0)||(mIndicatorView==null)){
        return;
    }
    // Example: position 1, prcent 0.5 and tab width 200 give a margin of 300, plus the centering
    // offset.
    setLeftMagrin((position+prcent)*mTabWidth);
}
//设置指示器为位置
private  void setLeftMagrin(float leftMagrin){
    mLeftMagrin=leftMagrin;
    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mIndicatorView.getLayoutParams();
    params.leftMargin=(int)mLeftMagrin+mInitLeftMargin;
    mIndicatorView.setLayoutParams(params);

}




//在不能滚动时点击显示动画
public void scrollIndicator(int position){
    if ((mTabWidth==0)||(mIndicatorView==null)){
        return;
    }
    // The animation starts from mLeftMagrin, the last offset set by either path, so the move
    // begins where the indicator stands.
    final float finnalLeftMagrin=mTabWidth*position;
    ObjectAnimator translation=ObjectAnimator.ofFloat(mAnimatorView,"translationX",mLeftMagrin,finnalLeftMagrin);
    translation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setLeftMagrin((float)animation.getAnimatedValue());
        }
    });
    translation.setDuration(200);
    translation.start();
}

/**
 * 设置滚动指示器
 * @param mIndicatorView
 */
public void setIndicatorView(View mIndicatorView) {
    if ((mIndicatorView==null)||(mTabWidth==0)||(this.mIndicatorView!=null)){
        return;
    }
    this.mIndicatorView = mIndicatorView;
    int height=this.mIndicatorView.getLayoutParams().height;
    int srcWidth=this.mIndicatorView.getLayoutParams().width;
    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(this.mIndicatorView.getLayoutParams().width,height);
    // Example: a tab width of 200 and an indicator width of 80 give a left margin of 60, which
    // centers the indicator under the tab.
    if (srcWidth<mTabWidth){
        mInitLeftMargin=params.leftMargin=(mTabWidth-srcWidth)/2;
    }
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    this.mIndicatorView.setLayoutParams(params);
    mContainer.removeView(this.mIndicatorView);
    mContainer.addView(this.mIndicatorView);
}

public void setTabWidth(int mTabWidth){
    this.mTabWidth=mTabWidth;
}
}
