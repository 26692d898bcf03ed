/*
 * Finds each component by asking the package manager which class answers an intent, so no activity
 * or provider class is named in the code. One flow runs in order: first the launcher screen, then
 * a widget whose id the configure intent carries, then the widget's own view once the configure
 * screen has run. Every picture goes through save, which draws a laid-out view into a bitmap and
 * prints where the file went.
 */
package com.pellania.dday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Does the host's part, with Robolectric as Android: starts the manifest's launcher activity, places
 * one widget of the manifest's provider, starts the manifest's configure activity for it, and saves
 * a PNG of each screen and of the widget under target/. The README's start command runs it; the
 * test command does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        save(startActivity(launcher).getWindow().getDecorView(), "list-screen.png");

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager host = shadowOf(manager);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        // The first receiver in this package that answers the update broadcast is taken as the
        // widget provider.
        String provider = context.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name;
        // The shadow manager inflates the given layout for the new widget and returns its id.
        int widgetId = host.createWidget(Class.forName(provider).asSubclass(AppWidgetProvider.class), R.layout.ui_dday_widget_circle_1x1);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        save(startActivity(configure).getWindow().getDecorView(), "configure-screen.png");

        View widget = host.getViewFor(widgetId);
        // 110 dp at the xhdpi qualifier, where density is 2, gives 220 pixels square.
        int size = (int) (110 * context.getResources().getDisplayMetrics().density);
        // The widget view is never attached to a window, so it must be measured and laid out by
        // hand or save would get a zero width.
        widget.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, size, size);
        save(widget, "widget.png");
    }

    private Activity startActivity(Intent intent) throws Exception {
        // Limits the query to this app's own manifest; the first matching activity is used, and
        // its class name is made explicit so Robolectric can build it.
        intent.setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
    }

    private void save(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
