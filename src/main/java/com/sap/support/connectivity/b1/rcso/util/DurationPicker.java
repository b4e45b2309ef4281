/*
 * Provides a modal, borderless chooser for a duration in days, hours and minutes, opened for a
 * DurationEditor. The constructor parses the editor's current text into three numbers and builds
 * one spinner panel per unit plus an OK button. The inner panel constructors store their spinners
 * in the dialog's fields. After OK commits the spinners and disposes the dialog, the modal
 * constructor returns. The caller then reads getDuration, which writes the same labelled form that
 * getPickerPanel parses.
 */
package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DurationPicker extends JDialog {

    /**
     * Set by DayPanel, HourPanel and MinutePanel, and still null when the constructor received
     * something other than a DurationEditor.
     */
    private JSpinner days;
    private JSpinner hours;
    private JSpinner minutes;

    @SuppressWarnings("serial")
    private class PickerPanel extends B1Panel {

        @SuppressWarnings("serial")
        private class Header extends B1Label {

            public Header(String text) {
                super(text);
                setBackground(Color.WHITE);
            }
        }

        public class DayPanel extends B1Panel {

            public class Days extends JSpinner {

                public Days(int d) {
                    // Days range from 0 to 20. An initial value outside this range makes the
                    // SpinnerNumberModel constructor throw IllegalArgumentException, so a stored
                    // duration of 25 days cannot be opened.
                    setModel(new SpinnerNumberModel(d, 0, 20, 1));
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

            public DayPanel(int d) {
                setBackground(Color.WHITE);
                setAlignmentX(0.0f);
                add(new Header(Context.GUIi18n.getString("Days")));
                days = new Days(d);
                add(days);
                // The listener does nothing; the values are read only when getDuration is called.
                days.addChangeListener(new ScrollChangeListener());
            }
        }

        @SuppressWarnings("serial")
        private class HourPanel extends B1Panel {

            @SuppressWarnings({
                    "serial",
                    "squid:S2190"
            })
            private class Hours extends JSpinner {

                public Hours(int h) {
                    // Hours range from 0 to 23, and a parsed value outside that range throws when
                    // the model is built.
                    setModel(new SpinnerNumberModel(h, 0, 23, 1));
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

            public HourPanel(int h) {
                setAlignmentX(0.0f);
                add(new Header(Context.GUIi18n.getString("Hours")));
                hours = new Hours(h);
                add(hours);
                hours.addChangeListener(new ScrollChangeListener());

                setBackground(Color.WHITE);
            }
        }

        public class MinutePanel extends B1Panel {

            @SuppressWarnings({
                    "serial",
                    "squid:S2190"})
            public class Minutes extends JSpinner {

                public Minutes(int m) {
                    // Minutes range from 0 to 59, and a parsed value outside that range throws
                    // when the model is built.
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

            public MinutePanel(int m) {
                setAlignmentX(0.0f);
                add(new Header(Context.GUIi18n.getString("Minutes")));
                minutes = new Minutes(m);
                add(minutes);
                minutes.addChangeListener(new ScrollChangeListener());
                setBackground(Color.WHITE);
            }
        }

        @SuppressWarnings("serial")
        public PickerPanel(int d, int h, int m) {
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createTitledBorder(""));
            B1Button b = new B1Button(Context.GUIi18n.getString("OK"));
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // commitEdit moves text typed into a spinner's field into its model, so a
                        // value typed but not yet confirmed is kept.
                        days.commitEdit();
                        hours.commitEdit();
                        minutes.commitEdit();
                    } catch (ParseException e) {
                        // On unparsable text the remaining commits are skipped, and those spinners
                        // keep their last valid values.
                        dispose();
                    }
                    dispose();
                }
            });
            add(new DayPanel(d));
            add(new HourPanel(h));
            add(new MinutePanel(m));
            add(b);

        }
    }

    /**
     * Parses the format written by getDuration. Each number starts after its localized label and
     * ": ". For example, "Days: 2 Hours: 5 Minutes: 30" gives 2, 5 and 30. A missing label or
     * non-numeric text throws a runtime exception.
     */
    private PickerPanel getPickerPanel(DurationEditor de) {
        int sd, sh, sm;
        String duration = de.currentValue.toString();
        String daysLabel = Context.GUIi18n.getString("Days") + ": ";
        String hoursLabel = Context.GUIi18n.getString("Hours") + ": ";
        String minutesLabel = Context.GUIi18n.getString("Minutes") + ": ";
        // Each number is the trimmed text between its label and the next label, so "2 " gives 2.
        // The labels must therefore appear in the order Days, Hours, Minutes.
        sd = Integer.parseInt(duration
                .substring(duration.indexOf(daysLabel) + daysLabel.length(), duration.indexOf(hoursLabel))
                .trim());
        sh = Integer.parseInt(duration
                .substring(duration.indexOf(hoursLabel) + hoursLabel.length(), duration.indexOf(minutesLabel))
                .trim());
        sm = Integer.parseInt(
                duration.substring(duration.indexOf(minutesLabel) + minutesLabel.length()).trim());

        return new PickerPanel(sd, sh, sm);
    }

    public DurationPicker(Object tableObject) {
        // Anything other than a DurationEditor leaves the dialog unbuilt and hidden, with the
        // spinner fields null. Call getDuration only after constructing the dialog with a
        // DurationEditor.
        if (tableObject instanceof DurationEditor) {
            DurationEditor e = (DurationEditor) tableObject;
            setModal(true);
            setUndecorated(true);
            setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
            getContentPane().add(getPickerPanel(e));
            pack();
            setLocationRelativeTo((Component) tableObject);
            // Blocks here until OK disposes the modal dialog.
            setVisible(true);
        }
    }

    public String getDuration() {
        // With labels Days, Hours and Minutes, values 1, 2 and 45 give "Days: 1 Hours: 2 Minutes:
        // 45", which getPickerPanel reads back unchanged.
        String duration = Context.GUIi18n.getString("Days") + ": " + days.getValue().toString() + " "
                + Context.GUIi18n.getString("Hours") + ": " + hours.getValue().toString() + " "
                + Context.GUIi18n.getString("Minutes") + ": " + minutes.getValue().toString();
        return duration;
    }

    /**
     * Registered on all three spinners, but its handler is empty, so a change has no effect until
     * the values are read.
     */
    public final class ScrollChangeListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
        }
    }

}
