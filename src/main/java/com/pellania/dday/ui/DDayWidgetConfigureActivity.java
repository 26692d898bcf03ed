/*
 * Configures one app widget that shows a subject and a day count derived from a date. It loads a
 * stored list of subject/date entries from PreferenceStore and lets the user pick or edit one,
 * choose one of ten background colors and an opacity. On apply it writes per-widget settings keyed
 * by the widget id, draws the widget through RemoteViews and returns RESULT_OK. The list lives in
 * items and DDayListAdapter shows it newest first; taps on parts of a row reach onItemClick
 * through performItemClick with negative ids that say which part was tapped. Edits set dirty, and
 * onPause or onStop write the list back before onResume reads it again.
 */
package com.pellania.dday.ui;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.pellania.dday.R;
import com.pellania.dday.util.DateHelper;
import com.pellania.dday.util.DrawableHelper;
import com.pellania.dday.util.PreferenceStore;
import com.pellania.dday.util.ui.rangeseekbar.RangeSeekBar;
import com.appmobin.sdk.AppmobinManager;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects EXTRA_APPWIDGET_ID in the launching intent's extras; every per-widget setting it reads
 * or writes is keyed by that id.
 */
public class DDayWidgetConfigureActivity extends AppCompatActivity
{
	/**
	 * Set to the activity itself in onCreate; used for preferences, dialogs, toasts and the
	 * RemoteViews package name.
	 */
	private Context appContext = null;
	private FirebaseJobDispatcher jobDispatcher = null;
	/**
	 * Suffix of every per-widget preference key, so widget 7 stores its color under
	 * "DDAY_WG_COLOR_7".
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Starts as RESULT_CANCELED so that leaving the screen without applying tells the widget host
	 * the widget was not configured.
	 */
	private int resultCode = RESULT_CANCELED;

	/**
	 * Entries in stored order, oldest first, so an index here matches the number in the
	 * DDAY_SUBJECT_/DDAY_DATE_ keys after a save; the adapter shows them reversed.
	 */
	private List<DDayItem> items = new ArrayList<DDayItem>();
	private ListView listView = null;
	private DDayListAdapter adapter = null;
	private FloatingActionButton addButton = null;

	private RangeSeekBar<Integer> opacityBar = null;
	private EditText subjectInput = null;
	private TextView dateText = null;
	private Button applyButton = null;
	private RelativeLayout selectLayout = null;
	private RelativeLayout applyLayout = null;

	/**
	 * Index in items of the entry stored for this widget under DDAY_WG_DATA_IDX_; -1 when there is
	 * none.
	 */
	private int selectedIndex = -1;
	/**
	 * Widget opacity in percent; loadWidgetConfig keeps it within 1..100, and 100 means no
	 * transparency.
	 */
	private int opacity = 100;
	/**
	 * Runs 0..9 in the order white, black, dark yellow, pink, hot pink, strawberry, red, olive,
	 * green, blue, the same order used by selectColor and by the apply branches.
	 */
	private int colorIndex = 0;
	private Button colorWhiteButton = null;
	private Button colorBlackButton = null;
	private Button colorDkYellowButton = null;
	private Button colorPinkButton = null;
	private Button colorHotPinkButton = null; 
	private Button colorStrawberryButton = null;
	private Button colorRedButton = null;
	private Button colorOliveButton = null; 
	private Button colorGreenButton = null; 
	private Button colorBlueButton = null; 

	private DatePickerDialog datePickerDialog = null;
	/**
	 * Writes the picked date back as zero-padded year/month/day; DatePicker counts months from 0,
	 * so month 0 and day 5 come out as ".../01/05".
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(
			DatePicker datePicker,
			int year,
			int month,
			int day)
		{
			try
			{
				String date = String.format("%04d/%02d/%02d", year, month + 1, day);
				dateText.setText(date);
			}
			catch(Exception e)
			{
			}
		}
	};

	/**
	 * Item index kept between the delete tap and the confirm dialog's callback, which runs later.
	 */
	private int pendingDeleteIndex = -1;
	/**
	 * Index in items of the highlighted entry, which apply overwrites in place; -1 when nothing is
	 * checked.
	 */
	private int checkedIndex = -1;
	/**
	 * Set whenever items change; onPause and onStop save only when it is set, and loadItems and
	 * saveItems clear it.
	 */
	private boolean dirty = false;



	/**
	 * Scans items for the first entry whose subject and date both equal the arguments exactly;
	 * returns -1 for a null argument, an empty list, no match, or any exception during the scan.
	 */
	private int findItemIndex(
		String subject,
		String date)
	{
		int index = -1;

		if((subject == null) || (date == null)) return index;
		if(items == null) return index;
		if(items.size() == 0) return index;

		try
		{
			int size = items.size();

			for(int i = 0;i < size;i ++)
			{
				DDayItem item = items.get(i);

				if(item == null) continue;
				if(!item.subject.equals(subject)) continue;
				if(!item.date.equals(date)) continue;

				index = i;

				break;
			}
		}
		catch(Exception e)
		{
			index = -1;
		}

		return index;
	}

	/**
	 * Stores the new color index, resets all ten color buttons to their plain circle drawable,
	 * then gives the one matching button its selected drawable.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) private void selectColor(int newColorIndex)
	{
		int sdkVer = Build.VERSION.SDK_INT;

		colorIndex = newColorIndex;

		try
		{
			// The color is saved under the per-widget key at once, before apply is pressed.
			if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			PreferenceStore.putInt(appContext, "DDAY_WG_COLOR_" + widgetId, colorIndex);

			// View.setBackground exists from API 16 (JELLY_BEAN), so older devices take the
			// setBackgroundDrawable branch.
			if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
			{
				colorWhiteButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_white_shadow));
				colorBlackButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_black_shadow));
				colorDkYellowButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_dkyellow_shadow));
				colorPinkButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_pink_shadow));
				colorHotPinkButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_hotpink_shadow));
				colorStrawberryButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_strawberry_shadow));
				colorRedButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_red_shadow));
				colorOliveButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_olive_shadow));
				colorGreenButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_green_shadow));
				colorBlueButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_blue_shadow));
			}
			else
			{
				colorWhiteButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_white_shadow));
				colorBlackButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_black_shadow));
				colorDkYellowButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_dkyellow_shadow));
				colorPinkButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_pink_shadow));
				colorHotPinkButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_hotpink_shadow));
				colorStrawberryButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_strawberry_shadow));
				colorRedButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_red_shadow));
				colorOliveButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_olive_shadow));
				colorGreenButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_green_shadow));
				colorBlueButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_blue_shadow));
			}

			// An index outside 0..9 leaves every button in its plain drawable.
			if(newColorIndex == 0)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorWhiteButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_white_shadow_selected));
				else
				colorWhiteButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_white_shadow_selected));
			}
			else if(newColorIndex == 1)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorBlackButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_black_shadow_selected));
				else
				colorBlackButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_black_shadow_selected));
			}
			else if(newColorIndex == 2)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorDkYellowButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_dkyellow_shadow_selected));
				else
				colorDkYellowButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_dkyellow_shadow_selected));
			}
			else if(newColorIndex == 3)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorPinkButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_pink_shadow_selected));
				else
				colorPinkButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_pink_shadow_selected));
			}
			else if(newColorIndex == 4)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorHotPinkButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_hotpink_shadow_selected));
				else
				colorHotPinkButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_hotpink_shadow_selected));
			}
			else if(newColorIndex == 5)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorStrawberryButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_strawberry_shadow_selected));
				else
				colorStrawberryButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_strawberry_shadow_selected));
			}
			else if(newColorIndex == 6)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorRedButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_red_shadow_selected));
				else
				colorRedButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_red_shadow_selected));
			}
			else if(newColorIndex == 7)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorOliveButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_olive_shadow_selected));
				else
				colorOliveButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_olive_shadow_selected));
			}
			else if(newColorIndex == 8)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorGreenButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_green_shadow_selected));
				else
				colorGreenButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_green_shadow_selected));
			}
			else if(newColorIndex == 9)
			{
				if(sdkVer < Build.VERSION_CODES.JELLY_BEAN)
				colorBlueButton.setBackgroundDrawable(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_blue_shadow_selected));
				else
				colorBlueButton.setBackground(DrawableHelper.getDrawable(appContext, R.drawable.shp_circle_blue_shadow_selected));
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Restores this widget's stored subject, date, list index, opacity and color, clamps them,
	 * chooses which panel to show and re-finds the entry to highlight. It reads items, so it must
	 * run after loadItems, as onCreate does.
	 */
	private void loadWidgetConfig()
	{
		boolean reload = false;
		String subject = null;
		String date = null;
		DDayItem item = null;

		if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			subject = PreferenceStore.getString(appContext, "DDAY_WG_SUBJECT_" + widgetId, null);
			date = PreferenceStore.getString(appContext, "DDAY_WG_DATE_" + widgetId, null);
			selectedIndex = PreferenceStore.getInt(appContext, "DDAY_WG_DATA_IDX_" + widgetId, -1);
			opacity = PreferenceStore.getInt(appContext, "DDAY_WG_OPACITY_" + widgetId, 100);
			colorIndex = PreferenceStore.getInt(appContext, "DDAY_WG_COLOR_" + widgetId, 0);
		}

		// Out-of-range values fall back to 100: a stored 0 or 150 becomes 100, while 40 stays 40.
		if(opacity < 1) opacity = 100;
		else if(opacity > 100) opacity = 100;

		// Only 0..9 match a color button; anything else falls back to white.
		if(colorIndex < 0) colorIndex = 0;
		else if(colorIndex > 9) colorIndex = 0;

		selectColor(colorIndex);

		// The opacity bar shows the value on its upper thumb only.
		opacityBar.setSelectedMaxValue(opacity);

		// With no stored entry the select panel with the list is shown and nothing is checked, so
		// the user first picks an entry.
		if((subject == null) || subject.isEmpty() || (date == null) || date.isEmpty())
		{
			subjectInput.setText("");
			dateText.setText("");
			selectLayout.setVisibility(View.VISIBLE);
			applyLayout.setVisibility(View.GONE);
			checkedIndex = -1;
			selectedIndex = -1;

			return;
		}

		// With a stored entry the apply panel is shown, prefilled with that subject and date.
		selectLayout.setVisibility(View.GONE);
		applyLayout.setVisibility(View.VISIBLE);

		subjectInput.setText(subject);
		dateText.setText(date);

		if(items == null) return;

		// The stored index is trusted only while the entry there still has the same subject and
		// date, since deletions shift later indices.
		if(selectedIndex > -1)
		{
			try
			{
				item = items.get(selectedIndex);
				if((item != null) && item.subject.equals(subject) && item.date.equals(date))
				{
					checkedIndex = selectedIndex;
					reload = true;
				}

			}
			catch(Exception e)
			{
			}
		}

		// Search the list when the stored index does not hold the widget's item
		if(checkedIndex < 0)
		{
			// The first entry matching both fields is taken, and the stored index moves to it.
			int index = findItemIndex(subject, date);

			if(index > -1)
			{
				checkedIndex = index;
				selectedIndex = index;
				reload = true;
			}
		}

		// Redraws the rows so the checked entry is highlighted.
		if(reload && (adapter != null)) adapter.refresh();
	}

	/**
	 * Rebuilds items from the DDAY_SUBJECT_i / DDAY_DATE_i pairs; a pair missing either value is
	 * skipped.
	 */
	private void loadItems()
	{
		if(items == null) items = new ArrayList<DDayItem>();
		items.clear();
		// The adapter reads items directly, so it is told right after the clear and again after
		// the refill.
		if(adapter != null) adapter.refresh();

		// The count comes from DDAY_MAX_CNT and is capped at 100; when the key is absent keys
		// 0..99 are scanned, and a count of 3 reads keys 0..2 only.
		int maxCnt = PreferenceStore.getInt(appContext, "DDAY_MAX_CNT", 100);
		if(maxCnt >= 100) maxCnt = 100;

		for(int i = 0;i < maxCnt;i ++)
		{
			String subject = PreferenceStore.getString(appContext, "DDAY_SUBJECT_" + i, null);
			String date = PreferenceStore.getString(appContext, "DDAY_DATE_" + i, null);

			if((subject != null) && (date != null))
			{
				DDayItem item = new DDayItem(subject, date);
				items.add(item);
			}
		}

		if(adapter != null) adapter.refresh();

		synchronized(this)
		{
			dirty = false;
		}
	}

	/**
	 * Writes items to preferences under consecutive keys from 0, skipping null entries or ones
	 * with a null field, and stores how many were written. The whole write runs under the
	 * activity's lock.
	 */
	private void saveItems()
	{
		int saveCnt = 0;

		synchronized(this)
		{
			if((items != null) && (items.size() > 0))
			{
				// Only the last 100 items are kept
				int startPos = 0;
				// Keeps the newest 100: with 120 items startPos is 20, so items 20..119 are
				// written as keys 0..99.
				if(items.size() > 100)
				{
					startPos = items.size() - 100;
				}

				for(int i = startPos;i < items.size();i ++)
				{
					DDayItem item = items.get(i);
					if((item == null) || (item.subject == null) || (item.date == null)) continue;
					PreferenceStore.putString(appContext, "DDAY_SUBJECT_" + saveCnt, item.subject);
					PreferenceStore.putString(appContext, "DDAY_DATE_" + saveCnt, item.date);
					saveCnt ++;
				}
			}

			// The count is written even when zero; loadItems reads only that many pairs, so higher
			// keys from an earlier save are not read back.
			PreferenceStore.putInt(appContext, "DDAY_MAX_CNT", saveCnt);

			dirty = false;
		}
	}

	/**
	 * Installs the layout's toolbar as the action bar, hides its built-in title and shows the app
	 * name in the layout's own title view; the back icon calls onBackPressed, which leaves with
	 * whatever result is set at that moment.
	 */
	public void setupToolbar() {
		Toolbar tool = (Toolbar)findViewById(R.id.tool_actionbar);
		setSupportActionBar(tool);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		TextView tv_title = (TextView)findViewById(R.id.tv_actionbar_title);
		tv_title.setText(R.string.app_name);
		ImageView iv_goback = (ImageView)findViewById(R.id.iv_actionbar_goback);
		iv_goback.setVisibility(View.VISIBLE);
		iv_goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ui_dday_widget_configure);

		setupToolbar();

		Intent intent = getIntent();
		Bundle bundleExtra = intent == null ? null : intent.getExtras();

		if(bundleExtra != null)
		{
			// The widget id comes from the launch extras; without it widgetId stays
			// INVALID_APPWIDGET_ID.
			widgetId = bundleExtra.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			// finish() only requests closing; the rest of onCreate still runs.
			finish();
		}

		appContext = this;

		try
		{
			AppmobinManager.getInstance(appContext).startJobService(null);
		}
		catch(Exception e)
		{
		}

		opacity = 100;
		resultCode = RESULT_CANCELED;
        // Setting the canceled result early means a back press or any other exit before apply
        // reports that configuration did not finish.
        setResult(resultCode);

		addButton = (FloatingActionButton)findViewById(R.id.btn_dday_add_floating);
		// Opens DDayListActivity in a new task with this widget's id; when this screen returns to
		// the front, onResume reads the stored list again.
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					Intent intent = new Intent(appContext, DDayListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					startActivity(intent);
				}
				catch(Exception e)
				{}
			}
		});

		opacityBar = (RangeSeekBar<Integer>)findViewById(R.id.rangebar_dday_widget_opacity);
		opacityBar.setSelectedValueShowOverLabel(true);
		opacityBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
			{
				// Only the upper thumb is used, so its value is the opacity percent.
				opacity = maxValue;
			}
		});

		subjectInput = (EditText)findViewById(R.id.edt_dday_subject);
		dateText = (TextView)findViewById(R.id.tv_dday_date);

		// Opens a date picker seeded from the current date text; nothing happens when the text is
		// empty or DateHelper.parseDate gives fewer than three numbers.
		dateText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int[] dateNums = null;
				String dateString = dateText.getText().toString();

				if((dateString == null) || dateString.isEmpty()) return;

				dateNums = DateHelper.parseDate(dateString);
				if((dateNums == null) || (dateNums.length < 3)) return;

				// The parsed month is 1-based while DatePickerDialog expects 0-based, hence the
				// minus 1; dateSetListener adds it back.
				datePickerDialog = new DatePickerDialog(
					appContext,
					dateSetListener,
					dateNums[0],
					dateNums[1] - 1,
					dateNums[2]);
				datePickerDialog.show();
			}
		});

		applyButton = (Button)findViewById(R.id.btn_dday_apply);
		// Validates the inputs, records the entry in items, stores the widget settings, draws the
		// widget and finishes with RESULT_OK.
		applyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String subject = null;
				String date = null;
				String subjectInputText = subjectInput.getText().toString();

				// A subject or date that is blank after trimming shows a toast and keeps the
				// screen open.
				if((subjectInputText == null) || subjectInputText.trim().isEmpty())
				{
					Toast
						.makeText(getApplication(), getResources().getString(R.string.dday_subject_invalid_msg), Toast.LENGTH_SHORT)
						.show();
					return;
				}

				subject = subjectInputText.trim();

				String dateInputText = dateText.getText().toString();

				if((dateInputText == null) || dateInputText.trim().isEmpty())
				{
					Toast
						.makeText(getApplication(), getResources().getString(R.string.dday_date_invalid_msg), Toast.LENGTH_SHORT)
						.show();
					return;
				}

				date= dateInputText.trim();

				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the activity finishes.
				imm.hideSoftInputFromWindow(subjectInput.getWindowToken(), 0);

				if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

				try
				{
					if(items == null) items = new ArrayList<DDayItem>();

					if(items != null)
					{
						DDayItem item = null;
						boolean reload = false;

						// With a checked entry, that entry is overwritten in place with the
						// trimmed subject and date, and the widget points at it.
						if(checkedIndex > -1)
						{
							try
							{
								item = items.get(checkedIndex);
								if(item != null)
								{
									item.subject = subject;
									item.date = date;
									dirty = true;
									reload = true;
									selectedIndex = checkedIndex;
								}
							}
							catch(Exception e)
							{
							}
						}
						else
						{
							// Without a checked entry, an existing entry with the same subject and
							// date is reused; otherwise the entry at selectedIndex is reused only
							// when both fields match it.
							int findIndex = findItemIndex(subject, date);
							if(findIndex > -1)
							{
								item = items.get(findIndex);
								if(item != null) selectedIndex = findIndex;
							}

							if((selectedIndex >= items.size()) || (selectedIndex < 0))
							{
								item = null;
							}
							else if(item == null)
							{
								item = items.get(selectedIndex);
								if((item == null) || !item.subject.equals(subject) || !item.date.equals(date)) item = null;
							}

							// A new entry is appended only while items holds fewer than 100, and
							// the widget points at it: with 4 entries it becomes index 4.
							if((item == null) && (items.size() < 100))
							{
								item = new DDayItem(subject, date);
								items.add(item);
								dirty = true;
								reload = true;
								selectedIndex = items.size() - 1;
							}
						}

						if(reload && (adapter != null)) adapter.refresh();
					}
				}
				catch(Exception e)
				{
				}

				Toast
					.makeText(appContext, getResources().getText(R.string.dday_msg_applied), Toast.LENGTH_SHORT)
					.show();

				// The per-widget keys that loadWidgetConfig reads back the next time this widget
				// is configured.
				PreferenceStore.putString(appContext, "DDAY_WG_SUBJECT_" + widgetId, subject);
				PreferenceStore.putString(appContext, "DDAY_WG_DATE_" + widgetId, date);
				PreferenceStore.putInt(appContext, "DDAY_WG_DATA_IDX_" + widgetId, selectedIndex);
				PreferenceStore.putInt(appContext, "DDAY_WG_OPACITY_" + widgetId, opacity);
				PreferenceStore.putInt(appContext, "DDAY_WG_COLOR_" + widgetId, colorIndex);

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

				// The widget is drawn with the 1x1 circle layout.
				RemoteViews widgetViews = new RemoteViews(
					appContext.getPackageName(),
					R.layout.ui_dday_widget_circle_1x1);

				int plusColor = 0;
				int minusColor = 0;

				// ContextCompat.getColor is used on M and later, Resources.getColor before.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					plusColor = ContextCompat.getColor(appContext, R.color.colorDDayPlusRows);
					minusColor = ContextCompat.getColor(appContext, R.color.colorDDayMinusRows);
				}
				else
				{
					plusColor = getResources().getColor(R.color.colorDDayPlusRows);
					minusColor = getResources().getColor(R.color.colorDDayMinusRows);
				}

				// ddays stays 0 when the date does not parse into three numbers.
				int ddays = 0;

				if(date != null)
				{
					int[] dateNums = DateHelper.parseDate(date);
					if((dateNums != null) && (dateNums.length >= 3))
					ddays = DateHelper.calcDDay(dateNums[0], dateNums[1], dateNums[2]);
				}

				String ddayText = "";
				int ddayColor = 0;

				// Zero or less is shown as a minus count one further from zero: 0 gives "-1" and
				// -3 gives "-4", while 5 gives "5". The sign picks the plus or minus row color.
				if(ddays <= 0)
				{
					ddayText = "-" + Math.abs(ddays - 1);
					ddayColor = minusColor;
				}
				else
				{
					ddayText = "" + ddays;
					ddayColor = plusColor;
				}

				// Each color index sets the widget background to the same circle drawable as its
				// button and sets the subject and day-count text colors; several branches also
				// replace the count color, for example indexes 3, 7, 8 and 9 use a fixed color
				// only when ddays is positive.
				if(colorIndex == 0)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_white_shadow);
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
				}
				else if(colorIndex == 1)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_black_shadow);
					ddayColor = Color.parseColor("#ED1C24");
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 2)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_dkyellow_shadow);
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 3)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_pink_shadow);
					ddayColor = ddays > 0 ? Color.parseColor("#FDFF72") : ddayColor;
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 4)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_hotpink_shadow);
					ddayColor = ddays > 0 ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 5)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_strawberry_shadow);
					ddayColor = ddays > 0 ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 6)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_red_shadow);
					ddayColor = ddays > 0 ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 7)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_olive_shadow);
					ddayColor = ddays > 0 ? Color.parseColor("#FDFF72") : ddayColor;
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 8)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_green_shadow);
					ddayColor = ddays > 0 ? Color.parseColor("#FDFF72") : ddayColor;
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else if(colorIndex == 9)
				{
					widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_blue_shadow);
					ddayColor = ddays > 0 ? Color.parseColor("#FDFF72") : ddayColor;
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
				}
				else
				{
					widgetViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
					widgetViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
				}

				// The subject view falls back to "D-Day" when the subject is empty.
				widgetViews.setTextViewText(R.id.widget_dday_subject, (subject == null || subject.isEmpty()) ? "D-Day" : subject);
				widgetViews.setTextViewText(R.id.widget_dday_dday, ddayText);
				widgetViews.setTextColor(R.id.widget_dday_dday, ddayColor);

				// Transparency is the inverse of opacity on a 0..255 scale: opacity 100 gives 0,
				// and opacity 40 gives 255 × 0.6 = 153.
				float alpha = 255.0f * (1.0f - (opacity / 100.0f));

				// Background transparency goes through the hidden RemoteViews.setDrawableParameters method
				try
				{
					// Puts alpha into the top byte of a color: 153 × 0x01000000 is 0x99000000,
					// which wraps to a negative int but keeps that bit pattern.
					int argb = 0x01000000 * (int)alpha;

					// Scans RemoteViews' declared methods for one named setDrawableParameters;
					// when none matches, the loop ends and nothing is changed.
					Class<?> clazz = Class.forName("android.widget.RemoteViews");
					Method[] methods = clazz.getDeclaredMethods();

					int i = 0;
					int size = methods.length;

					if(size > 0)
					{
						Method method = null;
						do
						{
							method = methods[i ++];
							if(method.getName().equals("setDrawableParameters"))
							{
								method.setAccessible(true);
								// Applies the color as a DST_OUT filter on the widget_layout
								// background. DST_OUT keeps destination alpha times (1 − source
								// alpha), so alpha 153 of 255 leaves 40% of the background,
								// matching opacity 40. Any exception here is ignored and the
								// update still proceeds.
								method.invoke(widgetViews,R.id.widget_layout, true, -1, argb, PorterDuff.Mode.DST_OUT, -1);
								break;
							}
						} while(i < size);
					}
				}
				catch(Exception e)
				{
				}

				// Pushes the views to the host, then returns RESULT_OK with the widget id;
				// finish() leads to onPause, which saves items when dirty.
				appWidgetManager.updateAppWidget(widgetId, widgetViews);

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				resultCode = RESULT_OK;
				setResult(resultCode, resultValue);
				finish();
			}
		});

		selectLayout = (RelativeLayout)findViewById(R.id.layout_select);
		// Hidden until loadWidgetConfig decides which panel to show.
		selectLayout.setVisibility(View.GONE);

		applyLayout = (RelativeLayout)findViewById(R.id.layout_apply);
		
		adapter = new DDayListAdapter(this);
		listView = (ListView)findViewById(R.id.dday_list);
		listView.setItemsCanFocus(false);
		// Single choice mode; the highlight itself is drawn by getView from checkedIndex.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setAdapter(adapter);
		// idValue says what was tapped: -10001 is a delete button, -10002/-10003/-10004 are the
		// subject, date and day-count texts, and any other id is a plain row tap from the
		// ListView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positionValue, long idValue)
			{
				int id = 0;

				if(idValue == -10001)
				{
					// A delete request on an empty list or a null entry is ignored.
					if((items == null) || (items.size() <= 0) || (items.get(positionValue) == null)) return;

					pendingDeleteIndex = positionValue;

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
					dialogBuilder.setMessage(R.string.dday_delete_confirm_msg);
					dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dlgInterface, int which)
						{
							dlgInterface.dismiss();

							if(pendingDeleteIndex >= 0)
							{
								items.remove(pendingDeleteIndex);
								if(adapter != null) adapter.refresh();
								dirty = true;

								// Apply edits the item at checkedIndex in place, so the check is
								// cleared when that item is deleted or the list becomes empty, and
								// follows its item down an index when one before it is deleted.
								if((checkedIndex > -1) && (checkedIndex == pendingDeleteIndex) || (items.size() < 1))
								checkedIndex = -1;
								else if(checkedIndex > pendingDeleteIndex)
								checkedIndex--;
							}

						}
					});
					dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dlgInterface, int which)
						{
							dlgInterface.dismiss();
						}
					});
					dialogBuilder.create().show();

					return;
				}

				try
				{
					// Child taps already carry the item index as their position, while a plain row
					// tap carries the row position, which getItemId maps to the item index: with 5
					// items, row 0 is index 4.
					if((idValue != -10002) && (idValue != -10003) && (idValue != -10004))
					id = (int)adapter.getItemId(positionValue);
					else
					id = positionValue;

					if((items == null) || (items.size() <= 0)) return;

					DDayItem item = items.get(id);

					if((item == null) || (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)) return;

					String subject = item.subject;
					String date = item.date;

					// Only an entry with a non-empty subject and date is loaded into the apply
					// panel and becomes both checked and selected.
					if((subject != null) && !subject.isEmpty() && (date != null) && !date.isEmpty())
					{
						if(applyLayout.getVisibility() == View.GONE)
						{
							selectLayout.setVisibility(View.GONE);
							applyLayout.setVisibility(View.VISIBLE);
						}

						subjectInput.setText(subject);
						dateText.setText(date);
						selectedIndex = id;
						checkedIndex = id;
					}

					// Redraws so the highlight moves to the tapped entry.
					if(adapter != null) adapter.refresh();
				}
				catch(Exception e)
				{
				}
			}
		});

		colorWhiteButton = (Button)findViewById(R.id.btn_color_white); 
		colorWhiteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Color buttons 0..9 pass their index to selectColor, which also saves it for this
				// widget.
				selectColor(0);
			}
		});

		colorBlackButton = (Button)findViewById(R.id.btn_color_black); 
		colorBlackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(1);
			}
		});

		colorDkYellowButton = (Button)findViewById(R.id.btn_color_dkyellow); 
		colorDkYellowButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(2);
			}
		});

		colorPinkButton = (Button)findViewById(R.id.btn_color_pink); 
		colorPinkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(3);
			}
		});

		colorHotPinkButton = (Button)findViewById(R.id.btn_color_hotpink); 
		colorHotPinkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(4);
			}
		});

		colorStrawberryButton = (Button)findViewById(R.id.btn_color_strawberry); 
		colorStrawberryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(5);
			}
		});

		colorRedButton = (Button)findViewById(R.id.btn_color_red); 
		colorRedButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(6);
			}
		});

		colorOliveButton = (Button)findViewById(R.id.btn_color_olive); 
		colorOliveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(7);
			}
		});

		colorGreenButton = (Button)findViewById(R.id.btn_color_green); 
		colorGreenButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(8);
			}
		});

		colorBlueButton = (Button)findViewById(R.id.btn_color_blue); 
		colorBlueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				selectColor(9);
			}
		});

		// Clears the check before loading so loadWidgetConfig sees -1 and can fall back to its
		// search.
		checkedIndex = -1;

		// Items must be loaded before loadWidgetConfig, which checks the stored index against
		// them.
		loadItems();
		loadWidgetConfig();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Unsaved list changes are written here, before onResume's loadItems would replace items
		// from preferences.
		if(dirty) saveItems();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reads the stored list each time the screen comes to the front; onPause has already saved
		// any pending changes.
		loadItems();

		if(adapter != null) adapter.refresh();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves again in case items changed after onPause.
		if(dirty) saveItems();
	}

	/**
	 * Row view references stored in the row's tag so a recycled row needs no findViewById.
	 */
	private class ViewHolder
	{
		TextView subjectView = null;
		TextView dateView = null;
		TextView daysView = null;
		ImageButton deleteButton = null;
	}


	/**
	 * Forwards a tap on a child view to ListView.performItemClick with the item index and a marker
	 * id, so onItemClick handles child taps and whole-row taps in one place.
	 */
	private class ItemClickListener implements View.OnClickListener
	{
		private ViewGroup parent = null;
		private int position = 0;
		private View target = null;
		private long itemId = 0L;

		public ItemClickListener(View targetView, ViewGroup parentView, int itemPosition, long id)
		{
			parent = parentView;
			position = itemPosition;
			target = targetView;
			itemId = id;
		}

		@Override
		public void onClick(View view)
		{
			((ListView)parent).performItemClick(target, position, itemId);
		}
	}


	/**
	 * Forwards a delete-button tap to onItemClick with id -10001 and the item index as position,
	 * which opens the delete confirmation.
	 */
	private class DeleteClickListener implements View.OnClickListener
	{
		private ViewGroup parent = null;
		private int position = 0;
		private ImageButton deleteButton = null;

		public DeleteClickListener(ImageButton button, ViewGroup parentView, int itemPosition)
		{
			parent = parentView;
			position = itemPosition;
			deleteButton = button;
		}

		@Override
		public void onClick(View view)
		{
			((ListView)parent).performItemClick(deleteButton, position, -10001);
		}
	}


	/**
	 * Shows items in reverse order, newest at the top; it reads the activity's items and
	 * checkedIndex directly, so refresh must follow any change to them.
	 */
	private class DDayListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private ViewHolder holder = null;

		public DDayListAdapter(Context context)
		{
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void refresh()
		{
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			// A null list counts as empty.
			return (items == null) ? 0 : items.size();
		}

		// The list shows items in reverse order, newest first
		@Override
		public Object getItem(int position)
		{
			// Returns the item index for a row, not the entry: with 5 items, row 1 gives 3; below
			// 0 it is clamped to 0.
			int pos = getCount() - position - 1;
			if(pos < 0) pos = 0;

			return pos;
		}

		@Override
		public long getItemId(int position)
		{
			// Same mapping as getItem; onItemClick uses it to turn a plain row tap into an item
			// index.
			long pos = getCount() - position - 1;
			if(pos < 0) pos = 0;

			return pos;
		}

		@Override
		public View getView(int itemPosition, View view, ViewGroup parent)
		{
			View tempView = null;
			int pos = 0;

			// A guard for a missing list, returning a blank row.
			if((items == null) || (items.size() < itemPosition))
			{
				tempView = inflater.inflate(R.layout.ui_dday_list_item, parent, false);
				return tempView;
			}

			// Converts the row position to the item index, newest first.
			pos = getCount() - itemPosition - 1;
			if(pos < 0) pos = 0;

			DDayItem item = items.get(pos);

			// A new row is inflated and given a ViewHolder; a recycled row reuses the holder from
			// its tag.
			if(view == null)
			{
				tempView = inflater.inflate(R.layout.ui_dday_list_item, parent, false);

				holder = new ViewHolder();
				holder.subjectView = (TextView)tempView.findViewById(R.id.tv_dday_subject);
				holder.dateView = (TextView)tempView.findViewById(R.id.tv_dday_date);
				holder.daysView = (TextView)tempView.findViewById(R.id.tv_dday_calcday);
				holder.deleteButton = (ImageButton)tempView.findViewById(R.id.ib_dday_delete);

				tempView.setTag(holder);
			}
			else
			{
				tempView = view;
				holder = (ViewHolder)tempView.getTag();
			}

			// Only the row whose item index equals checkedIndex gets the selected color; all
			// others are reset to transparent because recycled rows keep their old background.
			if(checkedIndex > -1)
			{
				if(checkedIndex == pos)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					tempView.setBackgroundColor(ContextCompat.getColor(tempView.getContext(), R.color.colorListItemSelected));
					else
					tempView.setBackgroundColor(getResources().getColor(R.color.colorListItemSelected));
				}
				else
				   tempView.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			   tempView.setBackgroundColor(Color.TRANSPARENT);

			holder.subjectView.setText(item.subject);
			// Listeners are made fresh on every bind so a recycled row reports the item index it
			// now shows.
			holder.subjectView.setOnClickListener(new ItemClickListener(holder.subjectView, parent, pos, -10002));

			holder.dateView.setText(item.date);
			holder.dateView.setOnClickListener(new ItemClickListener(holder.dateView, parent, pos, -10003));

			int ddays = 0;

			if((item.date != null) && !item.date.isEmpty())
			{
				int[] dateNums = DateHelper.parseDate(item.date);
				if((dateNums != null) && (dateNums.length >= 3))
				ddays = DateHelper.calcDDay(dateNums[0], dateNums[1], dateNums[2]);
			}

			int plusColor = 0;
			int minusColor = 0;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				plusColor = ContextCompat.getColor(tempView.getContext(), R.color.colorDDayPlusRows);
				minusColor = ContextCompat.getColor(tempView.getContext(), R.color.colorDDayMinusRows);
			}
			else
			{
				plusColor = getResources().getColor(R.color.colorDDayPlusRows);
				minusColor = getResources().getColor(R.color.colorDDayMinusRows);
			}

			String ddayText = "";

			// Zero or less is moved one further from zero before display, so 0 shows "D - 1" and
			// -2 shows "D - 3"; a positive 4 shows "4 days".
			if(ddays <= 0)
			{
				ddays --;
				ddayText = "D - " + Math.abs(ddays);
				// From here ddays holds the text color rather than the day count.
				ddays = minusColor;
			}
			else
			{
				ddayText = ddays + " days";
				ddays = plusColor;
			}

			holder.daysView.setText(ddayText);
			holder.daysView.setTextColor(ddays);
			holder.daysView.setOnClickListener(new ItemClickListener(holder.daysView, parent, pos, -10004));

			// The delete button carries the item index so the confirm dialog removes the shown
			// entry.
			holder.deleteButton.setOnClickListener(new DeleteClickListener(holder.deleteButton, parent, pos));

			return tempView;
		}
	}

}
