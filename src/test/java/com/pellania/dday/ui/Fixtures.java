/*
 * Static helpers shared by the screen and widget tests. They take the Robolectric application as
 * context and build dates relative to now in the yyyy/MM/dd form the entries use. They write and
 * read the list's stored entries: numbered subject and date keys plus a count. They also drive the
 * UI the way a user would: filling the form, binding rows through the screen's adapter, tapping
 * rows, and answering dialogs. Every helper that clicks a dialog button idles the main looper
 * afterwards.
 */
package com.pellania.dday.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.pellania.dday.R;
import com.pellania.dday.util.PreferenceStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the screen and widget tests. */
final class Fixtures {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Today plus the given days, as the entries keep it. */
    static String dateIn(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over months and years, so January 30 plus 3 gives February
        // 2 in a non-leap year.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The pattern pads with zeros, so a date gives strings like 2030/07/15.
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    /** Stores subject/date pairs as the list screen saves them. */
    static void seed(String... subjectsAndDates) {
        // Integer division drops an odd trailing subject, so seed("A") stores nothing and writes a
        // count of 0.
        for (int i = 0; i < subjectsAndDates.length / 2; i++) {
            PreferenceStore.putString(context(), "DDAY_SUBJECT_" + i, subjectsAndDates[2 * i]);
            PreferenceStore.putString(context(), "DDAY_DATE_" + i, subjectsAndDates[2 * i + 1]);
        }
        PreferenceStore.putInt(context(), "DDAY_MAX_CNT", subjectsAndDates.length / 2);
    }

    static String stored(String key) {
        return PreferenceStore.getString(context(), key, null);
    }

    static int storedInt(String key) {
        // -99 marks a missing key, so a stored 0 can be told apart from no value at all.
        return PreferenceStore.getInt(context(), key, -99);
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.dday_list);
    }

    /** Types the subject and date into the screen's form and taps its button. */
    static void submit(Activity activity, String subject, String date, int buttonId) {
        ((TextView) activity.findViewById(R.id.edt_dday_subject)).setText(subject);
        ((TextView) activity.findViewById(R.id.tv_dday_date)).setText(date);
        activity.findViewById(buttonId).performClick();
    }

    /** The row that the list shows at this position, bound by the screen's own adapter. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter bind a fresh row on every call; it is not the view
        // on screen, but its listeners come from the same adapter.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A tap on a row, as AbsListView reports it. */
    static void tapRow(ListView list, int position) {
        // Passes the row, position and item id that a real tap would, so the screen's onItemClick
        // receives the same arguments.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Taps the delete button of the row at this position and answers the dialog with the given button. */
    static void deleteRow(ListView list, int position, int which) {
        row(list, position).findViewById(R.id.ib_dday_delete).performClick();
        clickDialogButton(which);
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The screens may show either the framework or the support AlertDialog, so both are
        // handled; the latest dialog must already be shown for getButton to return its button.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void seedDayCounts() {
        seed("Ahead", dateIn(3), "Today", dateIn(0), "Past", dateIn(-3), "Unparsable", "someday");
    }

    /** The rows of seedDayCounts: "N days" ahead, and one lower from today on. */
    static void assertDayCountRows(ListView list) {
        // Rows run newest first: row 0 is entry 3 ("Unparsable"), and row 3 is entry 0 ("Ahead", 3
        // days ahead).
        assertEquals("3 days", text(row(list, 3), R.id.tv_dday_calcday));
        assertEquals("D - 1", text(row(list, 2), R.id.tv_dday_calcday));
        assertEquals("D - 4", text(row(list, 1), R.id.tv_dday_calcday));
        assertEquals("D - 1", text(row(list, 0), R.id.tv_dday_calcday));
    }

    /** Taps the date text showing 2030/07/15, checks the picker opens on it, and picks 2031/01/02. */
    static void pickDateFromTheShownOne(Activity activity) {
        // The date text must already show 2030/07/15; the picker is expected to open on it.
        activity.findViewById(R.id.tv_dday_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2030, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so 6 means July, and updateDate(2031, 0, 2) below
        // means January 2.
        assertEquals(6, picker.getDatePicker().getMonth());
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        picker.updateDate(2031, 0, 2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2031/01/02", text(activity, R.id.tv_dday_date));
    }
}
