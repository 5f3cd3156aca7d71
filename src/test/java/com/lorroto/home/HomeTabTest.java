/*
 * Drives the home screen under Robolectric against the backend that AppDriver.backend() starts,
 * checking the city header, the shop list, the city chooser round trip and tab switching. Each
 * test first launches MainActivity and follows it to the screen it starts. It then writes a member
 * id and city code into PreferencesUtil before HomeActivity is built, because the home screen
 * reads them when it is created and loads its list for that city.
 */
package com.lorroto.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroto.AppDriver;
import com.lorroto.PreferencesUtil;
import com.lorroto.R;
import com.lorroto.backend.MallBackend;
import com.lorroto.start.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void theHomeTabListsTheShopsOfTheMembersCityThenOfTheChosenOne() throws Exception {
        AppDriver.backend();
        AppDriver.launch(MainActivity.class, null);
        // Lets MainActivity's first run finish and follows to the screen it starts, before the
        // home screen is built.
        AppDriver.follow(10000);
        PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("id", 2);
        prefs.saveParam("city", "440100");
        HomeActivity home = AppDriver.launch(HomeActivity.class, null);
        AppDriver.settle(1500);
        // The saved "city" param reappears as "city_id", and the code is shown by name: 440100 is
        // shown as 广州市.
        assertEquals("440100", prefs.getParam("city_id", ""));
        assertEquals("广州市", ((TextView) home.findViewById(R.id.home_city)).getText().toString());
        assertEquals(2, ((ListView) home.findViewById(R.id.home_lv)).getAdapter().getCount());

        home.findViewById(R.id.home_city).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DecorationCityChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        // The chooser answers with a city name only, and the screen maps it back to a code: 北京市
        // becomes 110100 in the prefs. The list is then reloaded for that city and again holds two
        // shops.
        shadowOf(home).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("city", "北京市"));
        AppDriver.settle(1500);
        assertEquals("110100", prefs.getParam("city_id", ""));
        assertEquals("北京市", ((TextView) home.findViewById(R.id.home_city)).getText().toString());
        assertEquals(2, ((ListView) home.findViewById(R.id.home_lv)).getAdapter().getCount());
    }

    @Test
    public void theTabsWorkWhenTheVersionCheckFailsAndAfterTheScreenIsRecreated() throws Exception {
        MallBackend backend = AppDriver.backend();
        AppDriver.launch(MainActivity.class, null);
        AppDriver.follow(10000);
        PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("id", 1);
        prefs.saveParam("city", "110100");
        // A failing version route shows that a failed check does not stop the tabs or the shop
        // list from working.
        backend.failRoute("/Api/index/version");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(1500);
        assertEquals(2, ((ListView) home.get().findViewById(R.id.home_lv)).getAdapter().getCount());
        home.get().findViewById(R.id.shouye_bm).performClick();
        AppDriver.settle(800);

        // recreate() destroys and rebuilds the activity, so the tab state must be restored from
        // scratch and home_lv must show again.
        home.recreate();
        AppDriver.settle(800);
        assertTrue(home.get().findViewById(R.id.home_lv).isShown());
        // Tapping shouye_gr first means the next shouye_bm tap is a real tab switch, after which
        // cart_list takes home_lv's place.
        home.get().findViewById(R.id.shouye_gr).performClick();
        home.get().findViewById(R.id.shouye_bm).performClick();
        AppDriver.settle(800);
        assertTrue(home.get().findViewById(R.id.cart_list).isShown());
        assertFalse(home.get().findViewById(R.id.home_lv).isShown());
    }
}
