/*
 * Renders a D-Day app widget for each widget instance from values kept in PreferenceStore. Each
 * render reads the subject, date, opacity and palette keys suffixed with the widget id. When the
 * instance lacks a subject or date, it falls back to the highest-numbered stored D-Day entry, then
 * asks DateHelper for the day count. It then picks background and text colours, sets background
 * transparency through a reflective RemoteViews call, wires a tap that opens
 * DDayWidgetConfigureActivity for that id, and pushes the views to AppWidgetManager. Both onUpdate
 * (through refreshWidget) and onAppWidgetOptionsChanged run this same sequence.
 */
package com.pellania.dday.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.pellania.dday.R;
import com.pellania.dday.util.DateHelper;
import com.pellania.dday.util.PreferenceStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Apart from appContext it keeps no state, and all rendering data is read from PreferenceStore on
 * each call, so nothing needs to carry over between the receiver instances the framework creates
 * per broadcast.
 */
public class DDayWidget extends AppWidgetProvider {

    private Context appContext = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        appContext = context;

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The id list is fetched again by ComponentName instead of using appWidgetIds, so one
        // update broadcast redraws every placed widget of this provider, not only the ids it
        // names.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));

        for (int i=0; i<ids.length; i++)
        {
            refreshWidget(context, appWidgetManager, ids[i]);
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget id. Being static, it needs only a
     * Context and AppWidgetManager, not a provider instance. All inputs are re-read from
     * PreferenceStore each time, so after the per-widget keys change, this must be called again
     * for the change to show.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        RemoteViews remoteViews;

        // A fresh RemoteViews is built on every call, so nothing from an earlier render carries
        // over and every field that matters has to be set below.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.ui_dday_widget_circle_1x1);

        // Per-instance keys are a prefix plus the widget id, e.g. id 42 reads DDAY_WG_SUBJECT_42
        // and DDAY_WG_DATE_42; a missing key yields null and triggers the fallback below.
        String ddaySubject = PreferenceStore.getString(context, "DDAY_WG_SUBJECT_"+appWidgetId, null);
        String ddayDate = PreferenceStore.getString(context, "DDAY_WG_DATE_"+appWidgetId, null);

        // Defaults apply when a key is absent: opacity 100 and palette 0.
        int widget_Opacity = PreferenceStore.getInt(context, "DDAY_WG_OPACITY_"+appWidgetId, 100);
        int widget_Color = PreferenceStore.getInt(context, "DDAY_WG_COLOR_"+appWidgetId, 0);

        // Out-of-range stored values are reset rather than rejected: opacity must be 1..100 and
        // palette 0..9, so opacity 0 or 150 becomes 100 and palette 12 becomes 0.
        if (widget_Opacity < 1 || widget_Opacity > 100) widget_Opacity = 100;
        if (widget_Color < 0 || widget_Color > 9) widget_Color = 0;

        // If either value is missing, both are replaced by the stored entry with the highest index
        // whose subject and date are both present, scanning down from DDAY_MAX_CNT-1 (capped at
        // 100) to 0. If no index has both, the loop ends holding what index 0 returned, which may
        // leave one or both null. A count of 0 or less skips the loop and keeps the per-widget
        // values.
        if (ddaySubject == null || ddayDate == null)
        {
            int max_cnt = PreferenceStore.getInt(context, "DDAY_MAX_CNT", 100);
            if (max_cnt >= 100) max_cnt = 100;

            // 최신 위젯 데이터로 로딩
            for (int i=max_cnt-1; i>=0; i--)
            {
                ddaySubject = PreferenceStore.getString(context, "DDAY_SUBJECT_"+i, null);
                ddayDate = PreferenceStore.getString(context, "DDAY_DATE_"+i, null);
                if (ddaySubject != null && ddayDate != null) break;
            }
        }

        // Stays 0 when there is no date, or when parseDate returns null or fewer than three parts;
        // such a widget then shows -1 through the sign rule below.
        int dday = 0;

        if (ddayDate != null)
        {
            int[] date = DateHelper.parseDate(ddayDate);
            if (date != null && date.length >= 3)
            {
                dday = DateHelper.calcDDay(date[0], date[1], date[2]);
            }
        }

        int color_DDayPlus = 0;     // D-Day 이후의 날짜 색상
        int color_DDayMinus = 0;    // D-Day 이전의 날짜 색상
        String str_DDay = "";       // D-Day

        // 색상 로드
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // From API 23 (M) the ContextCompat lookup is used; older releases fall back to
            // Resources.getColor(int), which API 23 deprecates.
            color_DDayPlus = ContextCompat.getColor(context, R.color.colorDDayPlusRows);
            color_DDayMinus = ContextCompat.getColor(context, R.color.colorDDayMinusRows);
        }
        else {
            color_DDayPlus = context.getResources().getColor(R.color.colorDDayPlusRows);
            color_DDayMinus = context.getResources().getColor(R.color.colorDDayMinusRows);
        }

        // Base colour for the count is the plus colour when dday is positive and the minus colour
        // otherwise; some palettes below override it.
        int color_DDay = color_DDayPlus;  // D-Day 항목의 문자열색

        // Counts of 0 or less are shifted by one and get a minus sign: dday 0 gives -1 and dday -5
        // gives -6. Positive counts show as the bare number, so 3 gives 3.
        if (dday <= 0)
        {
            str_DDay = "-" + Math.abs(dday -1);
            color_DDay = color_DDayMinus;
        }
        else {
            str_DDay = dday + "";
        }

        // 위젯 색상
        if (widget_Color == 0) // 화이트
        {
            // Each palette sets the background drawable and the subject and days text colours.
            // Palettes 0 and 2 leave the count colour at its base value.
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_white_shadow);
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
        }
        else if (widget_Color == 1) // 블랙
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_black_shadow);
            // Palette 1 uses one fixed count colour whatever the sign of dday.
            color_DDay = Color.parseColor("#ED1C24");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 2) // 노랑
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_dkyellow_shadow);
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 3) // 분홍
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_pink_shadow);
            // Palettes 3, 7, 8 and 9 replace the count colour only for positive counts and keep
            // the minus colour for zero or negative ones.
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 4) // 핫핑크
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_hotpink_shadow);
            // Palettes 4, 5 and 6 use fixed count colours for both signs: one for positive counts,
            // another for zero or negative.
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 5) // 빨강핑크
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_strawberry_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 6) // 진한빨간색
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_red_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 7) // 연한 올리브색
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_olive_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 8) // 그린
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_green_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 9) // 블루
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_blue_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else
        {
            // 기본 색상
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
        }

        // 일 정보
        remoteViews.setTextViewText(R.id.widget_dday_subject, (ddaySubject != null && ddaySubject.isEmpty()==false) ? ddaySubject : "D-Day");
        // The subject line above shows the literal D-Day when the subject is null or empty. The
        // count text and its colour use the values settled by the sign rule and palette branches,
        // so those must run first.
        remoteViews.setTextViewText(R.id.widget_dday_dday, str_DDay);
        remoteViews.setTextColor(R.id.widget_dday_dday, color_DDay);

        // 위젯 배경 투명도 설정
        // 투명도 설정코드는 Java Reflection 으로 호출
        float alpha = (1.0f-(widget_Opacity/100.0f)) * 255;

        // Transparency: alpha is (1 - opacity/100) * 255, so opacity 100 gives 0, opacity 50 gives
        // 127.5 (127 after the long cast) and opacity 1 gives about 252. Multiplying by 16777216
        // places it in the top byte of a 32-bit colour, e.g. 127 gives 2130706432. From 128 up the
        // int cast wraps negative with the same bit pattern, e.g. 252 gives -67108864.
        try
        {
            long colorFilter = (long)16777216 * (long)alpha;
            // setDrawableParameters is found by name among RemoteViews' declared methods, made
            // accessible and invoked on the widget's root layout. The first method with that name
            // is used, and its parameters must match the arguments passed or invoke throws.
            Class<?> remoteViewClass = Class.forName("android.widget.RemoteViews");
            // Every exception below is caught and ignored. If no method matches, or the call
            // fails, nothing else changes and the widget is still pushed, just without this
            // background adjustment.
            Method[] methods = remoteViewClass.getDeclaredMethods();
            if (methods.length > 0)
            {
                for(int m = 0 ; m < methods.length ; m++)
                {
                    if (methods[m].getName().equals("setDrawableParameters"))
                    {
                        methods[m].setAccessible(true);
                        methods[m].invoke(remoteViews, R.id.widget_layout,
                                true, // boolean targetBackground,
                                -1, // int alpha,
                                (int)colorFilter, // int colorFilter,
                                PorterDuff.Mode.DST_OUT, // PorterDuff.Mode mode,
                                -1); // int level
                        break;
                    }
                }
            }
        }
        catch(ClassNotFoundException e)
        {
        }
        catch(IllegalAccessException e)
        {
        }
        catch(InvocationTargetException e)
        {
        }
        catch(Exception e)
        {
        }

        // Create an Intent to launch DDayWidgetConfigureActivity
        Intent intent = new Intent(context, DDayWidgetConfigureActivity.class);
        // The id extra tells the configuration screen which widget was tapped.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A per-id data URI makes each widget's Intent distinct under Intent.filterEquals. Without
        // it, all widgets would share one PendingIntent (same request code 0), and
        // FLAG_UPDATE_CURRENT would make every tap open the configuration for the most recently
        // rendered id.
        Uri data = Uri.withAppendedPath(Uri.parse("abc" + "://widget/id/"), String.valueOf(appWidgetId));
        intent.setData(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Attach an on-click listener to the widget layout
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        // Replaces the widget's whole view with this RemoteViews; nothing set above is visible
        // until this call.
        appWidgetManager.updateAppWidget( appWidgetId, remoteViews);
    }

    /**
     * Redraws the one widget whose size options changed, repeating refreshWidget step for step, so
     * any change to the rendering rules has to be made in both places.
     */
    @Override
    @SuppressLint("NewApi")
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Bundle.getInt returns 0 when the option is absent. Both branches below inflate the same
        // layout, so the width does not change what is drawn.
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

        RemoteViews remoteViews;

        if (maxWidth >= 146)
        {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ui_dday_widget_circle_1x1);
        } else
        {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ui_dday_widget_circle_1x1);
        }

        // From here on the work matches refreshWidget: per-id keys, range resets, fallback scan,
        // day count, palette, transparency, click intent and update.
        String ddaySubject = PreferenceStore.getString(context, "DDAY_WG_SUBJECT_"+appWidgetId, null);
        String ddayDate = PreferenceStore.getString(context, "DDAY_WG_DATE_"+appWidgetId, null);

        int widget_Opacity = PreferenceStore.getInt(context, "DDAY_WG_OPACITY_"+appWidgetId, 100);
        int widget_Color = PreferenceStore.getInt(context, "DDAY_WG_COLOR_"+appWidgetId, 0);

        if (widget_Opacity < 1 || widget_Opacity > 100) widget_Opacity = 100;
        if (widget_Color < 0 || widget_Color > 9) widget_Color = 0;

        if (ddaySubject == null || ddayDate == null)
        {
            int max_cnt = PreferenceStore.getInt(context, "DDAY_MAX_CNT", 100);
            if (max_cnt >= 100) max_cnt = 100;

            // 최신 위젯 데이터로 로딩
            for (int i=max_cnt-1; i>=0; i--)
            {
                ddaySubject = PreferenceStore.getString(context, "DDAY_SUBJECT_"+i, null);
                ddayDate = PreferenceStore.getString(context, "DDAY_DATE_"+i, null);
                if (ddaySubject != null && ddayDate != null) break;
            }
        }

        int dday = 0;

        if (ddayDate != null)
        {
            int[] date = DateHelper.parseDate(ddayDate);
            if (date != null && date.length >= 3)
            {
                dday = DateHelper.calcDDay(date[0], date[1], date[2]);
            }
        }

        int color_DDayPlus = 0;     // D-Day 이후의 날짜 색상
        int color_DDayMinus = 0;    // D-Day 이전의 날짜 색상
        String str_DDay = "";       // D-Day

        // 색상 로드
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            color_DDayPlus = ContextCompat.getColor(context, R.color.colorDDayPlusRows);
            color_DDayMinus = ContextCompat.getColor(context, R.color.colorDDayMinusRows);
        }
        else {
            color_DDayPlus = context.getResources().getColor(R.color.colorDDayPlusRows);
            color_DDayMinus = context.getResources().getColor(R.color.colorDDayMinusRows);
        }

        int color_DDay = color_DDayPlus;  // D-Day 항목의 문자열색

        // Same sign rule as refreshWidget: dday 2 shows 2, dday 0 shows -1, dday -3 shows -4.
        if (dday <= 0)
        {
            str_DDay = "-" + Math.abs(dday -1);
            color_DDay = color_DDayMinus;
        }
        else {
            str_DDay = dday + "";
        }

        // 위젯 색상
        if (widget_Color == 0) // 화이트
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_white_shadow);
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
        }
        else if (widget_Color == 1) // 블랙
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_black_shadow);
            color_DDay = Color.parseColor("#ED1C24");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 2) // 노랑
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_dkyellow_shadow);
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 3) // 분홍
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_pink_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 4) // 핫핑크
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_hotpink_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 5) // 빨강핑크
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_strawberry_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 6) // 진한빨간색
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_red_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : Color.parseColor("#FFFFFF");
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 7) // 연한 올리브색
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_olive_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 8) // 그린
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_green_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else if (widget_Color == 9) // 블루
        {
            remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_blue_shadow);
            color_DDay = (dday > 0) ? Color.parseColor("#FDFF72") : color_DDay;
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
        }
        else
        {
            // 기본 색상
            remoteViews.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
            remoteViews.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
        }

        // 일 정보
        remoteViews.setTextViewText(R.id.widget_dday_subject, (ddaySubject != null && ddaySubject.isEmpty()==false) ? ddaySubject : "D-Day");
        remoteViews.setTextViewText(R.id.widget_dday_dday, str_DDay);
        remoteViews.setTextColor(R.id.widget_dday_dday, color_DDay);

        // 위젯 배경 투명도 설정
        // 투명도 설정코드는 Java Reflection 으로 호출
        float alpha = (1.0f-(widget_Opacity/100.0f)) * 255;

        try
        {
            // Same colour-filter arithmetic and reflective call; failures are swallowed here too,
            // leaving the rest of the render intact.
            long colorFilter = (long)16777216 * (long)alpha;
            Class<?> remoteViewClass = Class.forName("android.widget.RemoteViews");
            Method[] methods = remoteViewClass.getDeclaredMethods();
            if (methods.length > 0)
            {
                for(int m = 0 ; m < methods.length ; m++)
                {
                    if (methods[m].getName().equals("setDrawableParameters"))
                    {
                        methods[m].setAccessible(true);
                        methods[m].invoke(remoteViews, R.id.widget_layout,
                                true, // boolean targetBackground,
                                -1, // int alpha,
                                (int)colorFilter, // int colorFilter,
                                PorterDuff.Mode.DST_OUT, // PorterDuff.Mode mode,
                                -1); // int level
                        break;
                    }
                }
            }
        }
        catch(ClassNotFoundException e)
        {
        }
        catch(IllegalAccessException e)
        {
        }
        catch(InvocationTargetException e)
        {
        }
        catch(Exception e)
        {
        }

        // Create an Intent to launch DDayWidgetConfigureActivity
        Intent intent = new Intent(context, DDayWidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The per-id URI keeps each widget's PendingIntent separate, as in refreshWidget.
        Uri data = Uri.withAppendedPath(Uri.parse("abc" + "://widget/id/"), String.valueOf(appWidgetId));
        intent.setData(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Attach an on-click listener to the widget layout
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        // Pushes the rebuilt views for this id only.
        appWidgetManager.updateAppWidget( appWidgetId, remoteViews);
    }

    /**
     * Only delegates to the base class; the per-id preference keys read above are left as stored.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the last instance of this provider is removed; only delegates to the base class.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Called when the first instance of this provider is placed; only delegates to the base class.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * AppWidgetProvider.onReceive dispatches widget broadcasts to onUpdate, onDeleted, onEnabled,
     * onDisabled and onAppWidgetOptionsChanged, so this override must keep the super call for any
     * of them to run.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
