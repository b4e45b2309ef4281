/*
 * Uninstall confirmation page that shows explanatory messages, a progress bar with a percentage
 * label and two checkboxes choosing what to remove. Next requires at least one box to be ticked
 * and passes both choices to UninstallScreen. It then checks with InstallAndUninstall whether
 * uninstalling is possible and, if it is, starts the uninstall on the following page. The checkbox
 * fields are static, so they reflect the most recently built instance, and doNext needs a
 * constructor to have run first.
 */
package com.sap.support.connectivity.b1.uninstall;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JProgressBar;

public class UninstallMessage extends MessagePanel {

	private static final Logger LOGGER = Logger.getLogger("global");
	private static JCheckBox jcbxSAProuter;
	private static JCheckBox jcbxBackEnd;

	private final class Panel extends B1Panel {

		private final class ProgressAndTextPanel extends B1Panel {

			private final class ProgressTextPanel extends B1Panel {

				private final class ProcessText extends B1Label {

					public ProcessText() {
						super("                                                 "); //want nice non-relative size
					}

					@Override
					public final Dimension getMaximumSize() {
						return this.getPreferredSize();
					}

					@Override
					public final Dimension getMinimumSize() {
						return this.getPreferredSize();
					}

					@Override
					public final Dimension getPreferredSize() {
						// Width is the blank text's width plus 10 px. For example, a text
						// measuring 200 px gives 210 px, and because minimum and maximum return
						// the same size, BoxLayout never stretches or shrinks the label.
						return new Dimension(super.getPreferredSize().width + 10,
								super.getPreferredSize().height);
					}
				}

				public ProgressTextPanel() {
					this.add(new ProcessText());
				}
			}

			private final class ProgressPanel extends B1Panel {

				private final class Procent extends B1Label {

					public Procent() {
						super("0%");
					}

					@Override
					public final Dimension getMaximumSize() {
						return this.getPreferredSize();
					}

					@Override
					public final Dimension getMinimumSize() {
						return this.getPreferredSize();
					}

					@Override
					public final Dimension getPreferredSize() {
						// Fixed 40 px whatever the text, so the bar beside it does not move as the
						// percentage changes length.
						return new Dimension(40, super.getPreferredSize().height);
					}
				}

				private final class ProgressBar extends JProgressBar {

					public ProgressBar() {
						// The range is 0 to 100, matching the percent scale of the label beside
						// the bar.
						super(0, 100);
					}
				}

				public ProgressPanel() {
					this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
					this.add(new Procent());
					this.add(new ProgressBar());
				}
			}

			public ProgressAndTextPanel() {
				this.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
				this.setAlignmentX(0.5f);
				// Stacks the bar row, the text row and a fixed-width TextPanel from top to bottom.
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.add(new ProgressPanel());
				this.add(new ProgressTextPanel());
				this.add(new TextPanel());
			}
		}

		private final class EditPanel extends B1Panel {

			public EditPanel() {
				this.setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
				this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				addHTMLMessage(Context.GUIi18n.getString("Uninstal1"));
				addHTMLMessage("");
				addHTMLMessage(Context.GUIi18n.getString("Uninstal2"));
				addHTMLMessage(Context.GUIi18n.getString("Uninstal3"));
				this.add(new EditorPanel());
			}
		}

		private final class TextPanel extends B1Panel {

			public TextPanel() {
				this.setBorder(getEmptyBorder5555());
				this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			}

			@Override
			public final Dimension getMaximumSize() {
				return this.getPreferredSize();
			}

			@Override
			public final Dimension getMinimumSize() {
				return this.getPreferredSize();
			}

			@Override
			public final Dimension getPreferredSize() {
				// Pins TextPanel at 300 px wide whatever its content, while its height still
				// follows the inherited preferred height.
				return new Dimension(300, super.getPreferredSize().height);
			}
		}

		Panel() {
			this.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			this.add(new EditPanel());
			this.add(new ProgressAndTextPanel());
		}
	}

	private final class CheckBoxPanel extends B1Panel {

		private final class CheckBox extends JCheckBox {

			public CheckBox(String label, boolean selected) {
				super(label);
				this.setSelected(selected);
				// setFocusable(false) keeps the boxes out of keyboard focus traversal.
				this.setFocusable(false);
			}
		}

		public CheckBoxPanel() {
			this.setBorder(getEmptyBorder5555());
			this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			this.setAlignmentX(Component.LEFT_ALIGNMENT);
			// By default the SAProuter box is ticked and the back-end box is not, so Next passes
			// (true, false) unless the user changes them.
			this.add(jcbxSAProuter = new CheckBox(Context.GUIi18n.getString("Uninstal6"), true));
			this.add(jcbxBackEnd = new CheckBox(Context.GUIi18n.getString("Uninstal7"), false));
		}
	}

	public UninstallMessage() {
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setName(Context.GUIi18n.getString("Uninstall"));
		this.add(new Panel());
		this.add(new CheckBoxPanel());
	}

	@SuppressWarnings("boxing")
	@Override
	protected boolean doNext() {
		// With both boxes clear, Next returns false and the page stays put without any message.
		// For example, (false, false) stops here, while (true, false) goes on.
		if (!jcbxSAProuter.isSelected() && !jcbxBackEnd.isSelected()) {
			return false;
		}
		// The choices are handed over before the possibility check, so UninstallScreen holds them
		// even when this method then returns false.
		UninstallScreen.setCheckBoxes(jcbxSAProuter.isSelected(), jcbxBackEnd.isSelected());
		this.setCursorWait();
		try {
			if (InstallAndUninstall.isUninstallPossible()) { //if we can uninstalled we go for it
				((UninstallScreen) this.getNextPanel()).startUninstall();
				return true;
			}
		} catch (InterruptedException | IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showErrorDialog("Uninstall8", e.getMessage());
		}
		// Also reached when uninstalling is not possible, which keeps the wizard on this page.
		return false;
	}

	@Override
	public void setButtonInformation() {
		Navigator.setButtonsEnable(2, true, true, false, true);
		// The second button is relabelled Uninstall and the fourth Cancel; the null entries give
		// the other slots no text here.
		Navigator.setButtonsText(new String[] {
				null, Context.GUIi18n.getString("Uninstall"), null, Context.GUIi18n.getString("Cancel")
		});
	}
}
