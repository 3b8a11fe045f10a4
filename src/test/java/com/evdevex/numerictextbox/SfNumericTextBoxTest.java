/*
 * Robolectric tests for SfNumericTextBox, placed in a real activity layout and edited through its
 * Editable one character at a time, with the main looper idled after each step so posted work runs
 * before the next check. setUp builds a fresh box fixed to the US locale before every test. The
 * helpers type, retype, leave and text wrap focus changes and editing. Each test sets format
 * options, edits or moves focus, then checks the shown text, getValue, the input type, the hint,
 * the background filter, listener calls or the soft keyboard.
 */
package com.evdevex.numerictextbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SfNumericTextBoxTest {
    private Activity activity;
    private SfNumericTextBox box;
    private EditText next;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views can take and
        // lose focus.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // An empty attribute set applies no XML attributes.
        box = new SfNumericTextBox(activity, Robolectric.buildAttributeSet().build());
        // A fixed locale keeps the expected separators and currency sign ("," "." "$") the same on
        // any host.
        box.setCultureInfo(Locale.US);
        // The field after the box, where IME_ACTION_NEXT is expected to send focus.
        next = new EditText(activity);
        // Out of touch mode clearFocus() hands focus to the first focusable view: not the box.
        layout.addView(new EditText(activity));
        layout.addView(box);
        layout.addView(next);
        activity.setContentView(layout);
        idle();
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, so work posted on the main thread during a
        // focus change or edit lands before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types one key at a time at the cursor, as a keyboard does. */
    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            // Inserting at the current cursor lets the next key follow wherever the box left the
            // cursor after handling the last one.
            int at = box.getSelectionStart();
            box.getText().replace(at, at, String.valueOf(key));
            idle();
        }
    }

    /** Focuses the box, presses backspace once for each character shown and types the keys. */
    private void retype(String keys) {
        box.requestFocus();
        idle();
        // The length is read once, before any deletion, so text the box puts back after emptying
        // (such as a default 0) stays and typing starts in front of it.
        for (int n = box.getText().length(); n > 0; n--) {
            int at = box.getSelectionStart();
            box.getText().delete(at - 1, at);
            idle();
        }
        type(keys);
    }

    private void leave() {
        // Losing focus is what the tests expect to trigger formatting and, in the default mode,
        // the change notification.
        box.clearFocus();
        idle();
    }

    private String text() {
        return box.getText().toString();
    }

    @Test
    public void numberFormatGroupsAndRoundsToTheDecimalDigits() {
        box.setValue(1234.5678);
        // Two decimal digits with US grouping: .5678 rounds up to .57.
        assertEquals("1,234.57", text());
        box.setMaximumNumberDecimalDigits(3);
        // With three digits, 2.34567 rounds to 2.346.
        box.setValue(2.34567);
        assertEquals("2.346", text());
    }

    @Test
    public void editingShowsTheRawNumberAndFormatsWhenFocusLeaves() {
        box.setValue(12.0);
        box.requestFocus();
        idle();
        // While focused the text is the bare number, without grouping or trailing zeros.
        assertEquals("12", text());

        retype("12345.6");
        assertEquals("12345.6", text());
        assertEquals("12345.6", box.getValue());
        leave();
        assertEquals("12,345.6", text());
    }

    @Test
    public void decimalDigitLimitRefusesDigitsPastTheSeparatorOnly() {
        box.setValue(5);
        // After two digits past the separator, "159" is refused, leaving 3.14. A digit typed
        // before the separator is still taken, giving 32.14.
        retype("3.14159");
        assertEquals("3.14", text());
        box.setSelection(1);
        type("2");
        assertEquals("32.14", text());
        assertEquals("32.14", box.getValue());
    }

    @Test
    public void currencyUsesTheCultureAndDropsTheMinusKey() {
        box.setFormatString("C");
        box.setValue(1234.5);
        assertEquals("$1,234.50", text());
        // A zero under the mask means the signed flag is cleared for currency. Going back to "N"
        // is expected to set it again.
        assertEquals(0, box.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED);
        box.setFormatString("N");
        assertEquals(InputType.TYPE_NUMBER_FLAG_SIGNED, box.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    @Test
    public void percentValueModeShowsTheNumberWithASign() {
        box.setFormatString("P");
        box.setValue(12.5);
        // Value mode shows 12.5 unchanged with a percent sign.
        assertEquals("12.5%", text());
    }

    @Test
    public void percentComputeModeMultipliesTheValueAndTakesTypingOverTheDefaultZero() {
        box.setFormatString("P");
        box.setPercentDisplayMode(PercentDisplayMode.Compute);
        // Compute mode shows 0.125 × 100 = 12.5%, while editing shows the stored 0.125.
        box.setValue(0.125);
        assertEquals("12.5%", text());
        box.requestFocus();
        idle();
        assertEquals("0.125", text());
        leave();
        // Each emptied box shows the default 0 with the cursor before it; typing replaces that 0.
        String[][] cases = {{"0.75", "0.75", "75%"}, {"5", "5", "500%"}, {".5", ".5", "50%"}};
        for (String[] typed : cases) {
            retype(typed[0]);
            assertEquals(typed[1], text());
            leave();
            assertEquals(typed[2], text());
        }
    }

    @Test
    public void otherFormatStringsAreAUnitSuffix() {
        // A format string that is not a known code is expected to appear after the number,
        // separated by a space.
        box.setFormatString("kg");
        box.setValue(1.5);
        assertEquals("1.5 kg", text());
    }

    @Test
    public void parsingModeDecidesTheRounding() {
        // The default mode expects 1.015 to round down, since its double value lies just below
        // 1.015. Decimal mode expects 2.015 to round up to 2.02.
        box.setValue(1.015);
        assertEquals("1.01", text());
        box.setParsingMode(Parsers.Decimal);
        box.setValue(2.015);
        assertEquals("2.02", text());
    }

    @Test
    public void nullIsZeroUntilAllowNullIsSwitchedOn() {
        box.setValue(5);
        // Without AllowNull, null becomes 0 in both the value and the text.
        box.setValue(null);
        assertEquals("0", box.getValue());
        assertEquals("0", text());
        // Turning AllowNull on afterwards is expected to make the stored 0 null and blank the
        // text.
        box.setAllowNull(true);
        assertNull(box.getValue());
        assertEquals("", text());
    }

    @Test
    public void emptiedFieldIsZeroWithoutAllowNullAndNullWithIt() {
        box.setValue(5);
        retype("");
        // Emptying without AllowNull shows 0 while still focused.
        assertEquals("0", text());
        leave();
        assertEquals("0", text());

        box.setAllowNull(true);
        retype("");
        // With AllowNull, an emptied field gives null and stays blank after leaving.
        assertNull(box.getValue());
        leave();
        assertEquals("", text());
        assertNull(box.getValue());
    }

    @Test
    public void cultureChangeReformatsTheText() {
        box.setValue(1234.5);
        // German grouping uses "." and the decimal separator is ",".
        box.setCultureInfo(Locale.GERMANY);
        assertEquals("1.234,5", text());
        // A language-only culture has no currency; focus moving in and out still works.
        box.setCultureInfo(Locale.GERMAN);
        box.requestFocus();
        idle();
        leave();
        assertEquals("1.234,5", text());
        box.setCultureInfo(Locale.US);
        assertEquals("1,234.5", text());
    }

    @Test
    public void lostFocusModeNotifiesOnlyWhenFocusLeaves() {
        List<Object> values = new ArrayList<>();
        box.setValue(1);
        // The listener is added after setValue(1), so only typing and focus loss can add to the
        // list.
        box.setValueChangedListener((sender, value) -> values.add(value));
        retype("42");
        assertTrue(values.isEmpty());
        leave();
        // On focus loss the value is expected as "42.0", while key mode reports the typed text
        // "42".
        assertEquals("42.0", values.get(values.size() - 1));
    }

    @Test
    public void keyFocusModeNotifiesOnEachKey() {
        List<Object> values = new ArrayList<>();
        box.setValue(1);
        box.setValueChangeMode(ValueChangeMode.OnKeyFocus);
        box.setValueChangedListener((sender, value) -> values.add(value));
        retype("42");
        // "4" shows a notification fired after the first key, before the second.
        assertTrue(values.contains("4"));
        assertEquals("42", values.get(values.size() - 1));
    }

    @Test
    public void watermarkSetsTheHintAndItsColour() {
        box.setWatermark("Amount");
        box.setWatermarkColor(Color.BLUE);
        assertEquals("Amount", box.getHint().toString());
        assertEquals(Color.BLUE, box.getCurrentHintTextColor());
    }

    @Test
    public void borderColourTintsTheBackground() {
        box.setBorderColor(Color.RED);
        // The default EditText background is an inset state list; its current nine-patch holds the filter.
        Drawable states = ((InsetDrawable) box.getBackground()).getDrawable();
        NinePatchDrawable current = (NinePatchDrawable) states.getCurrent();
        // The check relies on PorterDuffColorFilter equality by colour and mode.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), current.getPaint().getColorFilter());
    }

    @Test
    public void doneClearsFocusHidesTheKeyboardAndFormats() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        box.setValue(1);
        retype("1234");
        // retype's requestFocus is expected to have brought up the soft keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Calls the editor action directly, as if the keyboard's Done key were pressed.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertFalse(box.hasFocus());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals("1,234", text());
    }

    @Test
    public void nextMovesFocusAndFormatsTheFieldLeft() {
        box.setValue(1);
        retype("1234");
        // The Next action is expected to move focus to the field that follows and to format the
        // box as it loses focus.
        box.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertTrue(next.hasFocus());
        assertEquals("1,234", text());
    }
}
