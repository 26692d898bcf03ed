/*
 * Drives the list screen through Robolectric: each test stores entries with the shared fixtures,
 * launches the screen as the launcher would, then clicks and reads views. The controller field
 * keeps the running activity's lifecycle, so tests can pause, stop and relaunch; that is where
 * stored entries are written and read back. Rows appear in reverse of storage order, so row 0 is
 * the newest stored entry.
 */
package com.pellania.dday.ui;

import static com.pellania.dday.ui.Fixtures.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.pellania.dday.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DDayListActivityTest {

    private ActivityController<DDayListActivity> controller;

    private DDayListActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context(), DDayListActivity.class);
        controller = Robolectric.buildActivity(DDayListActivity.class, intent).setup();
        return controller.get();
    }

    private static void add(DDayListActivity activity, String subject, String date) {
        submit(activity, subject, date, R.id.btn_dday_add);
    }

    @Test
    public void launcherStartShowsTitleTodayAndStoredEntriesNewestFirst() {
        // Stored second, "Newer" must show as row 0.
        seed("Older", dateIn(5), "Newer", dateIn(8));
        DDayListActivity activity = launch();

        assertEquals("D-Day", text(activity, R.id.tv_actionbar_title));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_actionbar_goback).getVisibility());
        assertEquals(dateIn(0), text(activity, R.id.tv_dday_date));
        assertEquals("Add", text(activity, R.id.btn_dday_add));
        View top = row(list(activity), 0);
        assertEquals("Newer", text(top, R.id.tv_dday_subject));
        assertEquals(dateIn(8), text(top, R.id.tv_dday_date));
        assertEquals("8 days", text(top, R.id.tv_dday_calcday));
        assertEquals("Older", text(row(list(activity), 1), R.id.tv_dday_subject));
    }

    @Test
    public void addPutsTheNewEntryOnTopWithItsCount() {
        seed("First", dateIn(1));
        DDayListActivity activity = launch();

        // The surrounding spaces must be trimmed before the subject is stored and shown.
        add(activity, "  Trip ", dateIn(3));

        View top = row(list(activity), 0);
        assertEquals("Trip", text(top, R.id.tv_dday_subject));
        assertEquals("3 days", text(top, R.id.tv_dday_calcday));
        assertEquals("Entry added.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.edt_dday_subject));
    }

    @Test
    public void dayCountReadsDaysAheadAndOneLowerFromToday() {
        seedDayCounts();
        DDayListActivity activity = launch();
        ListView list = list(activity);

        assertDayCountRows(list);
        TextView ahead = (TextView) row(list, 3).findViewById(R.id.tv_dday_calcday);
        TextView past = (TextView) row(list, 1).findViewById(R.id.tv_dday_calcday);
        assertEquals(activity.getResources().getColor(R.color.colorDDayPlusRows), ahead.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.colorDDayMinusRows), past.getCurrentTextColor());
    }

    @Test
    public void addRefusesAnEmptySubjectAndLoadAndAddKeepAtMostAHundred() {
        DDayListActivity activity = launch();
        // A blank subject is refused before anything is stored, so the list stays empty.
        add(activity, "   ", dateIn(1));
        assertEquals("Enter a subject.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getAdapter().getCount());

        // 101 subject/date pairs, one more than the cap, in alternating slots.
        String[] stored = new String[202];
        for (int i = 0; i < 101; i++) {
            stored[2 * i] = "Entry " + i;
            stored[2 * i + 1] = dateIn(i);
        }
        seed(stored);
        activity = launch();
        // Loading drops the extra stored entry, and a further add is refused with the list still
        // at 100.
        assertEquals(100, list(activity).getAdapter().getCount());
        add(activity, "One more", dateIn(1));
        assertEquals("At most 100 entries can be kept.", ShadowToast.getTextOfLatestToast());
        assertEquals(100, list(activity).getAdapter().getCount());
    }

    @Test
    public void datePickerOpensOnTheShownDateAndWritesThePickedDay() {
        DDayListActivity activity = launch();
        ((TextView) activity.findViewById(R.id.tv_dday_date)).setText("2030/07/15");
        pickDateFromTheShownOne(activity);
    }

    @Test
    public void tappingARowEditsItAndASecondTapLeavesEditMode() {
        seed("Exam", dateIn(4), "Party", dateIn(9));
        DDayListActivity activity = launch();
        ListView list = list(activity);

        // Row 1 is the older stored entry "Exam", since rows are newest first.
        tapRow(list, 1);
        assertEquals("Exam", text(activity, R.id.edt_dday_subject));
        assertEquals(dateIn(4), text(activity, R.id.tv_dday_date));
        assertEquals("Edit", text(activity, R.id.btn_dday_add));
        int selected = activity.getResources().getColor(R.color.colorListItemSelected);
        assertEquals(selected, ((ColorDrawable) row(list, 1).getBackground()).getColor());
        // Unselected rows carry a fully transparent colour, which reads as 0.
        assertEquals(0, ((ColorDrawable) row(list, 0).getBackground()).getColor());

        // Submitting in edit mode replaces the entry in place: it stays at row 1 and the count
        // stays 2.
        add(activity, "Final exam", dateIn(2));
        assertEquals("Entry edited.", ShadowToast.getTextOfLatestToast());
        assertEquals("Final exam", text(row(list, 1), R.id.tv_dday_subject));
        assertEquals("2 days", text(row(list, 1), R.id.tv_dday_calcday));
        assertEquals(2, list.getAdapter().getCount());

        // Tapping the selected row again clears the form and turns the button back to Add.
        tapRow(list, 1);
        assertEquals("Add", text(activity, R.id.btn_dday_add));
        assertEquals("", text(activity, R.id.edt_dday_subject));
    }

    @Test
    public void deleteAsksFirstAndConfirmRemovesTheRowAndLeavesEditMode() {
        seed("Keep", dateIn(1), "Drop", dateIn(2));
        DDayListActivity activity = launch();
        ListView list = list(activity);
        // Entering edit mode first lets the later checks see that deleting the edited row leaves
        // it.
        tapRow(list, 0);

        row(list, 0).findViewById(R.id.ib_dday_delete).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this entry?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Cancelling the dialog keeps both entries.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());

        deleteRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Keep", text(row(list, 0), R.id.tv_dday_subject));
        assertEquals("Add", text(activity, R.id.btn_dday_add));
    }

    @Test
    public void deletingAnEntryStoredBeforeTheEditedOneKeepsEditingIt() {
        seed("A", dateIn(1), "B", dateIn(2), "C", dateIn(3));
        DDayListActivity activity = launch();
        ListView list = list(activity);
        // Row 1 is "B", stored second; row 2 is "A", stored before it, so deleting A moves B's
        // stored position from 1 to 0.
        tapRow(list, 1);

        deleteRow(list, 2, DialogInterface.BUTTON_POSITIVE);
        int selected = activity.getResources().getColor(R.color.colorListItemSelected);
        // B must stay selected at its new row, and the edit must land on B rather than on whatever
        // entry now sits at its old position.
        assertEquals(selected, ((ColorDrawable) row(list, 1).getBackground()).getColor());
        add(activity, "B2", dateIn(2));
        assertEquals("C", text(row(list, 0), R.id.tv_dday_subject));
        assertEquals("B2", text(row(list, 1), R.id.tv_dday_subject));
    }

    @Test
    public void entriesComeBackInOrderAfterLeavingAndRestarting() {
        DDayListActivity activity = launch();
        add(activity, "One", dateIn(1));
        add(activity, "Two", dateIn(2));
        // Destroying and relaunching makes the list come only from what was stored.
        controller.pause().stop().destroy();

        activity = launch();
        assertEquals("Two", text(row(list(activity), 0), R.id.tv_dday_subject));
        assertEquals("One", text(row(list(activity), 1), R.id.tv_dday_subject));
    }

    @Test
    public void storeSkipsHalfEntriesRenumbersFromZeroAndWritesTheCountWhenEmpty() {
        seed("A", dateIn(1), "Half", dateIn(2), "C", dateIn(3));
        // A null date for the second pair leaves a subject without its date, which loading must
        // skip.
        com.pellania.dday.util.PreferenceStore.putString(context(), "DDAY_DATE_1", null);
        DDayListActivity activity = launch();
        assertEquals(2, list(activity).getAdapter().getCount());

        // Rows are C then A, so this deletes C.
        deleteRow(list(activity), 0, DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        // Pausing writes the store; the survivor A is renumbered to index 0 and the count becomes
        // 1.
        assertEquals(1, storedInt("DDAY_MAX_CNT"));
        assertEquals("A", stored("DDAY_SUBJECT_0"));
        // Resumed again so the next delete and pause run on a live screen.
        controller.resume();

        deleteRow(list(activity), 0, DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        // An empty list still writes a count of 0, so a relaunch finds no entries.
        assertEquals(0, storedInt("DDAY_MAX_CNT"));
        controller.stop().destroy();
        assertEquals(0, list(launch()).getAdapter().getCount());
    }
}
