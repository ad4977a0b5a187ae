/*
 * A compact hour:minute:second editor made of three two-character text fields separated by colon
 * labels. Each field keeps its own display pattern and allowed range as widget data. The shared
 * listeners and the private setText read that data, so one piece of code serves all three fields.
 * Only digits can be typed, and a focus or click selects the whole field. Leaving a field pads it
 * to two digits and clamps it into range. getTime parses the three fields into a Calendar, and
 * setTime fills them from a Date.
 */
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

public class TimeInput extends Composite
{
    /**
     * Widget data key for the MessageFormat number pattern of a field; setText splices it into the
     * format string.
     */
    private static final String KEY_FORMAT = "FORMAT";

    /**
     * Widget data keys for the inclusive lower and upper bounds that setText clamps a field value
     * into.
     */
    private static final String KEY_MIN_VALUE = "MIN_VALUE";

    private static final String KEY_MAX_VALUE = "MAX_VALUE";

    /**
     * The three digit fields are created in the constructor through createContent, and every
     * public method below forwards to all three.
     */
    private Text textHour;

    private Text textMinute;

    private Text textSecond;

    public TimeInput(Composite parent, int style)
    {
        super(parent, style);

        createContent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // Each child is switched as well as the composite, so the change reaches the fields
        // directly.
        textHour.setEnabled(enabled);
        textMinute.setEnabled(enabled);
        textSecond.setEnabled(enabled);

        super.setEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setFocus()
     */
    @Override
    public boolean setFocus()
    {
        // Focus goes to the hour field, where the focus listener then selects its whole text.
        return textHour.setFocus();
    }

    /**
     * Get the time of the inputs.
     * 
     * @return the time of the inputs, which is today date with time setting inside.
     */
    public Date getTime()
    {
        // A fresh calendar for the current moment is used, so the date part is today in the
        // default time zone.
        return getTime(Calendar.getInstance());
    }

    /**
     * Get the time of the inputs.
     * 
     * @param calendar
     *            the calendar the time is set into.
     * @return the time of the inputs, which is the calendar's date with time setting inside.
     */
    public Date getTime(Calendar calendar)
    {
        // Writes into the caller's calendar, changing it. Fields other than hour, minute and
        // second, such as milliseconds, keep the calendar's values. An empty or non-numeric field
        // makes Integer.parseInt throw NumberFormatException.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(textHour.getText()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(textMinute.getText()));
        calendar.set(Calendar.SECOND, Integer.parseInt(textSecond.getText()));
        return calendar.getTime();
    }

    /**
     * Set the time of the inputs.
     * 
     * @param date
     *            the date value.
     */
    public void setTime(Date date)
    {
        // Splits the date with a default-time-zone calendar and sends each part through setText,
        // which pads it; for 9:05:07 the fields read 09, 05 and 07.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        setText(textHour, c.get(Calendar.HOUR_OF_DAY));
        setText(textMinute, c.get(Calendar.MINUTE));
        setText(textSecond, c.get(Calendar.SECOND));
    }

    /**
     * Set the editable of the inputs.
     * 
     * @param editable
     */
    public void setEditable(boolean editable)
    {
        textHour.setEditable(editable);
        textMinute.setEditable(editable);
        textSecond.setEditable(editable);
    }

    /**
     * Add modify listener for the inputs.
     * 
     * @param listener
     *            the modify listener.
     */
    public void addModifyListener(ModifyListener listener)
    {
        // The same listener goes on all three fields, so it fires once per changed field; it is
        // not registered on the composite itself.
        textHour.addModifyListener(listener);
        textMinute.addModifyListener(listener);
        textSecond.addModifyListener(listener);
    }

    /**
     * Remove the modify listener for the inputs.
     * 
     * @param listener
     *            the modify listener.
     */
    public void removeModifyListener(ModifyListener listener)
    {
        textHour.removeModifyListener(listener);
        textMinute.removeModifyListener(listener);
        textSecond.removeModifyListener(listener);
    }

    /*
     * Create contents
     */
    private void createContent()
    {
        // Takes the parent's font, which each child below then copies through getFont().
        setFont(getParent().getFont());

        // Main layout
        GridLayout layout = new GridLayout();
        // Five columns hold hour, colon, minute, colon and second in one row; zero margins and one
        // pixel of spacing keep the row tight.
        layout.numColumns = 5;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 1;
        setLayout(layout);

        // Helper
        CharsToPixels ctp = new CharsToPixels(this);

        // Hour
        textHour = new Text(this, SWT.NONE);
        textHour.setFont(getFont());
        // At most two characters, so together with the digits-only verify listener the typed text
        // runs from 0 to 99 before focusLost clamps it.
        textHour.setTextLimit(2);
        textHour.setData(KEY_FORMAT, "00");
        textHour.setData(KEY_MIN_VALUE, new Integer(0));
        textHour.setData(KEY_MAX_VALUE, new Integer(23));
        textHour.setToolTipText("Hour");
        GridData gd = new GridData(GridData.BEGINNING, SWT.NONE, false, false);
        gd.widthHint = ctp.convertWidth(3);
        textHour.setLayoutData(gd);
        addListener(textHour);

        // Point1
        Label labelPoint1 = new Label(this, SWT.NONE);
        labelPoint1.setFont(getFont());
        labelPoint1.setText(":");

        // Minute
        textMinute = new Text(this, SWT.NONE);
        textMinute.setFont(getFont());
        textMinute.setTextLimit(2);
        textMinute.setData(KEY_FORMAT, "00");
        textMinute.setData(KEY_MIN_VALUE, new Integer(0));
        textMinute.setData(KEY_MAX_VALUE, new Integer(59));
        textMinute.setToolTipText("Minute");
        gd = new GridData(GridData.BEGINNING, SWT.NONE, false, false);
        gd.widthHint = ctp.convertWidth(3);
        textMinute.setLayoutData(gd);
        addListener(textMinute);

        // Point2
        Label labelPoint2 = new Label(this, SWT.NONE);
        labelPoint2.setFont(getFont());
        labelPoint2.setText(":");

        // Second
        textSecond = new Text(this, SWT.NONE);
        textSecond.setFont(getFont());
        textSecond.setTextLimit(2);
        textSecond.setData(KEY_FORMAT, "00");
        textSecond.setData(KEY_MIN_VALUE, new Integer(0));
        textSecond.setData(KEY_MAX_VALUE, new Integer(59));
        textSecond.setToolTipText("Seconds");
        gd = new GridData(GridData.BEGINNING, SWT.NONE, false, false);
        gd.widthHint = ctp.convertWidth(3);
        textSecond.setLayoutData(gd);
        addListener(textSecond);
    }

    /*
     * Add listener text Listen to the focus, mouse and verify
     */
    private void addListener(Text text)
    {
        // Focus listener
        text.addFocusListener(new FocusListener()
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
             */
            @Override
            public void focusGained(FocusEvent e)
            {
                Text t = (Text) e.widget;
                // Selecting all on focus lets the first keystroke replace the old value.
                t.selectAll();
            }

            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
             */
            @Override
            public void focusLost(FocusEvent e)
            {
                // On leaving, a non-empty field is reformatted and clamped: typing 7 in minutes
                // gives 07, and 75 gives 59. An empty field is left empty.
                Text t = (Text) e.widget;
                // Format the input with the pre-defined
                if (t.getText().length() > 0)
                    setText(t, Integer.parseInt(t.getText()));
                // Clears the selection left by focusGained or mouseDown, so the field no longer
                // shows as selected.
                if (t.getSelectionCount() > 0)
                    t.clearSelection();
            }
        });

        // Mouse listener
        text.addMouseListener(new MouseAdapter()
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
             */
            @Override
            public void mouseDown(MouseEvent e)
            {
                Text t = (Text) e.widget;
                // A click into a field that already has focus raises no focus event, so mouse down
                // selects all as well.
                t.selectAll();
            }
        });

        // Verify listener
        text.addListener(SWT.Verify, new Listener()
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
             */
            @Override
            public void handleEvent(Event e)
            {
                // Rejects the whole insertion if any character is outside 0-9: pasting 12 is
                // accepted, while 1a is refused entirely. Deletions arrive with empty text, so the
                // loop does not run and they pass.
                String string = e.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);

                for (int i = 0; i < chars.length; i++)
                {
                    if (!('0' <= chars[i] && chars[i] <= '9'))
                    {
                        e.doit = false;
                        return;
                    }
                }
            }
        });
    }

    /*
     * Set the number into the text with limitation
     */
    private void setText(Text text, int value)
    {
        // Bounds come from the field's own data; a missing bound (null) skips that side of the
        // clamp.
        Integer minValue = (Integer) text.getData(KEY_MIN_VALUE);
        Integer maxValue = (Integer) text.getData(KEY_MAX_VALUE);

        if (null != minValue && value < minValue.intValue())
        {
            value = minValue.intValue();
        }

        if (null != maxValue && value > maxValue.intValue())
        {
            value = maxValue.intValue();
        }

        // The pattern 00 makes MessageFormat pad to at least two digits, so 5 becomes 05 and 23
        // stays 23.
        text.setText(MessageFormat.format("{0,number," + text.getData(KEY_FORMAT) + "}", new Object[] { new Integer(value) }));
    }
}
