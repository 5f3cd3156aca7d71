/*
 * Robolectric tests that run the app's custom widgets on the JVM and pin down their behaviour. A
 * test builds a widget, with an Activity where a window or dialog is involved, and drives it with
 * scroll, selection or touch input or with direct calls. Where the widget posts work, the test
 * drains the main looper before checking what comes back through listeners, drawing, return values
 * or files. The tests share only the application context field, and the address test first writes
 * its own rows into the app database.
 */
package com.lorroto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.lorroto.Infos;
import com.lorroto.R;
import com.lorroto.widget.citychoose.CharacterParser;
import com.lorroto.widget.citychoose.SeekCompanyAdapter;
import com.lorroto.widget.dialog.DialogUitl;
import com.lorroto.widget.pullableview.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules held by the widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    /**
     * Application context for widgets that need no Activity; tests that show dialogs or attach
     * views build their own Activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * With 20 items, first visible 0 and 5 visible, the last shown item is 4, short of the end, so
     * going idle asks for nothing. With 15 + 5 = 20 the end is reached, and a second idle there
     * must not ask again until onLoadComplete re-arms the list.
     */
    @Test
    public void loadMoreListAsksOnceAtTheEndAndAgainOnlyAfterLoadComplete() {
        LoadMoreListView list = new LoadMoreListView(context);
        // A one-element array lets the anonymous listener change the count, since captured locals
        // must be effectively final.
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

    /**
     * The listener is expected to fire only once the main looper drains, and exactly once, with
     * index 2 and its item "c".
     */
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

    /**
     * Drains the main looper after each selection so whatever the wheel posts to the main thread
     * has run before the next pick or the confirm click.
     */
    private static void pick(Dialog dialog, int wheel, int index) {
        ((WheelView) dialog.findViewById(wheel)).setSeletion(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addressChooserTakesCitiesWithoutDistrictsAndReportsTheDistrictOfTheChosenCity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase db = new Infos(activity).getWritableDatabase();
        // Each row holds a province code, a city code, a county code and a name. Province rows
        // have city and county 0, city rows have county 0, and county rows have province 0, so a
        // county hangs off its city code only. 朝阳区 sits under two cities, so the reported 110105
        // shows the district was taken from the chosen city.
        String[][] rows = {{"460000", "0", "0", "海南省"}, {"110000", "0", "0", "北京市"}, {"220000", "0", "0", "吉林省"},
                {"460000", "460400", "0", "儋州市"}, {"110000", "110100", "0", "市辖区"}, {"220000", "220100", "0", "长春市"},
                {"220000", "220300", "0", "四平市"}, {"0", "110100", "110101", "东城区"}, {"0", "110100", "110105", "朝阳区"},
                {"0", "220100", "220104", "朝阳区"}, {"0", "220300", "220301", "市辖区"}};
        for (String[] r : rows) {
            ContentValues values = new ContentValues();
            values.put("weaidsheng", r[0]);
            values.put("weaidshi", r[1]);
            values.put("weaidxian", r[2]);
            values.put("citynm", r[3]);
            db.insert("chengshiinfo", "name", values);
        }
        AdressChoose chooser = new AdressChoose(activity);
        final List<String> chosen = new ArrayList<>();
        chooser.setOnChooseListener((province, city, area, areaid) -> chosen.add(province + city + area + areaid));
        chooser.showDialog(); // opens on 海南省, whose only city has no districts
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The province wheel keeps insertion order, so index 1 is 北京市. Its only city is 市辖区, and
        // index 1 of that city's districts is 朝阳区, 110105.
        pick(dialog, R.id.id_year, 1);
        pick(dialog, R.id.id_day, 1);
        dialog.findViewById(R.id.btn_confirm).performClick();
        chooser.showDialog();
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.id_year, 0);
        pick(dialog, R.id.id_year, 2);
        pick(dialog, R.id.id_month, 1); // 四平市: only 市辖区
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The second answer ends in null: for a city whose only district is 市辖区, the chooser
        // reports no district.
        assertEquals(Arrays.asList("北京市市辖区朝阳区110105", "吉林省四平市null"), chosen);
    }

    @Test
    public void slideSwitchThumbFollowsTheFingerWhileDragged() {
        SlideSwitch toggle = new SlideSwitch(context);
        final List<Float> lefts = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                lefts.add(left);
            }
        };
        int thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.slide_button_background_12).getWidth();
        long now = SystemClock.uptimeMillis();
        toggle.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The finger moves to the thumb bitmap's width plus 3. The expected thumb left of 3 means
        // the thumb's right edge is drawn under the finger; the down x of 5 does not enter into
        // it.
        toggle.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, thumb + 3, 5, 0));
        toggle.onDraw(canvas);
        assertEquals(Arrays.asList(0f, 3f), lefts); // the background, then the thumb 3 px in
    }

    @Test
    public void searchHighlightWrapsEachMatchingCharacterOnce() {
        // Each text character found in the key is wrapped on its own, and only once even though 齐
        // occurs twice in the key. The capital C of City stays plain, so matching is expected to
        // be case-sensitive.
        String tag = "<font color='#1f37b2'>";
        assertEquals(tag + "齐</font>" + tag + "齐</font>哈尔市",
                new SeekCompanyAdapter(context, new ArrayList<String>(), "齐齐").highKey("齐齐哈尔市"));
        assertEquals("Mexi" + tag + "c</font>" + tag + "o</font> City",
                new SeekCompanyAdapter(context, new ArrayList<String>(), "co").highKey("Mexico City"));
    }

    @Test
    public void progressDialogDismissedRightAfterShowIsGoneAndLeavesNoThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Thread.getAllStackTraces lists live threads only, so the difference of the two snapshots
        // catches threads started by the dialog code that are still running at the end.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        DialogUitl.showProgressDialog(activity, "正在加载...");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        // A second show before any dismiss stands for a second caller; one dismiss must then close
        // both the first dialog and the latest.
        DialogUitl.showProgressDialog(activity, "正在加载...");
        DialogUitl.dismissProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != null && !progress.isShowing());
        assertFalse(first.isShowing()); // two parts of one screen each asked for one; one dismiss leaves none
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertEquals(Collections.emptySet(), started);
    }

    @Test
    public void cityNamesGetTheLetterOfTheirPinyinPolyphonesIncluded() {
        CharacterParser parser = new CharacterParser(context);
        // 重 must be read chong here, not zhong, so 重庆市 sorts under C.
        assertEquals("B", parser.getSellingWithPolyphone("北京市", context).substring(0, 1).toUpperCase());
        assertEquals("C", parser.getSellingWithPolyphone("重庆市", context).substring(0, 1).toUpperCase());
    }

    @Test
    public void signaturePadRefusesToSaveWhenBlankAndSavesWhatWasDrawn() {
        SingerView pad = new SingerView(context);
        // Layout gives the pad a 200 by 200 size without attaching it to a window.
        pad.layout(0, 0, 200, 200);
        assertFalse(pad.saveToGallery("blank", Bitmap.CompressFormat.PNG, 80));

        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 150, 120, 0));
        assertTrue(pad.saveToGallery("signed", Bitmap.CompressFormat.PNG, 80));
        // File.length is 0 for a missing file, so this also checks that the saved file exists.
        assertTrue(new File(pad.getPath()).length() > 0);
    }
}
