/*
 * Builds the wizard page that shows the pre-install notes and, when the user moves on, starts the
 * checks run by the next screen. The notes come from localized strings and are shown above a
 * fixed-size progress and text block. For partners, doNext first rebuilds the next screen's
 * message area and asks a question. A "No" keeps the user on this page. Otherwise it sets update
 * mode from the navigator's last action and starts the next screen's background
 * verify-and-download.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;

import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JProgressBar;

public class PreInstallMessage extends MessagePanel {

	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * Set once in the constructor and used only by renewEditPanel.
	 */
	private Panel p = null;

	private final class Panel extends B1Panel {

		private EditPanel ep = null;

		private final class EditPanel extends B1Panel {
			public EditPanel() {

				// Resets Context's HTML messages before adding this panel's own, so each rebuild
				// through renewEditPanel starts from the same state.
				Context.resetHTMLmessage(true);
				setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				addHTMLMessage(Context.GUIi18n.getString("PreInst1"));
				addFailedMessage("<b>" + Context.GUIi18n.getString("PreInst2") + "</b>");
				addFailedMessage("<b>" + Context.GUIi18n.getString("PreInst3") + "</b>");
				addFailedMessage("<b>" + Context.GUIi18n.getString("PreInst4") + "</b>");
				addHTMLMessage(Context.GUIi18n.getString("PreInst5"));
				// Partners see the PreInst28 text in place of PreInst6.
				addHTMLMessage(Context.GUIi18n.getString(Context.isPartner() ? "PreInst28" : "PreInst6"));
				// Empty for non-partners, so their sentence ends with the PreInst9 text.
				String syncText = Context.isPartner() ? Context.GUIi18n.getString("PreInst32") : "";
				addHTMLMessage(Context.GUIi18n.getString(Context.isPartner() ? "PreInst33" : "PreInst7") + "<b>"
						+ Context.GUIi18n.getString("PreInst8") + "</b>" + Context.GUIi18n.getString("PreInst9") + syncText);
				add(new EditorPanel(false));
			}
		}

		private final class TextPanel extends B1Panel {
			public TextPanel() {
				setBorder(this.getEmptyBorder5555());
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			}

			/**
			 * Minimum, maximum and preferred all report 250x168, so BoxLayout neither stretches
			 * nor shrinks this panel.
			 */
			public final Dimension getMaximumSize() {
				return this.getPreferredSize();
			}

			public final Dimension getMinimumSize() {
				return this.getPreferredSize();
			}

			public final Dimension getPreferredSize() {
				return new Dimension(250, 168);
			}
		}

		private final class ProgressAndTextPanel extends B1Panel {
			private final class ProgressPanel extends B1Panel {
				private final class Procent extends B1Label {
					public Procent() {
						super("0%");
					}

					public final Dimension getMaximumSize() {
						return this.getPreferredSize();
					}

					public final Dimension getMinimumSize() {
						return this.getPreferredSize();
					}

					public final Dimension getPreferredSize() {
						// Fixed 40 px width keeps the bar from shifting as the percent text grows
						// from "0%" to "100%".
						return new Dimension(40, super.getPreferredSize().height);
					}
				}

				private final class ProgressBar extends JProgressBar {
					public ProgressBar() {
						super(0, 100);
					}
				}

				public ProgressPanel() {
					this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
					add(new Procent());
					add(new ProgressBar());
				}
			}

			private final class ProgressTextPanel extends B1Panel {
				private final class ProcessText extends B1Label {
					public ProcessText() {
						// The run of spaces only gives the label its width; it shows no visible
						// text.
						super("                                                 ");
					}

					public final Dimension getMaximumSize() {
						return this.getPreferredSize();
					}

					public final Dimension getMinimumSize() {
						return this.getPreferredSize();
					}

					public final Dimension getPreferredSize() {
						// Pads the width of the blank text by 10 px. Because minimum and maximum
						// follow it, the label keeps one size.
						return new Dimension(super.getPreferredSize().width + 10, super.getPreferredSize().height);
					}
				}

				public ProgressTextPanel() {
					add(new ProcessText());
				}
			}

			public ProgressAndTextPanel() {
				this.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
				this.setAlignmentX(Component.CENTER_ALIGNMENT);
				// Stacks the bar row, the status label and the fixed text panel from top to
				// bottom.
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				add(new ProgressPanel());
				add(new ProgressTextPanel());
				add(new TextPanel());
			}
		}

		Panel() {
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			add(this.ep = new EditPanel());
			add(new ProgressAndTextPanel());
		}

		/**
		 * Rebuilds the message panel, which rereads Context.isPartner and the localized texts. It
		 * is inserted at index 0 so it stays above the progress block.
		 */
		public void renewEditPanel() {
			this.remove(this.ep);
			this.add(this.ep = new EditPanel(), 0);
		}
	}

	public PreInstallMessage() {
		setName(Context.GUIi18n.getString("Pre-Install"));
		add(this.p = new Panel());
	}

	public void renewEditPanel() {
		this.p.renewEditPanel();
	}

	/**
	 * Returns false only when a partner answers "No"; otherwise it starts the next screen's checks
	 * and returns true.
	 */
	protected boolean doNext() {

		if (Context.isPartner()) {
			// The next panel must be a PreInstallScreen, or the cast throws ClassCastException.
			// Its message area is renewed before the question appears.
			PreInstallScreen np = (PreInstallScreen)this.getNextPanel();
			np.renewEditPanel();
			String ret = B1OptionPane.showQuestionInformationDialog("SysSelect1");
			if (ret.equals("No")) {
				return false;
			}
		}
		this.setCursorWait();
		// Update mode is on only when the last navigator action was "Finish". It must be set
		// before the worker starts, because several checks branch on Context.isUpdate.
		Context.setUpdate(Navigator.getLastAction().equals("Finish"));
		((PreInstallScreen)getNextPanel()).verifyAndDownload();

		return true;
	}

	public void setButtonInformation() {
		Navigator.setButtons(Context.isPartner() ? ButtonSetting.PARTNER_NEW_UPDATE : ButtonSetting.PREINSTALLMESSAGE);
	}
}
