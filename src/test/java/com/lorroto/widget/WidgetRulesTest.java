package com.lorroto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.lorroto.widget.citychoose.CharacterParser;
import com.lorroto.widget.pullableview.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules held by the widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadMoreListAsksOnceAtTheEndAndAgainOnlyAfterLoadComplete() {
        LoadMoreListView list = new LoadMoreListView(context);
        final int[] asked = {0};
        list.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {
            @Override
            public void loadMore() {
                asked[0]++;
            }
        });
        int idle = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        list.onScroll(list, 0, 5, 20);
        list.onScrollStateChanged(list, idle);
        assertEquals(0, asked[0]);
        list.onScroll(list, 15, 5, 20);
        list.onScrollStateChanged(list, idle);
        list.onScrollStateChanged(list, idle);
        assertEquals(1, asked[0]);
        list.onLoadComplete();
        list.onScrollStateChanged(list, idle);
        assertEquals(2, asked[0]);
    }

    @Test
    public void wheelReportsTheItemItSettlesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        activity.setContentView(wheel);
        wheel.setItems(Arrays.asList("a", "b", "c"));
        final List<String> heard = new ArrayList<>();
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                heard.add(selectedIndex + item);
            }
        });
        wheel.setSeletion(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2c"), heard);
    }

    @Test
    public void cityNamesGetTheLetterOfTheirPinyinPolyphonesIncluded() {
        CharacterParser parser = new CharacterParser(context);
        assertEquals("B", parser.getSellingWithPolyphone("北京市", context).substring(0, 1).toUpperCase());
        assertEquals("C", parser.getSellingWithPolyphone("重庆市", context).substring(0, 1).toUpperCase());
    }

    @Test
    public void signaturePadRefusesToSaveWhenBlankAndSavesWhatWasDrawn() {
        SingerView pad = new SingerView(context);
        pad.layout(0, 0, 200, 200);
        assertFalse(pad.saveToGallery("blank", Bitmap.CompressFormat.PNG, 80));

        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 150, 120, 0));
        assertTrue(pad.saveToGallery("signed", Bitmap.CompressFormat.PNG, 80));
        assertTrue(new File(pad.getPath()).length() > 0);
    }
}
