/*
 * Exercises the formaldehyde screens against the StandInServer. The main screen test covers the
 * current value, its band text, the list of top values, refreshing, and the owner clearing the
 * log. The bands test covers the background colour at band edges and the temperature notice for
 * high and low readings, with the screen opened as a shared user. The more screen test covers the
 * version, the health page, renaming and the owner deleting the device. Status changes are made in
 * the State and read back through SubTest.back(), which pauses and resumes the screen so it
 * fetches again.
 */
package com.dorvilin.lavo.activity.sub.hcho;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MainActivity;
import com.dorvilin.lavo.activity.sub.SubTest;
import com.dorvilin.lavo.bean.result.sub.HCHOStatusResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.State;
import standin.SubDeviceEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HCHOTest extends SubTest {

    @Test
    public void mainShowsValueBandTopValuesRefreshesAndOwnerClears() {
        State.Device d = device(6, "卧室甲醛", "0.05");
        SubDeviceEndpoints.report(state(), gw, d, "0.12");
        // The last report is the current value; the top-values list then holds just one entry,
        // 0.12.
        SubDeviceEndpoints.report(state(), gw, d, "0.06");
        HCHOMainActivity a = open(HCHOMainActivity.class, intent(HCHOMainActivity.class, d, "bind"));
        assertEquals("卧室甲醛", text(a, R.id.joker_hcho_main_title));
        assertEquals("0.06", text(a, R.id.joker_hcho_value));
        // The description joins the band word for 0.06 with the room temperature, formatted to two
        // decimals.
        assertEquals("甲醛浓度：良好  当前室温：25.00℃", text(a, R.id.joker_hcho_value_desc));
        ListView top = a.findViewById(R.id.joker_hcho_top_values);
        assertEquals(1, top.getAdapter().getCount());
        assertEquals("0.12", ((HCHOStatusResult.TopValue) top.getAdapter().getItem(0)).value);

        SubDeviceEndpoints.report(state(), gw, d, "0.2");
        // Refreshing after a 0.2 report updates both the value and the first top value once the
        // posted reply runs.
        a.findViewById(R.id.joker_hcho_update).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.2", text(a, R.id.joker_hcho_value));
        assertEquals("0.2", ((HCHOStatusResult.TopValue) top.getAdapter().getItem(0)).value);

        // Clearing the log, after the confirm, empties the top values both on screen and in the
        // server's sub state.
        a.findViewById(R.id.joker_hcho_delete_log).performClick();
        confirm();
        assertEquals(0, top.getAdapter().getCount());
        assertTrue(SubDeviceEndpoints.sub(state(), d).top.isEmpty());
    }

    @Test
    public void bandsAndTemperatureNoticeAtTheirEdges() {
        // 0.079 sits just below the edge that 0.08 crosses, so these two readings test the
        // green-to-yellow boundary.
        State.Device d = device(6, "甲醛", "0.079");
        HCHOMainActivity a = open(HCHOMainActivity.class, intent(HCHOMainActivity.class, d, "share"));
        assertEquals(a.getColor(R.color.sub_color_green), background(a));
        // A shared user gets no delete button, and at the starting temperature no temperature
        // notice is shown.
        assertFalse(shown(a, R.id.joker_hcho_delete_log));
        assertFalse(shown(a, R.id.joker_hcho_notify_layout));
        d.content = "0.08";
        // A temperature of 40 triggers the high-temperature notice on the next resume.
        SubDeviceEndpoints.sub(state(), d).temp = 40;
        back(a);
        assertEquals(a.getColor(R.color.sub_color_yellow), background(a));
        assertTrue(text(a, R.id.joker_hcho_value_desc).startsWith("甲醛浓度：偏高"));
        assertEquals("环境温度过高，可能会影响检测准确性", text(a, R.id.joker_hcho_notify_desc));
        // The close button hides the notice; the next resume, with a low temperature, fills it
        // again with the other text.
        a.findViewById(R.id.joker_hcho__notify_close).performClick();
        assertFalse(shown(a, R.id.joker_hcho_notify_layout));
        d.content = "0.5";
        SubDeviceEndpoints.sub(state(), d).temp = -10;
        back(a);
        assertEquals(a.getColor(R.color.sub_color_red), background(a));
        assertTrue(text(a, R.id.joker_hcho_value_desc).startsWith("甲醛浓度：高"));
        assertEquals("环境温度过低，可能会影响检测准确性", text(a, R.id.joker_hcho_notify_desc));
    }

    @Test
    public void moreOpensHealthPageRenamesAndOwnerDeletes() {
        State.Device d = device(6, "甲醛", "0.01");
        d.version = "3.0";
        HCHOMainActivity main = open(HCHOMainActivity.class, intent(HCHOMainActivity.class, d, "bind"));
        shadowOf(main).clickMenuItem(R.id.joker_hcho_more);
        HCHOMoreActivity a = next(main, HCHOMoreActivity.class);
        // The version set on the device in the State is what the more screen shows.
        assertEquals("3.0", text(a, R.id.joker_hcho_more_version_text));
        a.findViewById(R.id.joker_hcho_more_heathy).performClick();
        // The health row starts HCHOHeathyActivity; next() checks that the started intent targets
        // it.
        next(a, HCHOHeathyActivity.class);
        a.findViewById(R.id.joker_hcho_more_name).performClick();
        rename(a, "客厅甲醛");
        assertEquals("客厅甲醛", text(a, R.id.joker_hcho_more_name_text));
        assertEquals("客厅甲醛", d.name);
        a.findViewById(R.id.joker_hcho_more_delete).performClick();
        confirm();
        next(a, MainActivity.class);
        assertFalse(gw.devices.contains(d));
    }

    /**
     * Reads the background colour that the screen sets from the value's band, as a ColorDrawable.
     */
    private static int background(HCHOMainActivity a) {
        return ((ColorDrawable) a.findViewById(R.id.joker_hcho_background).getBackground()).getColor();
    }
}
