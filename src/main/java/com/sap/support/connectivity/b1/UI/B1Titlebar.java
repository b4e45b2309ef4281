/*
 * Builds a fixed-height title bar from an optional icon, title label and close button, laid out
 * west, centre and east. The height comes from a property read when the class loads, and each part
 * sizes itself from it. The constructors copy the three flags before creating TitlePanel, whose
 * constructor reads them. setTitle goes through TitlePanel and TextPanel to the shared textLabel.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class B1Titlebar extends B1Panel {
	private Window w;

	private TitlePanel tp;
    private JLabel textLabel;

	/**
	 * Each title bar has its own flags; the no-argument title bar shows all three parts.
	 */
	private boolean isIcon = true;
	private boolean isTitle = true;
	private boolean isButton = true;
	
	/**
	 * Parsed when the class loads; a non-numeric value makes class initialization fail.
	 */
	private final static int TITLEHEIGHT = Integer.parseInt(Context.B1PROPERTIES.getString("b1.ui.size.title.height"));

	private final static class ButtonPanel extends B1Panel {
		private final static class CloseButton extends B1Button {
			final static ImageIcon iconClose = new ImageIcon(SingleLight.class.getResource("/resources/close_on.PNG"));

			public CloseButton() {
				super(iconClose);
				
			    this.setBackground(Color.WHITE);
				this.setFocusable(false);
			    this.setBorder(new EmptyBorder(0,0,0,0));
			    this.setOpaque(false);
			    this.setFocusPainted(false);
			    this.setEnabled(true);

			    this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

			    this.addActionListener(new ActionListener() {
			    	public void actionPerformed(ActionEvent ae) {
			            // Closes the wizard dialog held by Context, not the window that contains
			            // this bar.
			            Context.getWizardDialog().dispose();
                     }
			    });
			}

		    @Override
	        public final Dimension getMaximumSize() { return getPreferredSize(); }

			@Override
			public final Dimension getMinimumSize() { return getPreferredSize(); }

			@Override
			public final Dimension getPreferredSize() {
				// Example: with TITLEHEIGHT 40 the close button is 32 high, the text panel 30 and
				// the icon the full 40.
				return new Dimension(super.getPreferredSize().width, TITLEHEIGHT - 8);
			}
		}
		
		public ButtonPanel() {
			setOpaque(false);
			add(new CloseButton());
		}			
	}

	private final class TitlePanel extends B1Panel {
		private final class IconPanel extends B1Panel {
			private class Icon extends B1Button {
				final ImageIcon iconB1 = new ImageIcon(SingleLight.class.getResource("/resources/rsplogo.jpg"));

				public Icon() {
					this.setOpaque(false);
					this.setBorder(new EmptyBorder(0,0,0,0));
					this.setMargin(new Insets(0, 0, 0, 0));

					this.setIcon(iconB1);
			        this.setFocusable(false);
			        this.setFocusPainted(false);

				    this.setContentAreaFilled(false);
			        this.setBorder(null);
			        this.setBackground(Color.WHITE);
				}

			    @Override
		        public final Dimension getMaximumSize() { return getPreferredSize(); }

				@Override
				public final Dimension getMinimumSize() { return getPreferredSize(); }

				@Override
				public final Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, TITLEHEIGHT);
				}
			}

			public IconPanel() {
				setOpaque(false);
				add(new Icon());
			}			
		}

		private final class TextPanel extends B1Panel {
			private final class Text extends JLabel {
				public Text() {
					setOpaque(false);
					setFont(Context.B1FontLargeBold);
				}
				
				public final void setTitle(String title) {
		            // Writes the outer textLabel, which holds this Text, then revalidates and
		            // repaints so the new length is laid out.
		            textLabel.setText(title);
		            textLabel.revalidate();
		            textLabel.repaint();		    
				}
			}

			public TextPanel() {
				setOpaque(false);
				add(textLabel = new Text());
			}

		    @Override
	        public final Dimension getMaximumSize() { return getPreferredSize(); }

			@Override
			public final Dimension getMinimumSize() { return getPreferredSize(); }

			@Override
			public final Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, TITLEHEIGHT - 10);
			}
			
			public final void setTitle(String title) {
				textLabel.setText(title);
			}
		}

		private TextPanel txtp;

		public TitlePanel() {
			this.setBackground(Color.BLUE);
			this.setOpaque(false);
			this.setLayout(new BorderLayout());
			
			// The flags are read here, so each constructor must set them before it creates
			// TitlePanel.
			if(isIcon)
				this.add(new IconPanel(), BorderLayout.WEST);
			
			if(isTitle)
				this.add((txtp = new TextPanel()), BorderLayout.CENTER);
			
			if(isButton)
				this.add(new ButtonPanel(), BorderLayout.EAST);
		}
		
		/**
		 * Needs the title part, since txtp is only set when isTitle is true.
		 */
		public final void setTitle(String title) {
			txtp.setTitle(title);
		}
	}


	public B1Titlebar() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The width is the panel's preferred width at this point, before any child is added;
		// minimum and maximum are pinned to the same size so box layouts keep the height.
		this.setPreferredSize(new Dimension(super.getPreferredSize().width, TITLEHEIGHT));
		this.setOpaque(false);

		this.setMaximumSize(getPreferredSize());
		this.setMinimumSize(getPreferredSize());
		
		this.add((tp = new TitlePanel()));
	}

	public final void setTitle(String title) {
		tp.setTitle(title);
	 }

	public B1Titlebar(boolean icon, boolean title, boolean button) {
		// Set before TitlePanel is built, which reads them.
		isIcon = icon;
		isTitle = title;
		isButton = button;

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.setPreferredSize(new Dimension(super.getPreferredSize().width, TITLEHEIGHT));
		this.setOpaque(false);

		this.setMaximumSize(getPreferredSize());
		this.setMinimumSize(getPreferredSize());
		
		this.add((tp = new TitlePanel()));
	}

	public B1Titlebar(String text, boolean icon, boolean title, boolean button) {
		this(icon, title, button);
		// tp exists from the chained constructor; the title shows only when the title part was
		// built.
		tp.setTitle(text);
	}
}
