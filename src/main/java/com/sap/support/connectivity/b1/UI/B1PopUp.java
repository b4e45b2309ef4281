/*
 * Shows a modal, undecorated message dialog over the wizard dialog with an icon, the message text
 * and one close button. The option number picks the icon and the button label, and decides whether
 * closing also closes the wizard. The constructor stores the option in static flags that the
 * nested panels read while they are built and when the button is clicked. It also puts a custom
 * title bar in a menu bar that drags the window, then sizes and shows the dialog. Since the dialog
 * is modal and setVisible is the last step, the constructor returns only after the popup is
 * closed.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 *  Class to provide a consistent popup dialog behaviour,
 *  all messages in dialogs should be shown using this dialog.
 */
@SuppressWarnings("serial")
public class B1PopUp extends JDialog {

	final ImageIcon errorIcon = new ImageIcon(
			SingleLight.class.getResource("/resources/error.png"));

	final ImageIcon warningIcon = new ImageIcon(
			SingleLight.class.getResource("/resources/warning.png"));

	final ImageIcon infoIcon = new ImageIcon(
			SingleLight.class.getResource("/resources/information.png"));

	private static String buttonText = Context.GUIi18n.getString("OK");

	private String message;

	private static B1Titlebar b1TitleBar;

	/**
	 * These flags are static, so they are shared by all popups and overwritten by each new
	 * construction; only one of them is true for options 0, 1 or 2, and none for any other value.
	 */
	private static boolean isError = false, isWarning = false,
			isInformation = false;

	/**
	 * The constructor for the class B1PopUp
	 * 
	 * @param message - the message to be shown in the popup dialog
	 * @param title - the title to the popup dialog indication the type
	 * @param option - the button shown in the popup dialog
	 */
	public B1PopUp(String message, String title, int option) {
		super(Context.getWizardDialog(), title, true);
		this.message = message;
		buttonText = Context.GUIi18n.getString("OK");
		// Option 0 (error) gets the Cancel label; every other option gets OK.
		buttonText = (0 == option) ? Context.GUIi18n.getString("Cancel")
				: Context.GUIi18n.getString("OK");
		isError = (0 == option);
		isWarning = (2 == option);
		isInformation = (1 == option);

		Dimension screen = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		Toolkit.getDefaultToolkit().setDynamicLayout(true);
		setMinimumSize(new Dimension(
				Integer.parseInt(Context.B1PROPERTIES
						.getString("b1.ui.size.popup.width")),
				Integer.parseInt(Context.B1PROPERTIES
						.getString("b1.ui.size.popup.height"))));
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				setSize(new Dimension(getWidth(), getHeight()));
				super.componentResized(e);
			}
		});

		// Centres the dialog on the screen using the configured size, e.g. a 1920x1080 screen and
		// a 400x200 popup give x = 960 - 200 = 760 and y = 540 - 100 = 440; pack and
		// setLocationRelativeTo below then set the final size and position.
		setBounds((screen.width / 2)
				- (Integer.parseInt(Context.B1PROPERTIES
						.getString("b1.ui.size.popup.width")) / 2),
				(screen.height / 2)
						- (Integer.parseInt(Context.B1PROPERTIES
								.getString("b1.ui.size.popup.height")) / 2),
				getPreferredSize().width, Integer.parseInt(Context.B1PROPERTIES
						.getString("b1.ui.size.popup.height")));
		getRootPane().setBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		getContentPane().setLayout(new BorderLayout(0, 0));
		// Must run before pack, because a dialog can't be made undecorated once it is displayable.
		setUndecorated(true);
		JMenuBar mb = new JMenuBar();
		mb.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		mb.setLayout(new BorderLayout());
		mb.setBorder(BorderFactory.createEmptyBorder());
		b1TitleBar = new B1Titlebar("title", false, true, false);
		b1TitleBar.setTitle(title);
		mb.add(b1TitleBar);
		// Remembers where the press happened inside the menu bar, so the drag handler can move the
		// window by the offset from that point.
		mb.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				pX = me.getX();
				pY = me.getY();
			}
		});
		mb.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent me) {
				// Shifts the window by the pointer's movement since the press, e.g. a press at
				// (50,10) and a drag event at (60,12) move it by (10,2).
				setLocation(getLocation().x + me.getX() - pX, getLocation().y
						+ me.getY() - pY);
			}
		});

		setJMenuBar(mb);

		add(new MessagePanel());
		pack();
		setLocationRelativeTo(Context.getWizardDialog());
		// Blocks here until the dialog is disposed, because the dialog is modal.
		setVisible(true);
	}

	/**
	 * Lays out the icon on the left, the message in the centre and the close button at the bottom.
	 */
	private final class MessagePanel extends B1Panel {
		public MessagePanel() {
			setBackground(Color.BLUE);
			setOpaque(false);
			setLayout(new BorderLayout());
			add(new IconPanel(), BorderLayout.WEST);
			add(new TextPanel(), BorderLayout.CENTER);
			add(new ButtonPanel(), BorderLayout.SOUTH);
		}

		private class IconPanel extends B1Panel {
			private class Icon extends B1Button {
				public Icon() {
					setOpaque(false);
					setBorder(new EmptyBorder(0, 0, 0, 0));
					setFocusable(false);
					setFocusPainted(false);
					setContentAreaFilled(false);
					setBorder(null);
					setBackground(Color.WHITE);
					// The error flag takes precedence, then the warning flag; information and any
					// unknown option both get the information icon.
					setIcon((isError) ? errorIcon : ((isWarning) ? warningIcon
							: infoIcon));
				}

				/**
				 * Pinning the minimum and maximum sizes to the preferred size keeps layouts that
				 * honour them from stretching or shrinking the icon.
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
					return new Dimension(super.getPreferredSize().width,
							super.getPreferredSize().height);
				}
			}

			public IconPanel() {
				setBorder(getEmptyBorder5555());
				setOpaque(false);
				add(new Icon());
			}
		}

		private final class TextPanel extends B1Panel {
			private final class Text extends JTextArea {
				public Text() {
					// Shows the popup's message read-only and transparent, so the panel's
					// background shows through.
					super(message);
					setEditable(false);
					setOpaque(false);
				}

				public final void setTitle(String title) {
					this.setText(title);
				}
			}

			public TextPanel() {
				setBorder(getEmptyBorder5555());
				setOpaque(false);
				add(new Text());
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
				return new Dimension(super.getPreferredSize().width,
						super.getPreferredSize().height);
			}
		}

		private final class ButtonPanel extends B1Panel {
			private final class CloseButton extends B1Button {
				public CloseButton() {
					super(buttonText);
					addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent ae) {
							// For an error popup, the wizard dialog is disposed as well as the
							// popup, which ends the wizard.
							if (isError) {
								Context.getWizardDialog().dispose();
							}
							B1PopUp.this.dispose();
						}
					});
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
					return new Dimension(super.getPreferredSize().width,
							super.getPreferredSize().height);
				}
			}

			public ButtonPanel() {
				setBorder(getEmptyBorder5555());
				setOpaque(false);
				setLayout(new BorderLayout());
				add(new CloseButton(), BorderLayout.EAST);
			}
		}
	}

	/**
	 * Pointer position of the last press on the menu bar, in the menu bar's coordinates; the drag
	 * handler reads it.
	 */
	int pX, pY;
}
