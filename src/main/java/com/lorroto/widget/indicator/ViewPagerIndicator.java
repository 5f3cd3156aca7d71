/*
 * A horizontally scrolling tab strip that follows a LazyViewPager. setAdapter builds one tab per
 * page and sizes the tabs from the visible count. It then highlights the current tab and registers
 * this view as the pager's listener, passing every event on to an optional listener of its own.
 * During a swipe, the strip scrolls so the current position stays centered, and the indicator
 * moves with it. A tab click sets mIsClick and runs a smooth scroll and an animation instead, and
 * swipes stop driving the strip until the pager reports idle.
 */
package com.lorroto.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorroto.MethodUtil;
import com.lorroto.R;

public class ViewPagerIndicator extends HorizontalScrollView implements LazyViewPager.OnPageChangeListener, Indicator {

    /*
    * 设置Tab标题内容
    * */
    private Context mContext;
    private ViewHelper mContanierGroup;          /*标题布局容器*/
    private int  mVisibleTabCount;               /*     可视化Tab标题的个数*/
    private LazyViewPager mViewPager;
    private Runnable mRunnable;               /*   设置占据屏幕宽度的一般,处理完后释放*/

    /**
     * Index of the highlighted tab. It is restored when another page is selected, and setting it
     * before setAdapter chooses the first highlight.
     */
    private int        mCureentItem=0;
    private IndicatorAdapter mAdapter;        /*Adapter 数据*/
    private LazyViewPager.OnPageChangeListener mPageChangeListener;//      需要依赖的改变监听

    public void setmCureentItem(int mCureentItem) {
        this.mCureentItem = mCureentItem;
    }

    public ViewPagerIndicator(Context context) {
        this(context,null);
    }

    /**
     * True from a tab click until the pager goes idle. While it is set, onPageScrolled leaves the
     * strip and indicator alone, so the click's smooth scroll is not overridden.
     */
    private boolean mIsClick=false;
    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        initView();
        initAttribute(attrs);
    }

    /**
     * 初始化集合属性
     * @param attrs
     */
    private void initAttribute(AttributeSet attrs){
        TypedArray typedArray=mContext.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        // Negatives are clamped to 0, which turns off fixed tab widths.
        mVisibleTabCount=typedArray.getInt(R.styleable.ViewPagerIndicator_item_count,0);
        if (mVisibleTabCount<0){
            mVisibleTabCount=0;
        }
        typedArray.recycle();
    }
    //初始化容器

    private void initView() {
        mContanierGroup=new ViewHelper(mContext);
        addView(mContanierGroup.getContainer());
    }

    /**
     * 通过滚动条状和条的移动，实现对应ViewPager页面某个页面与同步
     * @param viewPager
     * @param adapter
     */
    @Override
    public void setAdapter(LazyViewPager viewPager, IndicatorAdapter<?> adapter){
        if (viewPager==null){
            throw new NullPointerException("viewPager is null...");
        }
        if (adapter==null){
            throw new NullPointerException("adapter is null...");
        }
        mViewPager=viewPager;
        mAdapter=adapter;
        //设置标题个数
        int mCount=mViewPager.getAdapter().getCount();
        // Clearing the old tabs first lets setAdapter run again without duplicating them.
        mContanierGroup.removeAllViews();
        for (int i=0;i<mCount;i++){
            View mTitleV=mAdapter.getTabView(i);
            mContanierGroup.addTabView(mTitleV);
            setItemClickEvent(mTitleV, i);
        }
        //设置数据为可见数
        setItemParams();
        //设置默认高亮
        mAdapter.highLightTabView(mContanierGroup.getTabView(mCureentItem));
        // This replaces any listener already on the pager. Other code should listen through
        // setOnPageChangeListener here.
        mViewPager.setOnPageChangeListener(this);
    }


    /*
    *  设置标题Item的宽度参数
    * */
    private void setItemParams(){
        // With a visible count of 0, tabs keep their own widths and ViewHelper's tab width stays
        // 0. ViewHelper's indicator calls then all return early.
        if(mVisibleTabCount==0){
            return;
        };
        int mCount=mViewPager.getAdapter().getCount();
        int screenWidth=MethodUtil.getScreenWidthHeight(mContext).x;
        // Example: a 1080-pixel screen and 4 visible tabs give 270-pixel tabs; integer division
        // drops any remainder.
        int tabWidth=screenWidth/mVisibleTabCount;
        for (int i=0;i<mCount;i++){
            View v=mContanierGroup.getTabView(i);  //获取布局构建标题容器设置布局参数
            LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)v.getLayoutParams();
            lp.width=tabWidth;
        }
        mContanierGroup.setTabWidth(tabWidth);
        // The tab width is set before this runnable because setIndicatorView returns early without
        // it. The runnable is posted so getHeight() of this view is read on a later pass of the
        // message queue.
        mRunnable = new Runnable() {  //当完成第一次适配后会是指示器居中会左对齐，然后在进行处理时中和
            @Override
            public void run() {
                mContanierGroup.setIndicatorView(mAdapter.getIndexView());//设置滚动指示器
                // The inner container takes the strip's height, so the bottom-aligned indicator
                // sits at the strip's bottom edge.
                mContanierGroup.getContainer().getLayoutParams().height= getHeight();//设置SrollowView的高度
                //处理完成释放
                mRunnable=null;
            }
        };
        ViewPagerIndicator.this.post(mRunnable);    //及时显示
    }


    public int getVisibleTabCount() {
        return mVisibleTabCount;
    }

    /**
     * 设置可滚动的数目
     * @param mVisibleTabCount
     */
    public void setVisibleTabCount(int mVisibleTabCount) {
        this.mVisibleTabCount = mVisibleTabCount;
    }



  /*
 ViewPagerIndicator;
 ViewPager.OnPageChangeListener
 *  点击的时候不滚动;滚动停止之后 判断点击后立即显示，在非点击那么回复指定功能，滚动显示的效果
 * */

    //ViewPager[1]  ViewPagerIndicator 移动其理论盒子是  ViewPagerIndicator Scr
    @Override
    public void onPageScrollStateChanged(int state) {
        // Only when idle do swipes drive the strip again after a click.
        if (state == LazyViewPager.SCROLL_STATE_IDLE) {    // 滑动完成之后，不显示.
            mIsClick = false;
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);//对不是指示器的其它事件进行处理加一个转发处理；思考如果是条状图是如何实现的
        }
    }

    //标题随着ViewPager滚动;//强行实现连动，ViewPager[ScrollView[1,2,3,4]]]
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scroll(position, positionOffset);
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }
   //标题选中后
    @Override
    public void onPageSelected(int position) {
        // 在滑动停止的时候将当前的点击给赋值个最后的点击值，并让这个位置高亮.
        mAdapter.restoreTabView(mContanierGroup.getTabView(mCureentItem));
        // The previous tab is restored before the field changes, so only the selected tab stays
        // highlighted.
        mCureentItem = position;
        mAdapter.highLightTabView(mContanierGroup.getTabView(position));
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }

    }

    /*
    * 其它事件绑定监听对 position offset offsetWidth作处理转发
    *
    * */
    @Override
    public void setOnPageChangeListener(LazyViewPager.OnPageChangeListener pageChangeListener) {
        mPageChangeListener = pageChangeListener;
    }



    /**
     * 实现连动，移动
     * @param postion
     * @param positionOffset
     */
    public void  scroll(int postion ,float positionOffset){
        // Every tab is assumed to be as wide as the first one. Example: position 2, offset 0.5,
        // tab width 270 and strip width 1080 give 675 - 405 = 270 as the scroll x.
        // HorizontalScrollView clamps negative values near the first tabs.
        int   tabWidt=mContanierGroup.getTabView(0).getWidth();
        int scrollOffset=(int)((postion+positionOffset)*tabWidt);
        int scrollWid=(getWidth()-tabWidt)/2;
        int xPos=scrollOffset-scrollWid;
        //连同移动的指示器
        if (!mIsClick){//实现点击的按钮不滚动,并且指示器无动画
                /*scorll to x,y*/
            scrollTo(xPos, 0);
            //设置滚动指示器的位置
            mContanierGroup.scrollIndicator(postion, positionOffset);
        }
    }

    //实现单击某个标题容器
    private void  setItemClickEvent(View view,final int position){
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
    }

    /**
     * 点击某个Item滚动到指定位置
     * @param position
     */
    public void scrollToPosition(int position) {
            /*设置所有view的最大宽度*/

        View v = mContanierGroup.getTabView(0);
        int tabWidt = v.getWidth();
        // Same centering as scroll, but for a whole position and with a smooth scroll and an
        // animated indicator.
        int scrollOffset = position * tabWidt;
        /*减去偏移量*/
        int scrollWidth = (getWidth() - tabWidt) / 2;
        int xPos = scrollOffset - scrollWidth;
        smoothScrollTo(xPos, 0);
        mContanierGroup.scrollIndicator(position);
    }

    /**
     * 代表着点击指示器的实现和绑定 ViewPager 关联
     * @param item
     */
    @Override
    public void setCurrentItem(int item) {
        // The flag is set before the pager moves, so the onPageScrolled calls that follow do not
        // jump the strip during the smooth scroll.
        mIsClick=true;
        scrollToPosition(item);

        mViewPager.setCurrentItem(item);
    }
}
