/*
 * Lets the user keep a list of named dates, shown newest first with a colored day count, and add,
 * edit or delete entries through a form and a confirmation dialog. Entries live in the items list:
 * the adapter reads it in reverse, the click handlers change it and set dirty, and saveItems
 * writes it to PreferenceStore under numbered keys when the activity pauses or stops. loadItems
 * rebuilds the list from those keys in onCreate and onResume, so unsaved changes must be written
 * in onPause before the next resume reads them back. editIndex links the form to a row: -1 means
 * add mode, otherwise it is the storage index of the item being edited, which the adapter
 * highlights.
 */
package com.pellania.dday.ui;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellania.dday.R;
import com.pellania.dday.util.DateFormatter;
import com.pellania.dday.util.DateHelper;
import com.pellania.dday.util.PreferenceStore;
import com.appmobin.sdk.AppmobinManager;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DDayListActivity extends AppCompatActivity {

    /**
     * Caches the four child views of one list row, stored as the row's tag, so getView can rebind
     * a recycled row without searching its view tree again.
     */
    private class ViewHolder {
        TextView subjectView;
        TextView dateView;
        TextView dayCountView;
        ImageButton deleteButton;
    }

    /**
     * Presents items in reverse storage order, so position 0 is the last item added; each list
     * position p maps to storage index getCount() - p - 1.
     */
    private class DDayListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Holds the holder of the row being bound; getView overwrites it for every row, so it only
         * means something during that call.
         */
        private ViewHolder holder = null;

        /**
         * Repaints the list after items or editIndex change; callers invoke it after every change
         * to either.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        public DDayListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns 0 when items is null so the list shows nothing instead of failing.
         */
        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        /**
         * Returns the storage index for a list position as an Integer, clamped at 0; with 3 items,
         * position 0 gives index 2.
         */
        @Override
        public Object getItem(int position) {
            int index = getCount() - position - 1;
            return (index < 0) ? 0 : index;
        }

        /**
         * Same reverse mapping as getItem; the row-tap handler uses this id as the index into
         * items.
         */
        @Override
        public long getItemId(int position) {
            long index = getCount() - position - 1;
            return (index < 0) ? 0 : index;
        }

        /**
         * Routes a tap on a row's delete button through the ListView's item-click listener, tagged
         * with the id -10001 that the listener treats as a delete request.
         */
        private class DeleteClickListener implements View.OnClickListener {
            private ViewGroup listParent;
            private int position;
            private ImageButton button;

            public DeleteClickListener(ImageButton button, ViewGroup listParent, int position) {
                this.listParent = listParent;
                this.position = position;
                this.button = button;
            }
            /**
             * Passes the storage index, not the list position, as the position argument, so the
             * delete branch of onItemClick can use it directly as an index into items.
             */
            @Override
            public void onClick(View v) {
                ((ListView)listParent).performItemClick(this.button, this.position, -10001L);
            }
        }

        /**
         * Binds one row: picks the item by reversed index, fills subject, date and a colored day
         * count, wires the delete button and highlights the row loaded in the form.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;

            // Returns a bare, unbound row when there is no item to show for this position.
            if (items == null || items.size() < position) {
                view = inflater.inflate(R.layout.ui_dday_list_item, parent, false);
            } else {

                // Reverse mapping as in getItem; with 5 items, position 0 binds items[4] and
                // position 4 binds items[0].
                int i = getCount() - position - 1;
                if (i < 0) {
                    i = 0;
                }

                DDayItem item = items.get(i);

                // New rows get a fresh holder saved as their tag; recycled rows reuse the holder
                // found in their tag.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.ui_dday_list_item, parent, false);

                    // Creates a ViewHolder and store references to the children views
                    // we want to bind data to.
                    holder = new ViewHolder();
                    holder.subjectView = (TextView) view.findViewById(R.id.tv_dday_subject);
                    holder.dateView = (TextView) view.findViewById(R.id.tv_dday_date);
                    holder.dayCountView = (TextView) view.findViewById(R.id.tv_dday_calcday);
                    holder.deleteButton = (ImageButton) view.findViewById(R.id.ib_dday_delete);

                    view.setTag(holder);

                } else {
                    // Get the ViewHolder back to get fast access to the TextViews.
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                // Bind the data efficiently with the holder.
                holder.subjectView.setText(item.subject);
                holder.dateView.setText(item.date);

                // diffDays stays 0 when the date is empty or does not parse into at least year,
                // month and day, so such rows take the non-positive format below.
                int[] parsedDate;
                int diffDays = 0;
                if (item.date != null && !item.date.isEmpty()) {
                    parsedDate = DateHelper.parseDate(item.date);
                    if (parsedDate != null && parsedDate.length >= 3) {
                        diffDays = DateHelper.calcDDay(parsedDate[0], parsedDate[1], parsedDate[2]);
                    }
                }

                int calcDaysColor = 0;
                int plusCalcDaysColor = 0;
                int minusCalcDaysColor = 0;
                // Reads the plus and minus colors through ContextCompat on API 23 and above and
                // through the Resources call on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    plusCalcDaysColor = ContextCompat.getColor(view.getContext(), R.color.colorDDayPlusRows);
                    minusCalcDaysColor = ContextCompat.getColor(view.getContext(), R.color.colorDDayMinusRows);

                } else {

                    plusCalcDaysColor = getResources().getColor(R.color.colorDDayPlusRows);
                    minusCalcDaysColor = getResources().getColor(R.color.colorDDayMinusRows);
                }

                String dayCountText;
                // Positive counts read as "N days" in the plus color; zero and negative counts are
                // lowered by one and shown as "D - n" in the minus color.
                if (diffDays > 0) {
                    calcDaysColor = plusCalcDaysColor;
                    dayCountText = diffDays + " days";
                } else {
                    calcDaysColor = minusCalcDaysColor;
                    // Example: diffDays 0 becomes -1 and shows "D - 1"; diffDays -5 becomes -6 and
                    // shows "D - 6".
                    --diffDays;
                    dayCountText = "D - " + Math.abs(diffDays);
                }

                holder.dayCountView.setText(dayCountText);
                holder.dayCountView.setTextColor(calcDaysColor);

                // A new listener is attached on every bind, so a recycled row deletes the item it
                // currently shows, not the one it showed before.
                holder.deleteButton.setOnClickListener(new DeleteClickListener(holder.deleteButton, parent, i));

                // The background is set in every case because a recycled row may still carry the
                // highlight of the row it showed before.
                if (DDayListActivity.this.editIndex > -1) {
                    if (DDayListActivity.this.editIndex == i) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorListItemSelected));
                        } else {
                            view.setBackgroundColor(getResources().getColor(R.color.colorListItemSelected));
                        }
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            return view;
        }
    }

    /**
     * Set to the activity in onCreate before loadItems runs, since every PreferenceStore call
     * needs it.
     */
    private Context context = null;
    private FirebaseJobDispatcher jobDispatcher = null;

    /**
     * Items in storage order, oldest first; editIndex, deleteIndex and the delete click all carry
     * indexes into this list.
     */
    private List<DDayItem> items = new ArrayList<DDayItem>();
    private ListView listView = null;

    private DDayListAdapter adapter = null;

    /**
     * Date last picked, in the yyyy/MM/dd form that the date view shows and the items store.
     */
    private String selectedDate = null;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Parts of today's date from initSelectedDate; the month is kept 1-based and lowered by one
     * when handed to DatePickerDialog.
     */
    private int pickYear = 0;
    private int pickMonth = 0;
    private int pickDay = 0;
    /**
     * Storage index picked for deletion, kept in a field so the confirmation dialog's callback can
     * read it later.
     */
    private int deleteIndex = -1;

    /**
     * -1 for add mode; otherwise the storage index of the item loaded in the form, which the
     * adapter highlights and the add button overwrites.
     */
    private int editIndex = -1;

    private TextView dateView = null;
    private DatePickerDialog datePickerDialog = null;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePickerDialog reports a 0-based month, so 1 is added; month index 0 becomes 01,
            // matching the yyyy/MM/dd text the items use.
            selectedDate = String.format("%04d/%02d/%02d", year, monthOfYear + 1, dayOfMonth);
            dateView.setText(selectedDate);
        }
    };

    private EditText subjectEdit = null;
    private Button addButton = null;

    /**
     * True when items differs from what was last saved or loaded; add, edit and delete set it,
     * saveItems and loadItems clear it.
     */
    private boolean dirty = false;
    /**
     * Writes items to preferences as numbered DDAY_SUBJECT_n and DDAY_DATE_n pairs plus their
     * count in DDAY_MAX_CNT; it runs from onPause and onStop only when dirty.
     */
    private void saveItems() {
        synchronized (this) {
            int count = 0;
            if (items != null && items.size() > 0) {

                int maxCount = 100;
                // Keeps only the last 100 items: with 105 items the loop starts at index 5 and
                // writes 100 pairs.
                for (int i = ((items.size() > maxCount) ? (items.size() - maxCount) : 0); i < items.size(); ++i) {

                    DDayItem item = items.get(i);
                    if (item != null) {
                        // Items with a null subject or date are skipped without advancing count,
                        // so the stored keys stay numbered from 0 without gaps.
                        if (item.subject != null && item.date != null) {
                            PreferenceStore.putString(context, "DDAY_SUBJECT_" + count, item.subject);
                            PreferenceStore.putString(context, "DDAY_DATE_" + count, item.date);
                            ++count;
                        }
                    }
                }
            }

            // The count is written even when nothing was saved, so an empty list stores 0 and
            // loads back empty; pairs numbered past the count stay in storage but are never read.
            PreferenceStore.putInt(context, "DDAY_MAX_CNT", count);
            dirty = false;
        }
    }

    /**
     * Replaces items with the pairs stored by saveItems, discarding any unsaved in-memory changes,
     * and repaints the list.
     */
    private void loadItems() {
        if (items == null) {
            items = new ArrayList<DDayItem>();
        }
        // Cleared first so a reload does not append to the previous contents.
        items.clear();

        // refresh
        if (adapter != null) {
            adapter.refresh();
        }

        int maxCount = 100;
        // A missing count defaults to 100 and any larger count is capped at 100, the same limit
        // saveItems writes.
        int loadMaxCount = PreferenceStore.getInt(context, "DDAY_MAX_CNT", maxCount);
        if (loadMaxCount >= maxCount) {
            loadMaxCount = maxCount;
        }

        for (int i = 0; i < loadMaxCount; ++i) {

            String subject = PreferenceStore.getString(context, "DDAY_SUBJECT_" + i, null);
            String date = PreferenceStore.getString(context, "DDAY_DATE_" + i, null);

            // A pair with either value missing is skipped, so fewer items than the count may load.
            if (subject != null && date != null) {
                DDayItem item = new DDayItem(subject, date);
                items.add(item);
            }
        }

        // refresh
        if (adapter != null) {
            adapter.refresh();
        }

        // Cleared under the same lock saveItems uses, since items now match storage.
        synchronized (this) {
            dirty = false;
        }
    }

    /**
     * Sets the form's date to today, both as shown text and as the pick fields used to open the
     * first date picker.
     */
    public void initSelectedDate() {

        selectedDate = DateFormatter.today("yyyy/MM/dd");

        if (selectedDate != null && !selectedDate.isEmpty()) {

            int[] parsedDate = DateHelper.parseDate(selectedDate);
            if (parsedDate != null && parsedDate.length >= 3) {
                pickYear = parsedDate[0];
                pickMonth = parsedDate[1];
                pickDay = parsedDate[2];
            }

            if (dateView != null) {
                dateView.setText(selectedDate);
            }
        }
    }

    /**
     * -1 when the activity starts without extras; otherwise the widget id extra, which reads as 0
     * when absent.
     */
    private int widgetId = -1;

    /**
     * Must run after widgetId is set, since the go-back button is shown only when widgetId is 0 or
     * more.
     */
    public void setupToolbar() {

        Toolbar toolBar = (Toolbar)findViewById(R.id.tool_actionbar);
        setSupportActionBar(toolBar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView titleView = (TextView) findViewById(R.id.tv_actionbar_title);
        titleView.setText(R.string.app_name);

        ImageView gobackBtn = (ImageView) findViewById(R.id.iv_actionbar_goback);
        if (widgetId > -1) {
            gobackBtn.setVisibility(View.VISIBLE);
        } else {
            gobackBtn.setVisibility(View.GONE);
        }

        gobackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Setup order matters here: widgetId before setupToolbar, context before loadItems, and the
     * adapter before loadItems repaints it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ui_dday_list);

        Intent intent = getIntent();
        // Any extras bundle makes widgetId at least 0, since a missing widget id reads as 0.
        Bundle data = (intent != null) ? intent.getExtras() : null;
        if (data != null) {
            widgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        } else {
            widgetId = -1;
        }

        setupToolbar();

        context = this;

        // scheduling job-service
        try {
            // Failures starting the job service are ignored so the list screen still opens.
            AppmobinManager.getInstance(context).startJobService(null);
        } catch (Exception ex) {
        }

        adapter = new DDayListAdapter(this);

        listView = (ListView) findViewById(R.id.dday_list);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setAdapter(adapter);
        // Handles both delete requests, marked by id -10001 from DeleteClickListener, and plain
        // row taps, which load that item into the form or unload it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Here position is already a storage index, as passed by DeleteClickListener.
                if (id == -10001L) { // delete item
                    if (items == null || items.size() <= 0 || items.get(position) == null) {
                        return;
                    }

                    // Removal waits for the confirm button; cancel leaves items and editIndex
                    // untouched.
                    deleteIndex = position;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.dday_delete_confirm_msg);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (deleteIndex >= 0) {

                                items.remove(deleteIndex);

                                // refresh
                                if (adapter != null) {
                                    adapter.refresh();
                                }

                                // Marks the removal so it is saved on the next pause or stop.
                                dirty = true;

                                // If the deleted row was loaded in the form, or no items remain,
                                // the form drops back to add mode. An item in the form that was
                                // stored after the deleted one moves down an index with it.
                                if (editIndex > -1 && editIndex == deleteIndex) {
                                    editIndex = -1;
                                    subjectEdit.setText("");
                                    subjectEdit.clearFocus();
                                    addButton.setText(getResources().getText(R.string.dday_add_button));
                                } else if (items.size() < 1) {
                                    editIndex = -1;
                                    subjectEdit.setText("");
                                    subjectEdit.clearFocus();
                                    addButton.setText(getResources().getText(R.string.dday_add_button));
                                } else if (editIndex > deleteIndex) {
                                    editIndex--;
                                }
                            }

                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                } else { // edit item
                    try {
                        // Row taps carry a list position, so it is turned into a storage index
                        // through the adapter's reverse mapping.
                        int itemIndex = (int) adapter.getItemId(position);

                        if (items != null && items.size() > 0) {
                            DDayItem item = items.get(itemIndex);
                            if (item != null) {
                                String subject = item.subject;
                                String date = item.date;
                                if (subject != null && !subject.isEmpty() && date != null && !date.isEmpty()) {

                                    // Tapping the row already in the form unloads it and returns
                                    // to add mode; the date text is left as it was.
                                    if (editIndex > -1 && editIndex == itemIndex) {
                                        editIndex = -1;
                                        subjectEdit.setText("");
                                        subjectEdit.clearFocus();
                                    } else {
                                        // Loading an item copies its subject and date into the
                                        // form and makes its index the edit target.
                                        subjectEdit.setText(subject);
                                        dateView.setText(date);
                                        selectedDate = date;
                                        editIndex = itemIndex;
                                    }

                                    if (editIndex > -1) {
                                        addButton.setText(getResources().getText(R.string.dday_edit_button));
                                    } else {
                                        addButton.setText(getResources().getText(R.string.dday_add_button));
                                    }
                                }

                                // refresh
                                if (adapter != null) {
                                    // Repaints so the highlight moves to the new edit target or
                                    // disappears.
                                    adapter.refresh();
                                }
                            }
                        }
                    } catch (Exception ex) { }
                }
            }
        });

        // Items load before the form views are looked up; loadItems only touches items and the
        // adapter.
        loadItems();

        dateView = (TextView) findViewById(R.id.tv_dday_date);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the visible date, which may come from today, a picker result or a loaded
                // item, and opens a picker set to it; text that does not parse opens nothing.
                String selectedDate = dateView.getText().toString();
                if (selectedDate != null && !selectedDate.isEmpty()) {

                    int[] parsedDate = DateHelper.parseDate(selectedDate);
                    if (parsedDate != null && parsedDate.length >= 3) {
                        // The month from the text is 1-based while DatePickerDialog takes 0-based
                        // months, so 1 is subtracted.
                        datePickerDialog = new DatePickerDialog(context, dateSetListener, parsedDate[0], parsedDate[1] - 1, parsedDate[2]);
                        datePickerDialog.show();
                    }
                }
            }
        });

        initSelectedDate();
        // Builds a picker at today's date; the date view's click handler builds a new one on each
        // tap, replacing this one.
        datePickerDialog = new DatePickerDialog(this, dateSetListener, pickYear, pickMonth - 1, pickDay);

        subjectEdit = (EditText) findViewById(R.id.edt_dday_subject);
        addButton = (Button) findViewById(R.id.btn_dday_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = subjectEdit.getText().toString();
                // Rejects a blank subject with a toast; surrounding spaces are trimmed before
                // storing.
                if (subject == null || subject.trim().isEmpty()) {
                    Toast.makeText(getApplication(), getResources().getString(R.string.dday_subject_invalid_msg), Toast.LENGTH_SHORT).show();
                } else {
                    subject = subject.trim();

                    String date = dateView.getText().toString();
                    if (date == null || date.trim().isEmpty()) {
                        Toast.makeText(getApplication(), getResources().getString(R.string.dday_date_invalid_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        date = date.trim();

                        // Hides the keyboard once both fields are valid.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(subjectEdit.getWindowToken(), 0);

                        if (items == null) {
                            items = new ArrayList<DDayItem>();
                        }

                        // Edit mode changes the stored item in place and sets dirty only if
                        // subject or date differ; the form stays in edit mode afterwards.
                        if (editIndex > -1) {
                            try {
                                DDayItem item = items.get(editIndex);
                                if (item != null) {
                                    if (!item.subject.equals(subject) || !item.date.equals(date)) {
                                        item.subject = subject;
                                        item.date = date;
                                        dirty = true;

                                        Toast.makeText(getApplication(), getResources().getText(R.string.dday_msg_edited), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ex) { }
                        } else {
                            // Adding stops at 100 items, the most saveItems writes and loadItems
                            // reads back.
                            int maxCount = 100;
                            if (items.size() >= maxCount) {
                                Toast.makeText(getApplication(), getResources().getString(R.string.dday_over_limit_msg), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // After a successful add the form is cleared and returned to add mode.
                            subjectEdit.setText("");
                            subjectEdit.clearFocus();
                            addButton.setText(getResources().getText(R.string.dday_add_button));
                            editIndex = -1;

                            DDayItem item = new DDayItem(subject, date);

                            // Appended at the end of items, so the adapter shows it at the top of
                            // the list.
                            items.add(item);
                            dirty = true;

                            Toast.makeText(getApplication(), getResources().getText(R.string.dday_msg_added), Toast.LENGTH_SHORT).show();
                        }

                        // refresh
                        if (adapter != null) {
                            adapter.refresh();
                        }

                    }
                }
            }
        });

        // The form always opens with editIndex -1, so the button starts with the add label.
        editIndex = -1;
        if (editIndex > -1) {
            addButton.setText(getResources().getText(R.string.dday_edit_button));
        } else {
            addButton.setText(getResources().getText(R.string.dday_add_button));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads items from preferences each time the activity returns; onPause has already saved any
     * dirty changes, so they survive the reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadItems();

        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Saves pending changes before another screen or the next onResume can reload preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (dirty) {
            saveItems();
        }
    }

    /**
     * Saves again only if items changed after onPause wrote them.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (dirty) {
            saveItems();
        }
    }
}
