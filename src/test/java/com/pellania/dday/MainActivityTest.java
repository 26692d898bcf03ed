/*
 * Checks under Robolectric that starting MainActivity with an explicit intent shows a layout whose
 * first child's text reads "D-Day".
 */
package com.pellania.dday;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void explicitStartShowsTheEntryLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The content frame's first child is the inflated layout root, and that root's first child
        // is read as the title.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("D-Day", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
