package com.sap.sdb.tools.ui.dbm.widgets;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Input widget for a date in day.month.year order. The control is
 * composed of several Text widgets for editing.
 */
public class DateInput extends Composite {

    /** Key for the format data value. */
    private static final String KEY_FORMAT = "FORMAT";

    /** Key for the minimum value data value. */
    private static final String KEY_MIN_VALUE = "MIN_VALUE";

    /** Key for the maximum value data value. */
    private static final String KEY_MAX_VALUE = "MAX_VALUE";

    /** Key for the if lover value data value. */
    private static final String KEY_IF_LOVER_VALUE = "IF_LOWER_VALUE";

    /** Key for the the add value data value. */
    private static final String KEY_THEN_ADD_VALUE = "THE_ADD_VALUE";

    /** Text widget for the day. */
    private Text textDay;

    /** Text widget for the month. */
    private Text textMonth;

    /** Text widget for the year. */
    private Text textYear;

    /**
     * Creates the date input widget.
     *
     * @param parent
     *          the parent composite
     * @param style
     *          the style of the composite
     */
    public DateInput(Composite parent, int style) {
        super(parent, style);
        createContent();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        textDay.setEnabled(enabled);
        textMonth.setEnabled(enabled);
        textYear.setEnabled(enabled);
        // The child fields are enabled and disabled explicitly, alongside the composite itself.
        super.setEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Control#setFocus()
     */
    public boolean setFocus() {
        return textDay.setFocus();
    }

    /**
     * Returns the date.
     *
     * @return
     *      the date
     */
    public Date getDate() {
        // Calendar.getInstance is the current moment, so the returned Date keeps the time of day
        // of the call.
        return getDate(Calendar.getInstance());
    }

    /**
     * Returns the date according to the given calendar.
     *
     * @param calendar
     *          the calendar
     * @return
     *          the specified date
     */
    public Date getDate(Calendar calendar) {
        // Empty fields make parseInt throw NumberFormatException. Calendar is lenient by default,
        // so day 31 with month 2 rolls over into March.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(textDay.getText()));
        // Calendar.MONTH is zero-based, so the month text "12" becomes 11.
        calendar.set(Calendar.MONTH, Integer.parseInt(textMonth.getText()) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(textYear.getText()));
        return calendar.getTime();
    }

    /**
     * Sets the date.
     *
     * @param date
     *          the date
     */
    public void setDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        setText(textDay, c.get(Calendar.DAY_OF_MONTH));
        // This converts the zero-based Calendar.MONTH back to 1 to 12 for display.
        setText(textMonth, c.get(Calendar.MONTH) + 1);
        setText(textYear, c.get(Calendar.YEAR));
    }

    /**
     * Sets the editable state of the input widget fields.
     *
     * @param editable
     *      the state
     */
    public void setEditable(boolean editable) {
        textDay.setEditable(editable);
        textMonth.setEditable(editable);
        textYear.setEditable(editable);
    }

    /**
     * Adds a modify listener.
     *
     * @param listener
     *          the listener to add
     * @see org.eclipse.swt.widgets.Text#addModifyListener(org.eclipse.swt.events.ModifyListener)
     */
    public void addModifyListener(ModifyListener listener) {
        // The listener is attached to each of the three fields, so it fires per field. e.widget is
        // the individual Text, and the reformatting on focus loss fires it too.
        textDay.addModifyListener(listener);
        textMonth.addModifyListener(listener);
        textYear.addModifyListener(listener);
    }

    /**
     * Releases a modify listener.
     *
     * @param listener
     *          the listener to release
     * @see org.eclipse.swt.widgets.Text#removeModifyListener(org.eclipse.swt.events.ModifyListener)
     */
    public void removeModifyListener(ModifyListener listener) {
        textDay.removeModifyListener(listener);
        textMonth.removeModifyListener(listener);
        textYear.removeModifyListener(listener);
    }

    /**
     * Creates the date input widget controls.
     *
     */
    private void createContent() {
        // The parent's font is copied so that the fields, the separators and CharsToPixels all
        // measure with the same font.
        setFont(getParent().getFont());
        GridLayout layout = new GridLayout();
        layout.numColumns = 5;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 1;
        setLayout(layout);

        CharsToPixels ctp = new CharsToPixels(this);

        textDay = new Text(this, SWT.NONE);
        textDay.setFont(getFont());
        // The two-character limit together with the digits-only verify listener keeps the text
        // parseable, between 0 and 99.
        textDay.setTextLimit(2);
        textDay.setData(KEY_FORMAT, "00");
        textDay.setData(KEY_MIN_VALUE, new Integer(1));
        textDay.setData(KEY_MAX_VALUE, new Integer(31));
        textDay.setToolTipText("Day");
        GridData gd = new GridData(SWT.BEGINNING, 0, false, false);
        gd.widthHint = ctp.convertWidth(3);
        textDay.setLayoutData(gd);
        addListener(textDay);

        Label labelPoint1 = new Label(this, SWT.NONE);
        labelPoint1.setFont(getFont());
        labelPoint1.setText(".");

        textMonth = new Text(this, SWT.NONE);
        textMonth.setFont(getFont());
        textMonth.setTextLimit(2);
        textMonth.setData(KEY_FORMAT, "00");
        textMonth.setData(KEY_MIN_VALUE, new Integer(1));
        textMonth.setData(KEY_MAX_VALUE, new Integer(12));
        textMonth.setToolTipText("Month");
        gd = new GridData(SWT.BEGINNING, 0, false, false);
        gd.widthHint = ctp.convertWidth(3);
        textMonth.setLayoutData(gd);
        addListener(textMonth);

        Label labelPoint2 = new Label(this, SWT.NONE);
        labelPoint2.setFont(getFont());
        labelPoint2.setText(".");

        textYear = new Text(this, SWT.NONE);
        textYear.setFont(getFont());
        textYear.setTextLimit(4);
        textYear.setData(KEY_FORMAT, "0000");
        // The year has no clamping. A value below 1000 gets 2000 added on formatting, so "7"
        // becomes "2007", "999" becomes "2999" and "1000" stays as is.
        textYear.setData(KEY_IF_LOVER_VALUE, new Integer(1000));
        textYear.setData(KEY_THEN_ADD_VALUE, new Integer(2000));
        textYear.setToolTipText("Year");
        gd = new GridData(SWT.BEGINNING, 0, false, false);
        gd.widthHint = ctp.convertWidth(5);
        textYear.setLayoutData(gd);
        addListener(textYear);
    }

    /**
     * Adds the listeners to the date text widget fields.
     *
     * @param text
     *          the text widget to add the listeners to
     */
    private void addListener(Text text) {
        text.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                Text t = (Text) e.widget;
                t.selectAll();
            }
            public void focusLost(FocusEvent e) {
                Text t = (Text) e.widget;
                // On leaving a field its text is clamped and zero-padded, for example day "0"
                // becomes "01" and day "45" becomes "31". Empty text is left empty.
                if (t.getText().length() > 0) {
                    setText(t, Integer.parseInt(t.getText()));
                }
                if (t.getSelectionCount() > 0) {
                    t.clearSelection();
                }
            }
        });
        text.addMouseListener(new MouseAdapter() {
            // Selecting all on mouse down means a click followed by typing replaces the whole
            // field.
            public void mouseDown(MouseEvent e) {
                Text t = (Text) e.widget;
                t.selectAll();
            }
        });
        // An insertion containing any non-digit, typed or pasted, is rejected as a whole.
        // Deletions arrive with empty text and always pass.
        text.addListener(SWT.Verify, new Listener() {
            public void handleEvent(Event e) {
                String string = e.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
            }
        });
    }

    /**
     * Sets the value and format the text according to the text fields values.
     *
     * @param text
     *          the text to set the value for
     * @param value
     *          the value to set
     */
    private void setText(Text text, int value) {
        Integer minValue = (Integer)text.getData(KEY_MIN_VALUE);
        Integer maxValue = (Integer)text.getData(KEY_MAX_VALUE);
        // Clamping happens before the year offset. The day and month fields have limits but no
        // offset, and the year has only the offset.
        if (minValue != null && value < minValue.intValue())
            value = minValue.intValue();
        if (maxValue != null && value > maxValue.intValue())
            value = maxValue.intValue();
        Integer ifLowerValue = (Integer) text.getData(KEY_IF_LOVER_VALUE);
        Integer thenAddValue = (Integer) text.getData(KEY_THEN_ADD_VALUE);
        if (ifLowerValue != null && thenAddValue != null
                && value < ifLowerValue.intValue()) {
            value += thenAddValue.intValue();
        }
        // The data format is used as a number pattern, so "00" pads 5 to "05" and "0000" pads 12
        // to "0012".
        text.setText(MessageFormat.format("{0,number," + text.getData(KEY_FORMAT)
                + "}", new Object[] {new Integer(value)}));
    }
}
