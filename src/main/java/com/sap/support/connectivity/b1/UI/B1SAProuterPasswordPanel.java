package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.rciw.TableTitledBorder;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * The Class B1SAProuterPasswordPanel.
 */
@SuppressWarnings("serial")
public class B1SAProuterPasswordPanel extends B1Panel {

	/**
	 * The Class FieldLabel.
	 */
	private final class FieldLabel extends B1Label {

		/**
		 * The constructor for the class FieldLabel
		 * 
		 * @param text
		 *            - the text for the FieldLabel
		 */
		public FieldLabel(String text) {
			super(text);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.Component#getMaximumSize()
		 */
		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.Component#getMinimumSize()
		 */
		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.Component#getPreferredSize()
		 */
		@Override
		public final Dimension getPreferredSize() {
			// The fixed 120 pixel width keeps both password fields starting in the same column.
			return new Dimension(120, super.getPreferredSize().height);
		}
	}

	/**
	 * The Class SAProuterPasswordFieldPanel.
	 */
	private final class SAProuterPasswordFieldPanel extends B1Panel {

		/**
		 * The Class Password.
		 */
		private final class Password extends JPasswordField {

			/**
			 * The constructor for the class Password
			 */
			public Password() {
				// The check below accepts an edit only when the existing text plus the new text is
				// at most 8 characters. Otherwise the whole edit is ignored, not cut short. For
				// example, 6 characters present plus 3 pasted gives 9, so nothing is inserted.
				this.setColumns(8);
				PlainDocument document = (PlainDocument) this.getDocument();
				document.setDocumentFilter(new DocumentFilter() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * javax.swing.text.DocumentFilter#replace(javax.swing.text
					 * .DocumentFilter.FilterBypass, int, int,
					 * java.lang.String, javax.swing.text.AttributeSet)
					 */
					public void replace(DocumentFilter.FilterBypass fb,
							int offset, int length, String text,
							AttributeSet attrs) throws BadLocationException {
						String string = fb.getDocument().getText(0,
								fb.getDocument().getLength())
								+ text;
						if (string.length() - length <= 8) {
							super.replace(fb, offset, length, text, attrs);
						}
					}
				});

			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.Component#getMaximumSize()
			 */
			@Override
			public final Dimension getMaximumSize() {
				return getPreferredSize();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.Component#getMinimumSize()
			 */
			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.Component#getPreferredSize()
			 */
			@Override
			public final Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width,
						super.getPreferredSize().height);
			}
		}

		/** The sap router pw. */
		private Password sapRouterPW;

		/**
		 * The constructor for the class SAProuterPasswordFieldPanel
		 * 
		 * @param label
		 *            - the labelText
		 */
		public SAProuterPasswordFieldPanel(String label) {
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			setAlignmentX(0.F); // left
			setBorder(getEmptyBorder5555());
			add(new FieldLabel(label));
			add(sapRouterPW = new Password());
		}

		/**
		 * Sets the PW text.
		 * 
		 * @param pword
		 *            - the text for the password field to be shown
		 */
		public void setPWText(String pword) {
			sapRouterPW.setText(pword);
		}

		/**
		 * Gets the pW.
		 * 
		 * @return - the character array of the password
		 */
		public char[] getPW() {
			return sapRouterPW.getPassword();
		}
	}

	/** The password and confirmation fields. */
	private SAProuterPasswordFieldPanel pw, pwc;

	/** The service check box. */
	private JCheckBox serviceCheckBox;

	/**
	 * The constructor for the class B1SAProuterPasswordPanel
	 * 
	 * @param sapRouterPw
	 *            - the SAP router passeword char array
	 */
	public B1SAProuterPasswordPanel(char[] sapRouterPw) {
		// this() has already loaded the password from the context; this call replaces it with the
		// given one and also stores it in the context.
		this();
		setSapRouterPW(sapRouterPw);
	}

	/**
	 * Creates the password and confirmation fields with a check box in the
	 * border that enables or disables them.
	 */
	public B1SAProuterPasswordPanel() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setAlignmentX(0.F); // left

		// The order of these two adds matters: getComponent(0) is the password row and
		// getComponent(1) is the confirmation row.
		add(pw = new SAProuterPasswordFieldPanel(Context.GUIi18n
				.getString("Password")));
		add(pwc = new SAProuterPasswordFieldPanel(Context.GUIi18n
				.getString("ConfirmPassword")));
		// CHECK BOX PASSWORD:
		serviceCheckBox = new JCheckBox(Context.GUIi18n.getString("RouterPW"),
				false);
		serviceCheckBox.setFocusPainted(false);
		serviceCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getComponents();
				// Both fields are cleared when the box is ticked, for a new password.
				if (serviceCheckBox.isSelected()) {
					pw.setPWText("");
					pwc.setPWText("");
				}
				// Both rows, including their labels, follow the new selection state.
				setAllSubComponentsEnabled(B1SAProuterPasswordPanel.this
						.getComponent(0));
				setAllSubComponentsEnabled(B1SAProuterPasswordPanel.this
						.getComponent(1));
			}
		});
		TableTitledBorder componentBorder = new TableTitledBorder(
				serviceCheckBox, this, BorderFactory.createTitledBorder(""));
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 2, 0, 0), componentBorder));
		// The check box starts unselected, so both rows start disabled. The stored password loaded
		// next may select it again. serviceCheckBox, pw and pwc must already exist at this point.
		setAllSubComponentsEnabled(getComponent(0));
		setAllSubComponentsEnabled(getComponent(1));
		setSapRouterPW(Context.getSapRouterPW());
	}

	/**
	 * Sets the all sub components enabled.
	 * 
	 * @param component
	 *            the new all sub components enabled
	 */
	private final void setAllSubComponentsEnabled(Component component) {
		// Recursive, so every nested child is enabled or disabled with the check box selection.
		component.setEnabled(serviceCheckBox.isSelected());
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				setAllSubComponentsEnabled(child);
	}

	/**
	 * Stores the password in the context, fills both fields with it and
	 * selects the check box if it is not empty.
	 * 
	 * @param sapRouterPw
	 *            - the SAP router password
	 */
	public final void setSapRouterPW(char[] sapRouterPw) {
		Context.setSapRouterPW(sapRouterPw);
		// An empty array unselects the box, clears both fields and disables them. A null array
		// throws NullPointerException.
		serviceCheckBox.setSelected(sapRouterPw.length != 0);
		pw.setPWText(sapRouterPw.length == 0 ? "" : new String(sapRouterPw));
		pwc.setPWText(sapRouterPw.length == 0 ? "" : new String(sapRouterPw));
		setAllSubComponentsEnabled(getComponent(0));
		setAllSubComponentsEnabled(getComponent(1));
	}

	/**
	 * checks if the entered password character are valid.
	 * 
	 * @return true, if is valid password characters
	 */
	private final boolean isValidPasswordCharacters() {
		// Only the space character is rejected. An empty password passes.
		for (char ch : getPassword()) {
			if (ch == ' ') {
				return false;
			}
		}
		return true;
	}

	/**
	 * checks that password 1 and password 2 are the same and contain no
	 * blanks.
	 * 
	 * @return true, if is valid password
	 */
	public final boolean isValidPassword() {
		// When the check box is not ticked, any input counts as valid. Otherwise both fields must
		// match exactly, and two empty fields also match.
		return !serviceCheckBox.isSelected() ? true : (Arrays.equals(pw.getPW(), pwc.getPW())
				&& isValidPasswordCharacters());
	}

	/**
	 * Gets the password typed in the dialog.
	 * 
	 * @return the password
	 */
	public final char[] getPassword() {
		return pw.getPW();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#isEnabled()
	 */
	public final boolean isEnabled() {
		// Reports the check box's enabled state, not the panel's own.
		return serviceCheckBox.isEnabled();
	}

	/**
	 * Sets the password field to the previous password (as set in the context).
	 */
	public final void undo() {
		// Reloads the stored password, which also resets the check box selection and the enable
		// state of both rows.
		setSapRouterPW(Context.getSapRouterPW());
		revalidate();
		if (!(Context.getSapRouterPW().length > 0)) {
			if (serviceCheckBox.isSelected()) {
				serviceCheckBox.doClick();
			}
		}
	}
}
