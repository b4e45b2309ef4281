/*
 * A modal dialog that shows HTML in an EditorPanel, with one right-aligned OK button at the
 * bottom. Any given text is stored in Context before the EditorPanel is built, and a null text
 * leaves Context untouched. Because the dialog is modal, the constructor does not return until OK
 * disposes it. The OK label is then kept in a static field.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.EditorPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * B1HtmlModalDialog.
 *
 */
public class B1HtmlModalDialog extends B1ModalDialog {
    /** button selection.*/
    private static String buttonSelection;

    /**
     * Constructor.
     * @param string title
     */
    public B1HtmlModalDialog(final String string) {
        this(string, null);
    }

    /**
     * Constructor.
     * @param string title
     * @param htmlText to show
     */
    public B1HtmlModalDialog(final String string, final String htmlText) {
        super(string);
        setLayout(new BorderLayout());

        // if set text
        if (htmlText != null) {
            // Context is reset and then set before the EditorPanel is constructed, so the new text
            // is in place when the panel is created.
            Context.resetHTMLmessage(false);
            Context.setHTMLMessage(htmlText);
        }

        add(new EditorPanel(), BorderLayout.CENTER);
        add(new ButtonPanel(), BorderLayout.SOUTH);

        // The dialog is packed to its content before it is centred over the wizard dialog. Because
        // the dialog is modal, setVisible blocks the caller until OK disposes it.
        pack();
        setLocationRelativeTo(Context.getWizardDialog());
        setVisible(true);
    }

    /**
     * ButtonPanel.
     *
     */
    private class ButtonPanel extends B1Panel {

        /**
         * Constructor.
         */
        public ButtonPanel() {
            setBorder(getEmptyBorder5555());
            this.setOpaque(false);

            // right-aligned OK button
            setLayout(new FlowLayout(FlowLayout.RIGHT));

            this.add(new Button(Context.GUIi18n.getString("OK"))); //$NON-NLS-1$
        }
    }

    /**
     * Buttons.
     *
     */
    private final class Button extends B1Button {
        /**
         * Constructor.
         * @param label String
         */
        public Button(final String label) {
            super(label);
            this.addActionListener(new ActionListener() {
                /**
                 * actionPerformed.
                 * @param ae ActionEvent
                 */
                public void actionPerformed(final ActionEvent ae) {
                    // The field is static, so it holds the label of the last button pressed in any
                    // instance.
                    buttonSelection = ((Button) ae.getSource()).getText();
                    
                    // release the modal dialog
                    B1HtmlModalDialog.this.dispose();
                }
            });

        }
    }

}
