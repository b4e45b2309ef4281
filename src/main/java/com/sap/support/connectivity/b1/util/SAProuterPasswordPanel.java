/*
 * Builds a one-row panel for an optional password whose enabled state follows a checkbox shown in
 * the panel's titled border. The constructor adds the field row first, which assigns sapRouterPW,
 * and only then creates the checkbox. setAllSubComponentsEnabled makes every component in the row
 * match the checkbox; it runs at construction, on each checkbox click and from setSapRouterPW.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.rciw.TableTitledBorder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class SAProuterPasswordPanel extends B1Panel {

    /**
     * Has a fixed 120-pixel width at its natural height, and because minimum and maximum equal
     * preferred, BoxLayout neither stretches nor shrinks it.
     */
    private final class FieldLabel extends B1Label {

        public FieldLabel(final String text) {
            super(text);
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
            return new Dimension(120, super.getPreferredSize().height);
        }

    }

    private final class SAProuterPasswordFieldPanel extends B1Panel {

        public SAProuterPasswordFieldPanel() {
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            setAlignmentX(LEFT_ALIGNMENT);
            setBorder(getEmptyBorder5555());
            add(new FieldLabel("Password:"));
            // Assigns the outer panel's public field while the outer constructor is still running,
            // before serviceCheckBox exists.
            add(sapRouterPW = new Password());
        }

        private final class Password extends JPasswordField {

            public Password() {
                super();
                setColumns(8);
                final PlainDocument document = (PlainDocument)getDocument();
                // limit the password to 8 characters
                document.setDocumentFilter(new DocumentFilter() {
                    @Override
                    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                            throws BadLocationException {
                        // The check counts the current content less the replaced part plus the
                        // incoming text. If the result would exceed 8 characters, the edit is
                        // dropped silently.
                        String string = fb.getDocument().getText(0, fb.getDocument().getLength()) + text;
                        // With 6 characters present, typing 3 over a 1-character selection gives 6
                        // + 3 - 1 = 8 and is kept; typing 3 with no selection gives 9 and is
                        // dropped.
                        if (string.length() - length <= 8) {
                            super.replace(fb, offset, length, text, attrs);
                        }
                    }
                });
            }

            /**
             * Because minimum and maximum equal preferred, BoxLayout keeps the field at its
             * 8-column width.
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

    }

    private JCheckBox serviceCheckBox;
    public JPasswordField sapRouterPW;

    public SAProuterPasswordPanel() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        setAlignmentX(LEFT_ALIGNMENT);
        add(new SAProuterPasswordFieldPanel());
        serviceCheckBox = new JCheckBox("SAProuter Password [Optional]", false);
        serviceCheckBox.setFocusPainted(false);
        serviceCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                SAProuterPasswordPanel.this.getComponents();
                // getComponent(0) is the field row added first in the constructor, and each click
                // re-applies the checkbox state to it.
                setAllSubComponentsEnabled(getComponent(0));
            }
        });
        TableTitledBorder componentBorder = new TableTitledBorder(serviceCheckBox, this, BorderFactory
                .createTitledBorder(""));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0), componentBorder));
        // Must come after the checkbox is created, because setAllSubComponentsEnabled reads it;
        // the box starts unchecked, so the row starts disabled.
        setAllSubComponentsEnabled(getComponent(0));
    }

    private final void setAllSubComponentsEnabled(final Component component) {
        // Each level of the recursion re-reads the checkbox and visits every child of a Container,
        // so the label and the password field follow the row.
        final boolean enabled = serviceCheckBox.isSelected();
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container)component).getComponents()) {
                setAllSubComponentsEnabled(child);
            }
        }
    }

    public final void setSapRouterPW(final String pw) {
        // A null password unchecks the box and empties the field, while any non-null value, even
        // "", checks it. setText passes through the document filter, so a value longer than 8
        // characters is refused and the field keeps its previous text.
        serviceCheckBox.setSelected(pw != null);
        sapRouterPW.setText(pw == null ? "" : pw);
        setAllSubComponentsEnabled(getComponent(0));
    }

}
