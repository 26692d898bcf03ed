/*
 * Drives the widget configure screen under Robolectric with a shadow widget host. A test places a
 * widget, opens the screen for its id, and checks the stored per-widget keys, the redrawn widget
 * view and the returned result. Helpers build the configure intent, set up a widget already
 * pointing at an entry that no longer exists, press apply and send synthetic touches to the
 * opacity bar. Entries come from the shared fixtures, and tests close the screen through the
 * controller before reading stored entries back.
 */
package com.pellania.dday.ui;

import static com.pellania.dday.ui.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.pellania.dday.R;
import com.pellania.dday.util.PreferenceStore;
import com.pellania.dday.util.ui.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DDayWidgetConfigureActivityTest {

    /**
     * Shadow of the widget manager, used to place widgets and to read the view each one currently
     * shows.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context()));
    private ActivityController<DDayWidgetConfigureActivity> controller;

    private int placeWidget() {
        return host.createWidget(DDayWidget.class, R.layout.ui_dday_widget_circle_1x1);
    }

    private DDayWidgetConfigureActivity open(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context(), DDayWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        controller = Robolectric.buildActivity(DDayWidgetConfigureActivity.class, intent).setup();
        return controller.get();
    }

    /** A widget already set to an entry that the list no longer holds. */
    private int configuredForGoneEntry() {
        int widgetId = placeWidget();
        PreferenceStore.putString(context(), "DDAY_WG_SUBJECT_" + widgetId, "Gone");
        PreferenceStore.putString(context(), "DDAY_WG_DATE_" + widgetId, dateIn(1));
        // Index 5 lies past every seeded entry, so the stored setting names no existing entry.
        PreferenceStore.putInt(context(), "DDAY_WG_DATA_IDX_" + widgetId, 5);
        return widgetId;
    }

    private static void apply(Activity activity, String subject, String date) {
        submit(activity, subject, date, R.id.btn_dday_apply);
    }

    private static int backgroundResource(Activity activity, int id) {
        // Compares which drawable resource built a button's background, since the selected and
        // unselected colour buttons differ only by that.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x) {
        // Touches are sent at the view's vertical middle with a down time of 0 and no meta state;
        // only x matters to the bar.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void placingAWidgetOpensItsConfigureScreenAndAStartWithoutIdCloses() {
        seed("Exam", dateIn(4));
        // A new widget opens in select mode, with white as the preselected colour.
        DDayWidgetConfigureActivity activity = open(placeWidget());

        assertEquals("Exam", text(row(list(activity), 0), R.id.tv_dday_subject));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_select).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_apply).getVisibility());
        assertTrue(activity.findViewById(R.id.rangebar_dday_widget_opacity) instanceof RangeSeekBar);
        assertEquals(R.drawable.shp_circle_white_shadow_selected, backgroundResource(activity, R.id.btn_color_white));
        assertEquals(R.drawable.shp_circle_blue_shadow, backgroundResource(activity, R.id.btn_color_blue));

        // An intent with no widget id extra must finish at once with a cancelled result.
        Activity withoutId = Robolectric.buildActivity(DDayWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(withoutId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(withoutId).getResultCode());
    }

    @Test
    public void configuringAWidgetStoresItsSettingRedrawsItAndReturnsOk() {
        seed("Exam", dateIn(4), "Party", dateIn(9));
        int widgetId = placeWidget();
        DDayWidgetConfigureActivity activity = open(widgetId);

        // Row 1 is "Exam", the first stored entry; tapping it moves the screen to apply mode and
        // fills the form.
        tapRow(list(activity), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_apply).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_select).getVisibility());
        assertEquals("Exam", text(activity, R.id.edt_dday_subject));
        assertEquals(dateIn(4), text(activity, R.id.tv_dday_date));

        activity.findViewById(R.id.btn_color_black).performClick();
        // The colour choice is stored as soon as it is clicked, before apply.
        assertEquals(1, storedInt("DDAY_WG_COLOR_" + widgetId));
        assertEquals(R.drawable.shp_circle_black_shadow_selected, backgroundResource(activity, R.id.btn_color_black));
        assertEquals(R.drawable.shp_circle_white_shadow, backgroundResource(activity, R.id.btn_color_white));

        View bar = activity.findViewById(R.id.rangebar_dday_widget_opacity);
        // Press mid-bar, then drag to x 0, left of the track start, which clamps the value to the
        // minimum 1 that is then stored as the opacity.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);

        activity.findViewById(R.id.btn_dday_apply).performClick();
        assertEquals("Widget applied.", ShadowToast.getTextOfLatestToast());
        assertEquals("Exam", stored("DDAY_WG_SUBJECT_" + widgetId));
        assertEquals(dateIn(4), stored("DDAY_WG_DATE_" + widgetId));
        // The widget keeps the stored index of its entry, 0 for "Exam".
        assertEquals(0, storedInt("DDAY_WG_DATA_IDX_" + widgetId));
        assertEquals(1, storedInt("DDAY_WG_OPACITY_" + widgetId));
        assertEquals(1, storedInt("DDAY_WG_COLOR_" + widgetId));
        assertEquals("Exam", text(host.getViewFor(widgetId), R.id.widget_dday_subject));
        // The redrawn widget shows the day count, 4 for an entry four days ahead.
        assertEquals("4", text(host.getViewFor(widgetId), R.id.widget_dday_dday));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        controller.pause().stop().destroy();

        // Reopening a configured widget goes straight to apply mode with its entry's row selected.
        activity = open(widgetId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_apply).getVisibility());
        assertEquals("Exam", text(activity, R.id.edt_dday_subject));
        int selected = activity.getResources().getColor(R.color.colorListItemSelected);
        assertEquals(selected, ((ColorDrawable) row(list(activity), 1).getBackground()).getColor());
    }

    @Test
    public void applyEditsTheCheckedRowReusesAMatchingEntryOrAddsANewOne() {
        seed("Exam", dateIn(4), "Party", dateIn(9));
        int edited = placeWidget();
        DDayWidgetConfigureActivity activity = open(edited);
        tapRow(list(activity), 1);
        // Same date, new subject: the checked entry is edited in place rather than added.
        apply(activity, "Mid exam", dateIn(4));
        controller.pause().stop().destroy();
        assertEquals("Mid exam", stored("DDAY_SUBJECT_0"));
        assertEquals(0, storedInt("DDAY_WG_DATA_IDX_" + edited));
        assertEquals(2, storedInt("DDAY_MAX_CNT"));

        int reused = configuredForGoneEntry();
        // Opacity 0 and colour 12 are stored before opening; the assertions below require them to
        // come back as 100 and 0 after apply.
        PreferenceStore.putInt(context(), "DDAY_WG_OPACITY_" + reused, 0);
        PreferenceStore.putInt(context(), "DDAY_WG_COLOR_" + reused, 12);
        activity = open(reused);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_apply).getVisibility());
        // This subject and date match stored entry 1, so the widget is pointed at it and no entry
        // is added.
        apply(activity, "Party", dateIn(9));
        controller.pause().stop().destroy();
        assertEquals(1, storedInt("DDAY_WG_DATA_IDX_" + reused));
        assertEquals(2, storedInt("DDAY_MAX_CNT"));
        assertEquals(100, storedInt("DDAY_WG_OPACITY_" + reused));
        assertEquals(0, storedInt("DDAY_WG_COLOR_" + reused));

        int added = configuredForGoneEntry();
        activity = open(added);
        // Applying the prefilled "Gone" form matches nothing, so a third entry is appended at
        // index 2.
        activity.findViewById(R.id.btn_dday_apply).performClick();
        controller.pause().stop().destroy();
        assertEquals(2, storedInt("DDAY_WG_DATA_IDX_" + added));
        assertEquals(3, storedInt("DDAY_MAX_CNT"));
        assertEquals("Gone", stored("DDAY_SUBJECT_2"));
    }

    @Test
    public void applyRefusesAnEmptySubjectOrDate() {
        int widgetId = configuredForGoneEntry();
        DDayWidgetConfigureActivity activity = open(widgetId);

        apply(activity, " ", dateIn(3));
        assertEquals("Enter a subject.", ShadowToast.getTextOfLatestToast());
        apply(activity, "Trip", "");
        assertEquals("Pick a date.", ShadowToast.getTextOfLatestToast());
        // Both refusals keep the screen open and leave the widget's stored subject unchanged.
        assertFalse(activity.isFinishing());
        assertEquals("Gone", stored("DDAY_WG_SUBJECT_" + widgetId));
    }

    @Test
    public void deleteAsksFirstAndConfirmRemovesTheRow() {
        seed("Keep", dateIn(1), "Drop", dateIn(2));
        DDayWidgetConfigureActivity activity = open(placeWidget());
        ListView list = list(activity);

        // Cancelling keeps both rows; confirming removes the top row, "Drop".
        deleteRow(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());

        deleteRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Keep", text(row(list, 0), R.id.tv_dday_subject));
    }

    @Test
    public void deletingAnEntryStoredBeforeTheCheckedOneKeepsItChecked() {
        seed("A", dateIn(1), "B", dateIn(2), "C", dateIn(3));
        DDayWidgetConfigureActivity activity = open(placeWidget());
        ListView list = list(activity);
        // Checks "B"; deleting row 2, "A", moves B from stored index 1 to 0, and apply must still
        // edit B.
        tapRow(list, 1);

        deleteRow(list, 2, DialogInterface.BUTTON_POSITIVE);
        apply(activity, "B2", dateIn(2));
        controller.pause().stop().destroy();
        assertEquals("B2", stored("DDAY_SUBJECT_0"));
        assertEquals("C", stored("DDAY_SUBJECT_1"));
    }

    @Test
    public void datePickerOpensOnTheFormsDateAndWritesThePickedDay() {
        seed("Exam", "2030/07/15");
        DDayWidgetConfigureActivity activity = open(placeWidget());
        // Tapping the row copies its fixed date into the form, so the picker starts from a known
        // day.
        tapRow(list(activity), 0);
        pickDateFromTheShownOne(activity);
    }

    @Test
    public void rowsReadDaysAheadAndOneLowerFromToday() {
        seedDayCounts();
        ListView list = list(open(placeWidget()));

        assertDayCountRows(list);
    }

    @Test
    public void plusOpensTheListScreenForThisWidgetAndItsNewEntriesShowOnReturn() {
        int widgetId = placeWidget();
        DDayWidgetConfigureActivity activity = open(widgetId);

        activity.findViewById(R.id.btn_dday_add_floating).performClick();
        // The plus button starts the list screen and passes this widget's id along.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DDayListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(widgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Paused and stopped but not destroyed, so it can be restarted after the list screen
        // closes.
        controller.pause().stop();

        ActivityController<DDayListActivity> listScreen = Robolectric.buildActivity(DDayListActivity.class, started).setup();
        DDayListActivity listActivity = listScreen.get();
        // Started with a widget id, the list screen shows its go-back arrow.
        assertEquals(View.VISIBLE, listActivity.findViewById(R.id.iv_actionbar_goback).getVisibility());
        ((TextView) listActivity.findViewById(R.id.edt_dday_subject)).setText("Concert");
        listActivity.findViewById(R.id.btn_dday_add).performClick();
        listActivity.findViewById(R.id.iv_actionbar_goback).performClick();
        assertTrue(listActivity.isFinishing());
        listScreen.pause().stop().destroy();

        // Restart and resume must reload the entries, putting the new "Concert" on top.
        controller.restart().resume();
        assertEquals("Concert", text(row(list(activity), 0), R.id.tv_dday_subject));
    }
}
