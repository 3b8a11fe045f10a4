package com.evdevex.numerictextbox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SfNumericTextBoxTest {
    @Test
    public void showsValueFormatted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        SfNumericTextBox box = new SfNumericTextBox(activity, Robolectric.buildAttributeSet().build());
        layout.addView(box);
        activity.setContentView(layout);
        box.setCultureInfo(Locale.US);
        box.setValue(1234.5678);
        assertEquals("1,234.57", box.getText().toString());
    }
}
