package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1ModalDialog;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1TextPanePanel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Editor for EUDP RemoteCaptureSession Object. Lets the user pick a restriction
 * from its display texts and returns the matching restriction key.
 */
public class EUDPPicker extends B1ModalDialog {

	/**
	 * Holds a display text, not a key. Only the combo box listener or Cancel sets it, so it stays
	 * null when the user presses OK without changing the selection.
	 */
	private String	selectedRestriction;
	/**
	 * The key the editor held when the dialog opened. getRestriction returns it when no display
	 * text matches.
	 */
	private String	oldRestriction;

	private WizardDialog wizardDialog;

	/**
	 * The restriction keys and their corresponding display texts
	 */
	private static final Map<String, String> restrictionMap = new HashMap<>();

	static {
		// The key is the restriction key and the value is its display text.
		// PickerTableCellRenderer builds the same pairs, so change both together. If two keys
		// share a display text, getRestriction returns whichever one the HashMap iterates first.
		restrictionMap.put(Context.GUIi18n.getString("EUDP7"), Context.GUIi18n.getString("EUDP2")); //$NON-NLS-1$ //$NON-NLS-2$
		restrictionMap.put(Context.GUIi18n.getString("EUDP8"), Context.GUIi18n.getString("EUDP3")); //$NON-NLS-1$ //$NON-NLS-2$
		restrictionMap.put(Context.GUIi18n.getString("EUDP9"), Context.GUIi18n.getString("EUDP4")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * <p>Entry point</p>
	 * <p><pre><code>EUDPPicker(Object)</code></pre></p>
	 * <p><pre><code>PickerPanel(String)</code></pre></p>
	 * <p><pre><code>EUDPPickerPanel(String)</code></pre></p>
	 * <p><pre><code>ListComboBoxPanel(String, String[])</code></pre></p>
	 * <p><pre><code>ListComboBox(String, String[])</code></pre></p>
	 * <p><pre><code>Footer()</code></pre></p>
	 * <p><pre><code>CancelButton()</code></pre></p>
	 * <p><pre><code>OKButton()</code></pre></p>
	 */

	private final class PickerPanel extends B1Panel {

		/**
		 * <p><pre><code>PickerPanel(){
		 * 	EUDPPickerPanel()
		 * 	Footer()
		 * }</code></pre></p>
		 *
		 * @param restriction - the restriction display text to preselect
		 */
		public PickerPanel(final String restriction) {
			super();
			setBorder(BorderFactory.createTitledBorder("")); //$NON-NLS-1$
			setAlignmentX(LEFT_ALIGNMENT);
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			// Under BoxLayout the BorderLayout constraints have no effect. The order of the add
			// calls puts the picker above the footer.
			add(new EUDPPickerPanel(restriction), BorderLayout.CENTER);
			add(new Footer(), BorderLayout.SOUTH);
		}

		/**
		 * Header label
		 */
		private final class Header extends B1Label {

			/**
			 * <p><pre><code>B1Label(text)</code></pre></p>
			 *
			 * @param text a convenience label
			 */
			public Header(final String text) {
				super(text);
				setBackground(Color.WHITE);
			}

			/**
			 * Maximum size = preferred size
			 * @return Maximum Dimension
			 */
			@Override
			public final Dimension getMaximumSize() {
				// Maximum and minimum both equal the preferred size, so BoxLayout never stretches
				// or shrinks this component.
				return getPreferredSize();
			}

			/**
			 * Minimum size = preferred size
			 * @return Minimum Dimension
			 */
			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			/**
			 * Adjusted preferred size
			 * @return adjusted preferred size
			 */
			@Override
			public final Dimension getPreferredSize() {
				final Dimension d = super.getPreferredSize();
				return new Dimension(d.width, d.height);
			}
		}

		/**
		 * <p><pre><code>Footer(){
		 * 	add(CancelButton())
		 * 	add(OKButton())
		 * }</code></pre></p>
		 */
		private final class Footer extends B1Panel {

			public Footer() {
				super();
				setLayout(new FlowLayout(FlowLayout.RIGHT));
				add(new CancelButton());
				add(new OKButton());
			}

			/**
			 * <p><pre><code>B1Button(Cancel){
			 * 	restore oldRestriction
			 * 	dispose
			 * }</code></pre></p>
			 */
			private final class CancelButton extends B1Button {

				public CancelButton() {
					super(Context.GUIi18n.getString("Cancel"));
					addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(final ActionEvent ae) {
							// Putting back the old key makes getRestriction fall through to
							// oldRestriction, unless that key happens to equal a display text.
							selectedRestriction = oldRestriction;
							dispose();
						}
					});
				}

				/**
				 * Maximum size = preferred size
				 * @return Maximum Dimension
				 */
				@Override
				public final Dimension getMaximumSize() {
					return getPreferredSize();
				}

				/**
				 * Minimum size = preferred size
				 * @return Minimum Dimension
				 */
				@Override
				public final Dimension getMinimumSize() {
					return getPreferredSize();
				}

				/**
				 * Adjusted preferred size
				 * @return adjusted preferred size
				 */
				@Override
				public final Dimension getPreferredSize() {
					final Dimension d = super.getPreferredSize();
					return new Dimension(d.width, d.height);
				}
			}

			/**
			 * <p><pre><code>B1Button(OK){
			 * 	keep selectedRestriction
			 * 	dispose
			 * }</code></pre></p>
			 */
			private final class OKButton extends B1Button {

				public OKButton() {
					super(Context.GUIi18n.getString("OK"));
					addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(final ActionEvent ae) {
							// Keeps whatever the combo box last stored. getRestriction maps that
							// text back to a key.
							dispose();
						}
					});
				}

				/**
				 * Maximum size = preferred size
				 * @return Maximum Dimension
				 */
				@Override
				public final Dimension getMaximumSize() {
					return getPreferredSize();
				}

				/**
				 * Minimum size = preferred size
				 * @return Minimum Dimension
				 */
				@Override
				public final Dimension getMinimumSize() {
					return getPreferredSize();
				}

				/**
				 * Adjusted preferred size
				 * @return adjusted preferred size
				 */
				@Override
				public final Dimension getPreferredSize() {
					final Dimension d = super.getPreferredSize();
					return new Dimension(d.width, d.height);
				}
			}
		}

		/**
		 * <p><pre><code>EUDPPickerPanel(){
		 * 	add(B1TextPanePanel(EUDP5), BorderLayout.NORTH)
		 * 	add(ListComboBoxPanel(), BorderLayout.CENTER)
		 * 	add(B1TextPanePanel(EUDP6), BorderLayout.SOUTH)
		 * }</code></pre></p>
		 */
		private final class EUDPPickerPanel extends B1Panel {

			public EUDPPickerPanel(final String restriction) {
				super();
				setAlignmentX(CENTER_ALIGNMENT);
				setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
				add(new B1TextPanePanel(Context.GUIi18n.getString("EUDP5"), "text/html"), BorderLayout.NORTH); //$NON-NLS-1$ //$NON-NLS-2$

				// Display texts in case-insensitive alphabetical order
				final TreeSet<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
				// The case-insensitive set also drops texts that differ only in case, so only one
				// of them is offered.
				Collections.addAll(set, restrictionMap.values().toArray(new String[0]));
				add(new ListComboBoxPanel(restriction, set.toArray(new String[0])), BorderLayout.CENTER);

				add(new B1TextPanePanel(Context.GUIi18n.getString("EUDP6"), "text/html"), BorderLayout.SOUTH); //$NON-NLS-1$ //$NON-NLS-2$
			}

			/**
			 * <p><pre><code>ListComboBoxPanel(){
			 * 	add(B1TextPanePanel(EUDP10))
			 * 	add(ListComboBox())
			 * }</code></pre></p>
			 */
			private final class ListComboBoxPanel extends B1Panel {

				public ListComboBoxPanel(final String restriction, final String[] list) {
					super();
					setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
					setAlignmentX(LEFT_ALIGNMENT);
					setBorder(BorderFactory.createCompoundBorder(
							getEmptyBorder5555(),
							BorderFactory.createCompoundBorder(
									BorderFactory.createLineBorder(Color.LIGHT_GRAY),
									getEmptyBorder5555()
									)));
					add(new B1TextPanePanel(Context.GUIi18n.getString("EUDP10"), "text/html")); //$NON-NLS-1$ //$NON-NLS-2$
					add(new ListComboBox(restriction, list));
				}

				private final class ListComboBox extends JComboBox<String> {

					public ListComboBox(final String restriction, final String[] list) {
						super(list);
						setFont(Context.B1FontLargeBold);
						// This runs before the listener is attached, so preselecting never sets
						// selectedRestriction. A null restriction clears the selection, and an
						// unlisted one leaves the first entry shown. In both cases OK still
						// returns the old key.
						setSelectedItem(restriction);
						addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(final ActionEvent e) {
								selectedRestriction = getSelectedItem().toString();
							}
						});
					}

					/**
					 * Maximum size = preferred size
					 * @return Maximum Dimension
					 */
					@Override
					public final Dimension getMaximumSize() {
						return getPreferredSize();
					}

					/**
					 * Minimum size = preferred size
					 * @return Minimum Dimension
					 */
					@Override
					public final Dimension getMinimumSize() {
						return getPreferredSize();
					}

					/**
					 * Adjusted preferred size
					 * @return adjusted preferred size
					 */
					@Override
					public final Dimension getPreferredSize() {
						final Dimension d = super.getPreferredSize();
						return new Dimension(d.width, d.height);
					}
				}
			}
		}
	}

	/**
	 * <p><pre><code>EUDPPicker(){
	 * 	initialize
	 * 	PickerPanel()
	 * 	setVisible = true
	 * }</code></pre></p>
	 *
	 * @param tableObject - the table editor component
	 */
	public EUDPPicker(final Object tableObject) {

		super(Context.GUIi18n.getString("EUDP1")); //$NON-NLS-1$
		// The cast runs before the instanceof check. So tableObject must be a Component whose root
		// is a WizardDialog, whatever its type.
		wizardDialog = (WizardDialog)SwingUtilities.getRoot((Component)tableObject);

		// For any other type the dialog is built but never shown, and getRestriction returns null.
		if (tableObject instanceof EUDPPickerEditor) {
			final EUDPPickerEditor e = (EUDPPickerEditor)tableObject;
			// Modal, so setVisible below blocks until OK or Cancel disposes the dialog. Callers
			// can read getRestriction right after the constructor returns.
			setModal(true);
			setUndecorated(true);
			setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

			// currentValue holds the restriction key and must be non-null here.
			oldRestriction = e.currentValue.toString();

			// Maps the key to its display text. An unknown key yields null.
			getContentPane().add(new PickerPanel(restrictionMap.get(oldRestriction)));

			pack();

			// pack ran first, so the size is known when centring over the wizard.
			setLocationRelativeTo(wizardDialog);
			setVisible(true);
		}
	}

	/**
	 * Getter = the restriction key matching the currently selected display text.
	 *
	 * @return the selected restriction key, or the previous one if none matches
	 */
	public final String getRestriction() {

		// Reverse lookup from display text to key. With three entries a linear scan is enough.
		for(final Map.Entry<String, String> entry : restrictionMap.entrySet()){
			if(entry.getValue().equals(selectedRestriction)){
				return entry.getKey();
			}
		}
		return oldRestriction;
	}
}
