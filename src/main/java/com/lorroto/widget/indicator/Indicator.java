/*
 * Contract for a tab strip bound to a LazyViewPager: bind it, select an item, and forward page
 * changes.
 */
package com.lorroto.widget.indicator;

public interface Indicator {

    public void setCurrentItem(int item);

    public void setAdapter(LazyViewPager viewPager, IndicatorAdapter<?> adapter);

    void setOnPageChangeListener(LazyViewPager.OnPageChangeListener pageChangeListener);

}
