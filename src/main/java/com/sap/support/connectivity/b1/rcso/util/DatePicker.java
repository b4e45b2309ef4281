/*
 * Provides a modal, borderless date-and-time chooser, opened for the DatePickerEditor passed in.
 * The constructor parses the editor's current value and keeps a copy of every date and time field
 * for Cancel. It then builds a time panel of three spinners, a 7×7 grid of weekday headers and day
 * buttons, and a footer with month navigation, OK and Cancel, and shows the dialog. Because the
 * dialog is modal, the constructor returns only after OK or Cancel disposes it. The caller then
 * reads getPickedDate, which combines the selected day, the navigated month and year, and the
 * spinner values.
 */
package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class DatePicker extends JDialog {

    private static final Logger LOGGER         = Logger.getLogger("global");

    /**
     * Zero-based Calendar month. Next and Previous move it past 0 to 11 without touching year, and
     * Calendar leniency later turns month 12 of a year into January of the next.
     */
    private int                 month;
    private int                 year;
    /**
     * hours, minutes and seconds mirror the spinners. The old fields hold what the constructor
     * parsed, so Cancel can restore them. currentday is the day highlighted when a month is drawn.
     */
    private int                 hours,
                                minutes,
                                seconds,
                                oldhours,
                                oldminutes,
                                oldseconds,
                                currentday,
                                oldday,
                                oldmonth,
                                oldyear;
    /**
     * The selected day of month as text, taken from a day button's label; when it is empty,
     * getPickedDate returns an empty string.
     */
    private String              day            = "";
    /**
     * Indexes 0 to 6 are the weekday headers; 7 to 48 are six weeks of day cells, filled row by
     * row.
     */
    private CalendarButton[]    button         = new CalendarButton[49];
    private JLabel              monthLabel;
    private TimePanel           tp;
    /**
     * Index in button of the highlighted day, so a click can restore that button's shade before
     * highlighting the new one.
     */
    private int                 selectedButton;

    /**
     * Day button that remembers its weekday or weekend background, so deselecting it restores the
     * right shade.
     */
    private class CalendarButton extends JButton {

        private Color             oldbackground;

        public void setDefaultBackground(Color bg) {
            this.oldbackground = bg;
            setBackground(bg);
        }

        public void setOldbackground() {
            setBackground(oldbackground);
        }

        public void setSelectedBackground() {
            setBackground(new Color(70, 190, 255));
        }
    }

    @SuppressWarnings("serial")
    private class TimePanel extends JPanel {

        HoursPanel   hp;
        MinutesPanel mp;
        SecondsPanel sp;

        /**
         * Passes its arguments straight to SpinnerNumberModel and overrides nothing, so the hours
         * spinner stops at 0 and 23 like the others.
         */
        class SpinnerCircularNumberModel extends SpinnerNumberModel {

            public SpinnerCircularNumberModel(int value, int min, int max, int step) {
                super(value, min, max, step);
            }

        }

        private class Header extends JLabel {

            public Header(String text) {
                super(text);
                setBackground(Color.WHITE);
            }
        }

        public class HoursPanel extends JPanel {

            JSpinner h;

            public class Hours extends JSpinner {

                public Hours(int d) {
                    setModel(new SpinnerCircularNumberModel(d, 0, 23, 1));
                    setBackground(Color.WHITE);
                }

                /**
                 * Minimum and maximum sizes are pinned to the preferred size, so a layout cannot
                 * stretch or squeeze the spinner.
                 */
                @Override
                public final Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                @Override
                public final Dimension getMinimumSize() {
                    return getPreferredSize();
                }

                @Override
                public final Dimension getPreferredSize() {
                    return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
                }
            }

            public HoursPanel(int d) {
                setBackground(Color.WHITE);
                setAlignmentX(0.0f);
                add(new Header(Context.GUIi18n.getString("Hours")));
                add(h = new Hours(d));
            }

            /**
             * The model is built from ints, so its value is an Integer and the cast holds.
             */
            public int getHours() {
                return (Integer) h.getValue();
            }
        }

        @SuppressWarnings("serial")
        private class MinutesPanel extends JPanel {

            @SuppressWarnings({
                    "serial",
                    "squid:S2190"
            })
            private class Minutes extends JSpinner {

                public Minutes(int h) {
                    setModel(new SpinnerNumberModel(h, 0, 59, 1));
                    setBackground(Color.WHITE);
                }

                @Override
                public final Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                @Override
                public final Dimension getMinimumSize() {
                    return getPreferredSize();
                }

                @Override
                public final Dimension getPreferredSize() {
                    return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
                }
            }

            private JSpinner min;

            public MinutesPanel(int h) {
                setAlignmentX(0.0f);
                add(new Header("Min."));
                add(min = new Minutes(h));
                setBackground(Color.WHITE);
            }

            public int getMinutes() {
                return (Integer) min.getValue();
            }
        }

        public class SecondsPanel extends JPanel {

            private JSpinner sec;

            public class Seconds extends JSpinner {

                public Seconds(int m) {
                    setModel(new SpinnerNumberModel(m, 0, 59, 1));
                    setBackground(Color.WHITE);
                }

                @Override
                public final Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                @Override
                public final Dimension getMinimumSize() {
                    return getPreferredSize();
                }

                @Override
                public final Dimension getPreferredSize() {
                    return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
                }
            }

            public SecondsPanel(int m) {
                setAlignmentX(0.0f);
                add(new Header("Sec."));
                add(sec = new Seconds(m));
                setBackground(Color.WHITE);
            }

            public int getSeconds() {
                return (Integer) sec.getValue();
            }
        }

        /**
         * Reads the dialog's hours, minutes and seconds at construction, so those fields must
         * already be set when PickerPanel is created.
         */
        public TimePanel() {
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createTitledBorder(""));

            add(hp = new HoursPanel(hours));
            add(mp = new MinutesPanel(minutes));
            add(sp = new SecondsPanel(seconds));
        }

        public int getHours() {
            return hp.getHours();
        }

        public int getMinutes() {
            return mp.getMinutes();
        }

        public int getSeconds() {
            return sp.getSeconds();
        }
    }

    @SuppressWarnings("serial")
    private class PickerPanel extends JPanel {

        @SuppressWarnings("serial")
        private class ButtonGrid extends JPanel {

            public ButtonGrid() {
                String[] header = new String[] {
                        "Su",
                        "Mo",
                        "Tu",
                        "We",
                        "Th",
                        "Fr",
                        "Sa"
                };
                // Row one holds the weekday headers and rows two to seven the day cells.
                setLayout(new GridLayout(7, 7));
                setPreferredSize(new Dimension(300, 120));

                for (int x = 0; x < button.length; x++) {
                    button[x] = new CalendarButton();
                    button[x].setMargin(new Insets(0, 0, 0, 0));
                    button[x].setFocusPainted(false);
                    // Day cells stay blank and disabled until displayDate fills in the shown
                    // month.
                    button[x].setEnabled(false);

                    if (x > 6) {
                        button[x].setBackground(Color.white);
                    }

                    // Headers are enabled so that they paint with normal text; they get no action
                    // listener.
                    if (x < 7) {
                        button[x].setText(header[x]);
                        button[x].setForeground(Color.BLACK);
                        button[x].setEnabled(true);
                        button[x].setFocusPainted(false);
                    }
                    add(button[x]);
                } // end for
            }
        }

        @SuppressWarnings("serial")
        private class Footer extends JPanel {

            private class Cancel extends B1Button {

                public Cancel() {
                    super(Context.GUIi18n.getString("Cancel"));
                    addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // Restores every date and time field from the constructor's parsed
                            // values, so a later getPickedDate returns the value the dialog opened
                            // with.
                            day = new Integer(oldday).toString();
                            currentday = oldday;
                            year = oldyear;
                            month = oldmonth;

                            hours = oldhours;
                            minutes = oldminutes;
                            seconds = oldseconds;
                            // The spinners, which getPickedDate reads, go back too.
                            tp.hp.h.setValue(oldhours);
                            tp.mp.min.setValue(oldminutes);
                            tp.sp.sec.setValue(oldseconds);

                            dispose();
                        }
                    });
                }
            }

            private class MonthLabel extends JLabel {

                public MonthLabel() {
                    super("", SwingConstants.CENTER);
                }

                @Override
                public final Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                @Override
                public final Dimension getMinimumSize() {
                    return getPreferredSize();
                }

                /**
                 * A fixed width of 120 keeps the navigation buttons from shifting as month names
                 * change length.
                 */
                @Override
                public final Dimension getPreferredSize() {
                    return new Dimension(120, super.getPreferredSize().height);
                }
            }

            @SuppressWarnings("serial")
            private class Navigator extends JPanel {

                private class Next extends B1Button {

                    public Next() {
                        super(">");
                        addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent ae) {
                                // Only month changes. Calendar leniency carries it into the next
                                // year, so month 11 plus one is shown as January of the following
                                // year.
                                month++;
                                displayDate();
                            }
                        });
                    }
                }

                @SuppressWarnings("serial")
                private class Previous extends B1Button {

                    public Previous() {
                        super("<");
                        addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent ae) {
                                // Leniency works backwards too: month 0 minus one is shown as
                                // December of the previous year.
                                month--;
                                displayDate();
                            }
                        });
                    }
                }

                public Navigator() {
                    setBackground(Color.WHITE);
                    setLayout(new FlowLayout());
                    add(new Previous());
                    add(monthLabel = new MonthLabel());
                    add(new Next());
                }
            }

            @SuppressWarnings("serial")
            public Footer() {
                setBackground(Color.WHITE);
                setLayout(new FlowLayout());
                add(new Navigator());
                B1Button b = new B1Button(Context.GUIi18n.getString("OK"));
                b.setMnemonic('O');
                b.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // OK only closes the dialog; the chosen day and the spinner values stay in
                        // place for getPickedDate.
                        dispose();
                    }
                });
                add(b);
                add(new Cancel());
            }
        }

        public PickerPanel() {
            setBackground(Color.WHITE);
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            setBorder(BorderFactory.createTitledBorder(""));

            // Children stack top to bottom in the order they are added: time panel, day grid,
            // footer.
            add(tp = new TimePanel(), BorderLayout.NORTH);
            add(new ButtonGrid(), BorderLayout.CENTER);
            add(new Footer(), BorderLayout.SOUTH);

        }
    }

    public DatePicker(Object tableObject) throws ParseException {
        // tableObject must be a DatePickerEditor that is also a Component. Its currentValue must
        // be in dd-MM-yyyy HH:mm:ss form, or the ParseException propagates to the caller.
        DatePickerEditor e = (DatePickerEditor) tableObject;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(e.currentValue.toString()));
        oldyear = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so a value with month 03 gives oldmonth 2.
        oldmonth = cal.get(Calendar.MONTH);
        oldday = cal.get(Calendar.DATE);
        currentday = oldday;
        year = oldyear;
        month = oldmonth;
        day = new Integer(currentday).toString();

        // The time spinners start at the time in the edited value.
        SimpleDateFormat sdfh = new SimpleDateFormat("HH");
        // HH is the 24-hour field, so a time of 14:30:05 yields hours 14, minutes 30 and seconds
        // 5.
        hours = Integer.parseInt(sdfh.format(cal.getTime()));

        SimpleDateFormat sdfm = new SimpleDateFormat("mm");
        minutes = Integer.parseInt(sdfm.format(cal.getTime()));

        SimpleDateFormat sdfs = new SimpleDateFormat("ss");
        seconds = Integer.parseInt(sdfs.format(cal.getTime()));

        oldhours = hours;
        oldminutes = minutes;
        oldseconds = seconds;

        setModal(true);
        setUndecorated(true);
        // Built only after the time fields are set, because TimePanel reads them at construction.
        getContentPane().add(new PickerPanel());
        pack();
        setLocationRelativeTo((Component) tableObject);
        // displayDate needs monthLabel and the buttons, which exist only once PickerPanel has been
        // built.
        displayDate();
        // Blocks here until OK or Cancel disposes the modal dialog.
        setVisible(true);
    }

    private void displayDate() {
        // Clears the day cells left over from the month shown before.
        for (int x = 7; x < button.length; x++) {
            button[x].setText("");
            button[x].setEnabled(false);
            button[x].setBackground(Color.WHITE);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        Calendar cal = Calendar.getInstance();
        // Leniency normalises a month outside 0 to 11 here, so cal holds the real month and year
        // used for the label.
        cal.set(year, month, 1);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day 1 lands in row two under
        // its weekday. A month starting on Wednesday gives 4 and x = 10, the fourth column. The
        // latest start, Saturday with 31 days, ends at index 43, within the 49 buttons.
        int x = 6 + dayOfWeek;
        for (int iday = 1; iday <= daysInMonth; iday++) {
            // Copied into a final local so the listener keeps this cell's index after x moves on.
            final int selection = x;
            button[x].setText("" + iday);
            button[x].setEnabled(true);
            // Columns 0 and 6 are Sunday and Saturday, which are shaded grey.
            if (x % 7 == 0 || x % 7 == 6) {
                button[x].setDefaultBackground(new Color(240, 240, 240));
            } else {
                button[x].setDefaultBackground(Color.WHITE);
            }
            // Highlights currentday only while the shown month equals the system clock's current
            // month; the year is not compared.
            if (iday == currentday && month == Calendar.getInstance().get(Calendar.MONTH)) {
                button[x].setSelectedBackground();
                selectedButton = x;
            }

            button[x].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // With no action command set, a button's command is its text, here the day
                    // number.
                    day = button[selection].getActionCommand();
                    // Puts the previously highlighted button back to its weekday or weekend shade
                    // before moving the highlight.
                    button[selectedButton].setOldbackground();
                    selectedButton = selection;
                    button[selection].setSelectedBackground();
                }
            });

            x++;
        }

        // The label shows the full month name and year of the normalised calendar, not the raw
        // month and year fields.
        monthLabel.setText(sdf.format(cal.getTime()));
        setTitle("Date Picker");
    }

    public String getPickedDate() {
        // Returns an empty string when no day is set.
        if (day.equals("")) {
            return day;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();

        // Copies the spinner values into the fields, so the result matches what the dialog shows.
        hours = tp.getHours();
        minutes = tp.getMinutes();
        seconds = tp.getSeconds();

        // Calendar leniency normalises an out-of-range month here as well. A day past the month's
        // end, such as the 31st kept after moving to a shorter month, becomes its last day.
        cal.set(year, month, 1, hours, minutes, seconds);
        cal.set(Calendar.DATE, Math.min(Integer.parseInt(day), cal.getActualMaximum(Calendar.DATE)));
        LOGGER.log(Level.INFO, sdf.format(cal.getTime()));

        return sdf.format(cal.getTime());
    }
}
