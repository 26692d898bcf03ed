package com.pellania.dday.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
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
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    /** Stores subject/date pairs as the list screen saves them. */
    static void seed(String... subjectsAndDates) {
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
        return PreferenceStore.getInt(context(), key, -99);
    }

    /** The row that the list shows at this position, bound by the screen's own adapter. */
    static View row(ListView list, int position) {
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
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
