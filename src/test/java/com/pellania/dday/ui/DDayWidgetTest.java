/*
 * Robolectric tests that drive DDayWidget through a shadow AppWidgetManager. Each test places
 * widgets, stores each widget's subject, date and colour index under keys suffixed with its id,
 * then triggers a redraw. The redraw comes either from an update broadcast or from a direct
 * onAppWidgetOptionsChanged call. The tests then read the drawn views back through the shadow
 * host. Unset widgets are checked against list entries written by Fixtures.seed, so the
 * expectations cover both the per-widget path and the fallback to the list.
 */
package com.pellania.dday.ui;

import static com.pellania.dday.ui.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import com.pellania.dday.R;
import com.pellania.dday.util.PreferenceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DDayWidgetTest {

    /**
     * Robolectric gives each test a fresh application, so the manager and its shadow host start
     * with no widgets in every test.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context());
    private final ShadowAppWidgetManager host = shadowOf(manager);

    private int placeWidget(String subject, String date, int color) {
        // createWidget inflates the circle layout and returns a new id; the preference keys below
        // must carry that id, because the assertions expect the provider to find the entry by it.
        int widgetId = host.createWidget(DDayWidget.class, R.layout.ui_dday_widget_circle_1x1);
        PreferenceStore.putString(context(), "DDAY_WG_SUBJECT_" + widgetId, subject);
        PreferenceStore.putString(context(), "DDAY_WG_DATE_" + widgetId, date);
        PreferenceStore.putInt(context(), "DDAY_WG_COLOR_" + widgetId, color);
        return widgetId;
    }

    /** The update that AppWidgetManager sends to the provider. */
    private void update(int... widgetIds) {
        // setClass makes the broadcast explicit, so only DDayWidget receives it; the receiver runs
        // on the main looper, which is why the looper is idled before any view is read.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context(), DDayWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView view(int widgetId, int id) {
        return (TextView) host.getViewFor(widgetId).findViewById(id);
    }

    private int background(int widgetId) {
        // getCreatedFromResId returns the drawable resource the background was inflated from, so
        // themes can be compared against R.drawable ids.
        return shadowOf(host.getViewFor(widgetId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void everyPlacedWidgetShowsItsEntryOnItsThemeAndATapOpensItsConfigureScreen() {
        // One list entry gives the unset widget something to fall back on.
        seed("Newest", dateIn(2));
        int black = placeWidget("Trip", dateIn(3), 1);
        int unset = host.createWidget(DDayWidget.class, R.layout.ui_dday_widget_circle_1x1);
        // Only one id is passed, yet the unset widget is asserted too, so the test expects every
        // placed widget of the provider to be redrawn.
        update(black);

        assertEquals("Trip", view(black, R.id.widget_dday_subject).getText().toString());
        assertEquals("3", view(black, R.id.widget_dday_dday).getText().toString());
        assertEquals(Color.parseColor("#ED1C24"), view(black, R.id.widget_dday_dday).getCurrentTextColor());
        assertEquals(Color.WHITE, view(black, R.id.widget_dday_subject).getCurrentTextColor());
        assertEquals(R.drawable.shp_circle_black_shadow, background(black));
        assertEquals("Newest", view(unset, R.id.widget_dday_subject).getText().toString());
        assertEquals("2", view(unset, R.id.widget_dday_dday).getText().toString());

        // The click goes to the widget's root view; the configure activity must receive this
        // widget's id, and the -1 default makes a missing extra fail.
        host.getViewFor(black).performClick();
        Intent started = shadowOf(context()).getNextStartedActivity();
        assertEquals(DDayWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(black, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void countReadsDaysAheadAndOneLowerWithAMinusFromToday() {
        // Colour 0 leaves the count in the plus or minus row colour, which is checked below.
        int ahead = placeWidget("Ahead", dateIn(3), 0);
        int today = placeWidget("Today", dateIn(0), 0);
        int past = placeWidget("Past", dateIn(-3), 0);
        int unparsable = placeWidget("Unparsable", "someday", 0);
        update(ahead);

        assertEquals("3", view(ahead, R.id.widget_dday_dday).getText().toString());
        // Today counts as one lower: a date 0 days away shows -1, and 3 days back shows -4, not
        // -3.
        assertEquals("-1", view(today, R.id.widget_dday_dday).getText().toString());
        assertEquals("-4", view(past, R.id.widget_dday_dday).getText().toString());
        // A date that cannot be parsed is expected to show the same -1 as today.
        assertEquals("-1", view(unparsable, R.id.widget_dday_dday).getText().toString());
        int plus = context().getResources().getColor(R.color.colorDDayPlusRows);
        int minus = context().getResources().getColor(R.color.colorDDayMinusRows);
        assertEquals(plus, view(ahead, R.id.widget_dday_dday).getCurrentTextColor());
        assertEquals(minus, view(past, R.id.widget_dday_dday).getCurrentTextColor());
    }

    @Test
    public void unsetWidgetFallsBackToTheNewestWholeEntryAndAnOutOfRangeColourToWhite() {
        seed("Older", dateIn(1), "Newest", dateIn(5), "No date", dateIn(7));
        PreferenceStore.putString(context(), "DDAY_DATE_2", null);
        int unset = host.createWidget(DDayWidget.class, R.layout.ui_dday_widget_circle_1x1);
        // Index 12 is beyond the known themes and is expected to give the white background with
        // #222222 subject text.
        int outOfRange = placeWidget("Trip", dateIn(3), 12);
        update(unset);

        assertEquals("Newest", view(unset, R.id.widget_dday_subject).getText().toString());
        assertEquals("5", view(unset, R.id.widget_dday_dday).getText().toString());
        assertEquals(R.drawable.shp_circle_white_shadow, background(outOfRange));
        assertEquals(Color.parseColor("#222222"), view(outOfRange, R.id.widget_dday_subject).getCurrentTextColor());

        // seed() with no pairs only writes a count of 0 and leaves the old keys, so the expected
        // "D-Day" and -1 rely on that count alone marking the list empty.
        seed();
        update(unset);
        assertEquals("D-Day", view(unset, R.id.widget_dday_subject).getText().toString());
        assertEquals("-1", view(unset, R.id.widget_dday_dday).getText().toString());
    }

    @Test
    public void optionsChangeRedrawsTheWidgetByTheSameRules() {
        int widgetId = placeWidget("Trip", dateIn(-3), 4);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 200);
        // Called directly and synchronously, so no looper idle is needed; the 200 width only has
        // to trigger a redraw under the same rules as an update.
        new DDayWidget().onAppWidgetOptionsChanged(context(), manager, widgetId, options);

        assertEquals("Trip", view(widgetId, R.id.widget_dday_subject).getText().toString());
        assertEquals("-4", view(widgetId, R.id.widget_dday_dday).getText().toString());
        // Under theme 4 the negative count stays white, unlike theme 0, where it takes the minus
        // row colour.
        assertEquals(Color.WHITE, view(widgetId, R.id.widget_dday_dday).getCurrentTextColor());
        assertEquals(R.drawable.shp_circle_hotpink_shadow, background(widgetId));
    }
}
