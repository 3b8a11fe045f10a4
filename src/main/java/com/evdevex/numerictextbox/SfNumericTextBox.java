package com.evdevex.numerictextbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Numeric EditText that shows the formatted value while unfocused and the raw number while
 * focused; the context must be an Activity.
 */
public class SfNumericTextBox extends EditText implements TextView.OnEditorActionListener {
    private Object Value;

    public Object getValue() {
        return Value;
    }

    /**
     * When null is not allowed, a null value is replaced by 0 through a recursive call, and the
     * replacement is flagged so a later AllowNull switch can undo it.
     */
    public void setValue(Object value) {
        this.Value = value;
        if (!isAllowNull() && value == null) {
            isManuallyChanged = true;
            setValue(0);
        } else {
            onValueChanged(value);
        }
    }

    private String FormatString = "N"; //default format string as simple number format

    public String getFormatString() {
        return FormatString;
    }

    public void setFormatString(String formatString) {
        FormatString = formatString;
        onFormatStringChanged(formatString);
    }

    /**
     * Currency format drops the signed flag, so the keyboard offers no minus key for "c".
     */
    private void onFormatStringChanged(String formatString) {
        if (formatString.equalsIgnoreCase("c"))
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Only reformat when a value exists; String.valueOf(null) gives "null", which is not
        // empty, so this test only skips empty strings.
        if (getValue() != null && !String.valueOf(getValue()).isEmpty()) {
            GetTextChange(getValue());
        }
    }

    private String Watermark;

    public String getWatermark() {
        return Watermark;
    }

    public void setWatermark(String watermark) {
        Watermark = watermark;
        setHint(watermark.toString());
    }

    private int MaximumNumberDecimalDigits = 2;

    public int getMaximumNumberDecimalDigits() {
        return MaximumNumberDecimalDigits;
    }

    public void setMaximumNumberDecimalDigits(int maximumNumberDecimalDigits) {
        MaximumNumberDecimalDigits = maximumNumberDecimalDigits;
    }

    private PercentDisplayMode percentDisplayMode = PercentDisplayMode.Value;

    public PercentDisplayMode getPercentDisplayMode() {
        return percentDisplayMode;
    }

    public void setPercentDisplayMode(PercentDisplayMode percentDisplayMode) {
        this.percentDisplayMode = percentDisplayMode;
    }

    private boolean AllowNull = false;

    public boolean isAllowNull() {
        return AllowNull;
    }

    public void setAllowNull(boolean allowNull) {
        AllowNull = allowNull;
        // Undoes the automatic 0 set while null was disallowed, but only if that 0 came from
        // setValue(null).
        if (isAllowNull() && isManuallyChanged && String.valueOf(getValue()).equals("0")) {
            setValue(null);
            isManuallyChanged = false;
        }
    }

    private Parsers ParsingMode = Parsers.Double;

    public Parsers getParsingMode() {
        return ParsingMode;
    }

    public void setParsingMode(Parsers parsingMode) {
        this.ParsingMode = parsingMode;
    }

    private Locale CultureInfo = Locale.getDefault();

    public Locale getCultureInfo() {
        return CultureInfo;
    }

    public void setCultureInfo(Locale cultureInfo) {
        CultureInfo = cultureInfo;
        onCultureChanged(cultureInfo);
    }

    /**
     * Applied as a color filter over the background drawable rather than as a separate border.
     */
    private int borderColor = Color.parseColor("#C8C8C8");

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int BorderColor) {
        borderColor = BorderColor;
        // The drawable is taken in OnLoading, so this only works after construction.
        drawable.setColorFilter(BorderColor, PorterDuff.Mode.SRC_ATOP);
    }

    private int watermarkColor = Color.GRAY;

    public int getWatermarkColor() {
        return watermarkColor;
    }

    public void setWatermarkColor(int WatermarkColor) {
        watermarkColor = WatermarkColor;
        setHintTextColor(watermarkColor);
    }

    private ValueChangeMode mValueChangeMode = ValueChangeMode.OnLostFocus;

    public ValueChangeMode getValueChangeMode() {
        return mValueChangeMode;
    }

    public void setValueChangeMode(ValueChangeMode valueChangeMode) {
        this.mValueChangeMode = valueChangeMode;
    }

    protected ValueChangedListener ValueChangedListener;
    private boolean isFocussed = false;
    private boolean isLoaded = false, isLayoutUpdated = false, LoadOnFocus = false, isManuallyChanged = false;
    String currency;

    //declare constructor for class
    public SfNumericTextBox(Context context) {
        super(context);
        OnLoading();
    }

    public SfNumericTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnLoading();
    }

    public SfNumericTextBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OnLoading();
    }

    private boolean isValueChanging = false;

    private void OnLoading() {
        //signed decimal number input by default
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //boolean which indicates the live mode of control
        isLoaded = true;
        //border color of the control, applied as a color filter on the background
        drawable = getBackground();
        // SRC_ATOP tints the drawable's existing shape with the border color.
        drawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP);
        // setBackground exists only from API 16; older versions need the deprecated setter.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
        //watermark color from this control
        setHintTextColor(watermarkColor);
        // call InIt to set the formatstring value based on the initial state of the control
        Init();
    }

    /**
     * Listener notified when the value changes
     */
    public interface ValueChangedListener {
        public void ValueChanged(Object sender, Object value);
    }

    private Drawable drawable;

    /**
     * Holds the culture used before the latest change; onCultureChanged reads it before
     * overwriting it.
     */
    Locale prevCulture = getCultureInfo();
    Object prevValue;

    /**
     * The currency symbol is taken from the previous culture, then prevCulture is advanced to the
     * new one.
     */
    private void onCultureChanged(Locale cultureInfo) {
        //when culture changed, prev culture saves initial culture to change the currency symbol too.
        currency = NumberFormat.getCurrencyInstance(prevCulture).getCurrency().getSymbol();
        //take the current value as the clean string to reformat it
        cleanString = String.valueOf(getValue());
        //after the cleanstring handled by setValue, prev culture sets a current culture for next time reference
        prevCulture = getCultureInfo();
        //reformat the text with the new culture
        GetTextChange(getValue() != null ? cleanString : null);
    }

    boolean mValueChanged = false;

    /**
     * Notifies first, then reformats; reformatting is skipped while focused so the user's typing
     * is not overwritten.
     */
    private void onValueChanged(Object value) {
        //in case of OnKeyFocus, the value change event fired always when the control having a focus.
        if (getValueChangeMode() == ValueChangeMode.OnKeyFocus && isFocussed) {
            ValuesChanged(this, value);
        }
        //in case of OnLostFocus, the value change event fired only while the focus lost  from the control.
        else if (getValueChangeMode() == ValueChangeMode.OnLostFocus && !isFocussed) {
            ValuesChanged(this, value);
            mValueChanged = false;
        }
        //reformat only when the value differs from the last one set
        if (!(String.valueOf(value).equals(String.valueOf(prevValue)))) {
            //when the value changes manually false focus handled
            if (!isFocussed) {
                isLoaded = true;
                //marks that the text is updated from setValue
                isValueChanging = true;
                GetTextChange(value);
                isValueChanging = false;
            }
        }
    }

    String intermediateText = "";
    String prevText = "";
    String cleanString = "";
    String formattedValue;
    Object intermediateValue;
    Window window;
    InputMethodManager mgr;
    Object fractionValue;
    BigDecimal parseDecimal;

    private void Init() {
        currency = NumberFormat.getCurrencyInstance(getCultureInfo()).getCurrency().getSymbol();
        setOnEditorActionListener(this);
        addTextChangedListener(new TextWatcher() {

            int selectionindex, Count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //selectionindex and count stored to get a selection index and count at AfterTextchanged
                selectionindex = start;
                Count = count;
                //if the Allow null is false and the data is not entered on focus, then 0 as default to be added as first value.
                if (!isAllowNull() && s.toString().isEmpty()) {
                    s = "0";
                }
                //if the Allownull is true and the text is emptied while focused, the value is set to null
                else if (isAllowNull() && s.toString().isEmpty() && isFocussed) {
                    setValue(null);
                    prevText = intermediateText;
                }
                //handle only text that differs from the last one set, without re-entering this listener
                if (!s.toString().equals(prevText)) {
                    // The listener is removed while GetTextChange calls setText, otherwise setText
                    // would re-enter onTextChanged.
                    removeTextChangedListener(this);
                    //text changes are handled only once the layout has happened
                    if (isLayoutUpdated) {
                        //in initial stage cursor position is 0 first time and character length is 2, we need to remove the default 0 only while we enter new value.
                        if ((selectionindex == 0) && (getText().length() == 2) && (String.valueOf(getValue()).equals("0"))) {
                            s = s.toString().replaceFirst("0$", "");
                        }
                        //GetTextChange formats the text and sets the value
                        GetTextChange(s);
                    }
                    addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //only when the stored index lies within the text
                if (selectionindex <= getText().toString().length()) {
                    // After a focus or load driven rewrite the cursor goes to the end instead of
                    // the edit position.
                    if (((Count != 0 && LoadOnFocus && isFocussed) || focusOnClick)) {
                        //once value has been changed after textchange cursor should be set at last digits.
                        setSelection(getText().length());
                        LoadOnFocus = false;
                        //only when the focus happened due to focus event, this will be settled false.
                        if (isFocussed) {
                            focusOnClick = false;
                        }
                    }
                    //when text was removed, keep the cursor at the change position
                    else if ((Count == 0 && (isAllowNull() || (getText().toString().length() != 0)))) {
                        setSelection(selectionindex);
                    }
                    //otherwise move the cursor after the entered character
                    else {
                        setSelection(selectionindex + 1);
                    }
                }
            }
        });

        // Blocks input past the decimal digit limit; edits left of the first '.' or ',' are always
        // allowed.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int dotPos = -1;
                int len = dest.length();
                for (int i = 0; i < len; i++) {
                    char c = dest.charAt(i);
                    if (c == '.' || c == ',') {
                        dotPos = i;
                        break;
                    }
                }
                if (dotPos >= 0) {
                    if (dend <= dotPos) {
                        return null;
                    }
                    // len - dotPos counts the separator, so with limit 2 "1.5" (3-1=2) is already
                    // full and refuses another digit.
                    if (len - dotPos > getMaximumNumberDecimalDigits()) {
                        return "";
                    }
                }
                return null;
            }
        };
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = filter;
        setFilters(filters);
    }

    /**
     * textchange event that can be called/handled by setValue() and resource.
     * text change has to be anywhere when the control is initially selected or deselected or while value changed or direct initialization.
     */
    private void GetTextChange(Object s) {
        //create a numberformat object to call formatting methods
        NumberFormat numFormat = NumberFormat.getInstance(getCultureInfo());
        //limit the fraction digits to the configured maximum
        numFormat.setMaximumFractionDigits(getMaximumNumberDecimalDigits());
        // intermediate field will store the string value for further on this format result will be set to control.
        String text = String.valueOf(s);
        //storing to intermediate value for the object format conversion like double or decimal etc
        intermediateValue = s;
        //setting field with the value got from control
        if (isAllowNull() || !text.isEmpty()) {
            intermediateText = text;
            // isLoaded makes the first unfocused pass normalise the text through the parser, e.g.
            // "5" becomes "5.0" in Double mode.
            if (isLoaded && !isFocussed) {
                intermediateText = getParsedString(text);
                isLoaded = false;
            }
        }

        //to check format string which one is entered to make the changes of the text.
        if (getFormatString().equalsIgnoreCase("c")) {
            if (isFocussed)
                formattedValue = intermediateText;
            else {
                //while value entered it shows the value with format
                if (intermediateValue != null) {
                    if (getParsingMode() == Parsers.Double) {
                        // intermediateValue must be a parseable number here; other text throws
                        // NumberFormatException.
                        double parseDouble = Double.parseDouble(String.valueOf(intermediateValue));
                        formattedValue = NumberFormat.getCurrencyInstance(getCultureInfo()).format(parseDouble);
                    } else {
                        parseDecimal = new BigDecimal(String.valueOf(intermediateValue));
                        formattedValue = NumberFormat.getCurrencyInstance(getCultureInfo()).format(parseDecimal);
                    }
                }
                //if it null it shown as empty
                else {
                    formattedValue = "";
                    intermediateText = "";
                }
                //remember the formatted text to detect later changes
                prevText = formattedValue;
            }
            //formatted string will assign here to the control to show the format what we wanted.
            setTextAndValue(formattedValue, intermediateValue);
        } else if (getFormatString().equalsIgnoreCase("p")) {
            if (getPercentDisplayMode() == PercentDisplayMode.Value) {
                if (isFocussed)
                    formattedValue = intermediateText;
                else {
                    //if the value available format the value
                    if (intermediateValue != null) {
                        if (getParsingMode() == Parsers.Double) {
                            double parseDouble = Double.parseDouble(String.valueOf(intermediateValue));
                            formattedValue = numFormat.format(parseDouble) + "%";
                        } else {
                            parseDecimal = new BigDecimal(String.valueOf(intermediateValue));
                            formattedValue = numFormat.format(parseDecimal) + "%";
                        }
                    }
                    //if null show empty text
                    else {
                        formattedValue = "";
                        intermediateText = "";
                    }
                    //remember the formatted text to detect later changes
                    prevText = formattedValue;
                }
                //formatted string will assign here to the control to show the format what we wanted.
                setTextAndValue(formattedValue, intermediateValue);
            } else if (getPercentDisplayMode() == PercentDisplayMode.Compute) {
                if (isFocussed)
                    formattedValue = intermediateText;
                else {
                    //when the value available format the value
                    if (intermediateValue != null) {
                        if (getParsingMode() == Parsers.Double) {
                            double parseDouble = Double.parseDouble(String.valueOf(intermediateValue));
                            // Compute mode: 0.125 with 2 fraction digits shows as 12.5%.
                            formattedValue = numFormat.format(parseDouble * 100) + "%";
                        } else {
                            parseDecimal = new BigDecimal(String.valueOf(intermediateValue));
                            // BigDecimal multiplication keeps the exact decimal digits before
                            // formatting.
                            formattedValue = numFormat.format(parseDecimal.multiply(new BigDecimal(100))) + "%";
                        }
                    }
                    //when the null it is converted to empty
                    else {
                        formattedValue = "";
                        intermediateText = "";
                    }
                    //remember the formatted text to detect later changes
                    prevText = formattedValue;
                }
                setTextAndValue(formattedValue, intermediateValue);
            }
        } else if (getFormatString().equalsIgnoreCase("n")) {
            if (isFocussed)
                formattedValue = intermediateText;
            else {
                //while the value changed it should set value
                if (intermediateValue != null) {
                    if (getParsingMode() == Parsers.Double) {
                        double parseDouble = Double.parseDouble(String.valueOf(intermediateValue));
                        formattedValue = numFormat.format(parseDouble);
                    } else {
                        parseDecimal = new BigDecimal(String.valueOf(intermediateValue));
                        formattedValue = numFormat.format(parseDecimal);
                    }
                }
                //text changed when the null
                else {
                    formattedValue = "";
                    intermediateText = "";
                }
                //remember the formatted text to detect later changes
                prevText = formattedValue;
            }
            //assign the formatted text and the value
            setTextAndValue(formattedValue, intermediateValue);
        } else {
            if (isFocussed)
                formattedValue = intermediateText;
            else {
                //while the value changed it should set value
                if (intermediateValue != null) {
                    if (getParsingMode() == Parsers.Double) {
                        double parseDouble = Double.parseDouble(String.valueOf(intermediateValue));
                        formattedValue = numFormat.format(parseDouble) + " " + getFormatString();

                    } else {
                        parseDecimal = new BigDecimal(String.valueOf(intermediateValue));
                        formattedValue = numFormat.format(parseDecimal) + " " + getFormatString();
                    }
                }
                //text changed when the null
                else {
                    formattedValue = "";
                    intermediateText = "";
                }
                //remember the formatted text to detect later changes
                prevText = formattedValue;
            }
            //assign the formatted text and the value
            setTextAndValue(formattedValue, intermediateValue);
        }

        // Cleared after each pass so the next identical text is not mistaken for an unchanged one.
        prevText = "";
    }

    /**
     * Sets the formatted text to the control and stores the value,
     * showing or hiding the soft keyboard as needed.
     */
    private void setTextAndValue(String _formattedValue, Object _intermediateValue) {
        window = ((Activity) getContext()).getWindow();
        mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        String _intermediateText = String.valueOf(_intermediateValue);
        //if the formatted text and last text and value text is same no need to implement change text
        if (!((_intermediateText.isEmpty()) || (_intermediateText.equals(String.valueOf(prevText)) && isFocussed))) {
            if (_intermediateValue != null) {
                // Gives a leading separator or sign a zero: ".5" becomes "0.5" and "-.5" becomes
                // "-0.5"; replace changes every match, not only the first character.
                if (_intermediateText.charAt(0) == '.')
                    _intermediateText = _intermediateText.replace(".", "0.");
                else if (_intermediateText.charAt(0) == '-')
                    _intermediateText = _intermediateText.replace("-", "-0");
                else if (_intermediateText.charAt(0) == '+') {
                    // A leading plus becomes 0, so "+5" is stored as "05".
                    _intermediateText = _intermediateText.replace("+", "0");
                }
            }
            prevText = _formattedValue;
            //formatted value should be set to control
            setText(_formattedValue);
            //keep the keyboard shown while focused, otherwise hide it
            if (isFocused()) {
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                    mgr.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                // Hide the keyboard only for user driven or clearing updates, and not during next
                // or previous navigation, which moves focus to another field.
                if ((!isValueChanging || _formattedValue.isEmpty()) && !isNavigationClicked) {
                    if (window != null) {
                        // Only the state part of the mode becomes hidden; the adjust setting stays.
                        window.setSoftInputMode((window.getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        mgr.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }
            }
            //store the normalized text as value, or null when there is no value
            if (_intermediateValue != null) {
                // prevValue is updated before setValue so onValueChanged sees the value as
                // unchanged and does not reformat again.
                prevValue = _intermediateText;
                setValue(_intermediateText);
            } else {
                prevValue = _intermediateValue;
                setValue(_intermediateValue);
            }
        } else if (_intermediateText.isEmpty() && isFocussed) {
            if (isFocused()) {
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                    mgr.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } else {
            if (isFocused()) {
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                    mgr.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //layout has happened; text changes are handled from now on
        isLayoutUpdated = true;
        // Marks the first layout after loading so the next text edit moves the cursor to the end.
        if (isLoaded)
            LoadOnFocus = true;
    }

    @Override
    protected void onFocusChanged(boolean Focussed, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(Focussed, direction, previouslyFocusedRect);

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(getCultureInfo());
        numberFormat.setMaximumFractionDigits(getMaximumNumberDecimalDigits());
        currency = numberFormat.getCurrency().getSymbol();

        if (!String.valueOf(getValue()).equals(""))
            cleanString = String.valueOf(getValue());

        // On focus the raw number replaces the formatted text; a zero fraction drops the decimals,
        // so 12.0 edits as "12".
        if (Focussed) {
            isFocussed = true;
            focusOnClick = true;
            if (getValue() != null) {
                //parse the value to split off its whole part
                float temp = Float.parseFloat(String.valueOf(getValue()));
                //get the int value from the parsed value
                Integer wholeValue = (int) temp;
                //subtract the int value from the value to get a fraction value
                if (getParsingMode() == Parsers.Double) {
                    double parseDouble = Double.parseDouble(String.valueOf(getValue()));
                    fractionValue = parseDouble - wholeValue;
                } else {
                    parseDecimal = new BigDecimal(String.valueOf(getValue()));
                    fractionValue = parseDecimal.subtract(new BigDecimal(wholeValue));
                }
                //Get the fraction value to check the result
                if (Float.parseFloat(String.valueOf(fractionValue)) != 0)
                    cleanString = String.valueOf(getValue());
                else
                    cleanString = String.valueOf(wholeValue);

                if (!intermediateText.isEmpty() && !cleanString.isEmpty())
                    GetTextChange(cleanString);
            } else {
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                    mgr.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
        //while the value entered has been empty again need not to show any else set value as null while focus lost
        else {
            isFocussed = false;
            focusOnClick = true;
            if (!intermediateText.isEmpty()) {
                if (getFormatString().equalsIgnoreCase("c")) {
                    if (!cleanString.isEmpty())
                        setText(getParsedString(cleanString));
                } else if (getFormatString().equalsIgnoreCase("p")) {
                    // Compute mode shows the stored value, not the multiplied one, before the
                    // formatted text is built.
                    if (getPercentDisplayMode() == PercentDisplayMode.Compute) {
                        if (getValue() != null) {
                            if (getParsingMode() == Parsers.Double) {
                                if (!cleanString.isEmpty())
                                    setText(String.valueOf(Double.parseDouble(cleanString)));
                            } else {
                                if (!cleanString.isEmpty()) {
                                    parseDecimal = new BigDecimal(cleanString);
                                    setText(String.valueOf(parseDecimal));
                                }
                            }
                        } else
                            GetTextChange(null);
                    } else {
                        if (!cleanString.isEmpty())
                            setText(getParsedString(cleanString));
                    }
                } else if (getFormatString().equalsIgnoreCase("n")) {
                    if (!cleanString.isEmpty())
                        setText(getParsedString(cleanString));
                } else {
                    if (!cleanString.isEmpty())
                        setText(getParsedString(cleanString));
                }
                prevText = formattedValue;
            } else {
                setText("");
                setValue(null);
            }
            // A next or previous navigation ends with this focus loss.
            isNavigationClicked = false;
        }
    }

    /**
     * Returns the number as Double or BigDecimal text, or "" when there is no value or no text.
     */
    private String getParsedString(String cleanString) {
        if (getValue() != null && cleanString != null && !cleanString.isEmpty()) {
            if (getParsingMode() == Parsers.Double) {
                double parseDouble = Double.parseDouble(cleanString);
                return String.valueOf(parseDouble);
            } else {
                parseDecimal = new BigDecimal(cleanString);
                return String.valueOf(parseDecimal);
            }
        }
        return "";
    }

    boolean focusOnClick = true;
    boolean isNavigationClicked;

    /**
     * Returns false so the default editor action, such as moving focus on next, still runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        //For device next focus button clicked to make a focus on next edit text to change the edit text value and format
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            isNavigationClicked = true;
            focusOnClick = true;
        }
        //identify navigation to the previous field
        if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            isNavigationClicked = true;
            focusOnClick = true;
        }
        //on done, clear the focus and hide the virtual keyboard
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //Get the current window
            Window window = ((Activity) getContext()).getWindow();
            //input method manager to hide the keyboard
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            isNavigationClicked = false;
            clearFocus();
            if (window != null) {
                // Same hidden state as in setTextAndValue, set before hiding the keyboard once focus
                // is cleared.
                window.setSoftInputMode((window.getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                mgr.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        return false;
    }

    public void setValueChangedListener(ValueChangedListener val) {
        this.ValueChangedListener = val;
    }

    /**
     * Fires only when a listener is registered; the sender passed is this control.
     */
    private void ValuesChanged(final Object obj, final Object val) {
        if (this.ValueChangedListener != null) {
            ValueChangedListener.ValueChanged(obj, val);
        }
    }
}
