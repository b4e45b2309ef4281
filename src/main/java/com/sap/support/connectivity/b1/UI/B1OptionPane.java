package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Shows a dialog showing diffrent things, depending on the options-Integer.<p>
 * In Context: Information, Error, warning messages output with possibility to choice an option
 * 
 */
public class B1OptionPane extends B1ModalDialog {
	/**
	 * Shared by every B1OptionPane, since the field is static.
	 */
	private static final Logger	LOGGER			= Logger.getLogger("global");

	/**
	 * The icon images are loaded relative to the SingleLight class from the root resources folder.
	 */
	final ImageIcon errorIcon	= new ImageIcon(SingleLight.class.getResource("/resources/error.png"));
	final ImageIcon	warningIcon	= new ImageIcon(SingleLight.class.getResource("/resources/warning.png"));
	final ImageIcon	infoIcon	= new ImageIcon(SingleLight.class.getResource("/resources/information.png"));
	
	/**
	 * This is static and reassigned by each constructor before the panels are built. ButtonPanel()
	 * reads it for its last button.
	 */
	private static String buttonText = Context.GUIi18n.getString("OK");
	
	private String message;
	
	/**
	 * Holds the text of the last button pressed in any B1OptionPane. The question methods return
	 * it after the constructor returns. Each dialog starts it at its default button, so a dialog
	 * closed without a button press gives that button's text.
	 */
	private static String buttonSelection;
	/**
	 * These flags are static and set by each constructor before the MessagePanel is built. The
	 * Icon and ButtonPanel constructors read them at that moment.
	 */
	private static boolean isError=false;
	private static boolean isWarning=false;
	private static boolean isYesNo=false;

	
	/** x-position depending on owning Component */
	int pX;
	/** y-position depending on owning Component */
	int pY;

	/**
	 * This is set from option 2 in the constructor and must be assigned before MessagePanel is
	 * created. Both MessagePanel constructors and ButtonPanel read it.
	 */
	private boolean isOkCancel;

	/** Optional parameter if an additional content has to shown in the dialog */
	private static Component comp;

	/**
	 * Panel showing the message part
	 * 
	 */
	private final class MessagePanel extends B1Panel {

		/**
		 * Panel with the Icon ( error, warning or info)
		 */
		private class IconPanel extends B1Panel {
			
			/** the icon image */
			@SuppressWarnings("serial")
			private class Icon extends B1Button {
				public Icon() {
					setOpaque(false);
					setBorder(new EmptyBorder(0, 0, 0, 0));
					setFocusable(false);
					setFocusPainted(false);
					setContentAreaFilled(false);
					setBorder(null);
					setBackground(Color.WHITE);
					// The error icon takes precedence over the warning icon. Any option other than
					// 0 or 2 gets the info icon.
					setIcon(isError ? errorIcon : isWarning ? warningIcon : infoIcon);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getMaximumSize() {
					return getPreferredSize();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getMinimumSize() {
					return getPreferredSize();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getPreferredSize() {
					// Max and min return this preferred size, so layouts never stretch or shrink
					// the icon.
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
				}
			}

			public IconPanel() {
				setBorder(getEmptyBorder5555());
				setOpaque(false);
				add(new Icon());
			}

		}

		/**
		 * Panel with the message text
		 * 
		 */
		private final class TextPanel extends B1Panel {

			/**
			 * Static container for the message text
			 * 
			 */
			private final class Text extends JTextArea {
				/**
				 * Constructs a new container, initialised with the value of {@link B1OptionPane#message}
				 * 
				 */
				public Text() {
					super(message);
					setEditable(false);
					setOpaque(false);
				}

				/**
				 * Sets the popup title.
				 * @param title
				 * 
				 */
				@SuppressWarnings("unused")
				public final void setTitle(String title) {
					// This replaces the message body, because the method calls setText.
					this.setText(title);
				}
			}

			/**
			 * TextPanel contains the message part.
			 */
			public TextPanel() {

				setBorder(getEmptyBorder5555());
				// The text area is stacked vertically and left-aligned inside the panel.
				setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
				setAlignmentX(LEFT_ALIGNMENT);
				setOpaque(false);
				Text text = new Text();
				add(text);
				
			}

			/**
			 * b1:
			 * 
			 * @param border
			 * Textarea with border
			 */
			public TextPanel(Border border) {
				this();
				// The border passed in replaces the default 5-pixel spacer set by this().
				setBorder(border);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public final Dimension getMaximumSize() {
				return getPreferredSize();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public final Dimension getPreferredSize() {
				// Fixing min and max to this size keeps BorderLayout from resizing the text area.
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
			}
		}

		/**
		 * Panel with JTable in center
		 * 
		 */
		private final class JTableView extends JTable {
			public JTableView(Object[][] data, Object[] columnames) {
				super(data, columnames);
			}

			/**
			 * Creates a table backed by the given model.
			 * @param tableModel 
			 */
			public JTableView(TableModel tableModel) {
				super(tableModel);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// The renderer is chosen by the runtime class of the cell value rather than the
				// column class. A null cell falls back to the column's renderer.
				Object value = getValueAt(row, column);
				if (value != null) {
					return getDefaultRenderer(value.getClass());
				} else
					return super.getCellRenderer(row, column);
			}
		}
	
		/**
		 * Panel with the message buttons
		 * 
		 */
		private final class ButtonPanel extends B1Panel {

			private final class MessageButton extends B1Button {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getMaximumSize() {
					return getPreferredSize();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getMinimumSize() {
					return getPreferredSize();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
				}

				/**
				 * {@inheritDoc}
				 * @param text 
				 */
				public MessageButton(String text) {
					super(text);
					addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							
							// Any button in an error dialog also disposes the wizard dialog, if
							// one exists.
							if (isError && Context.getWizardDialog() != null)
								Context.getWizardDialog().dispose();
							// The localized label of the pressed button is what callers receive as
							// the selection.
							buttonSelection = ((MessageButton) ae.getSource()).getText();
							dispose();
						}
					});
				}
			}
			
			
			
			private final class Button extends B1Button {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getMaximumSize() {
					return getPreferredSize();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getMinimumSize() {
					return getPreferredSize();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public final Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
				}

				/**
				 * {@inheritDoc}
				 * @param text 
				 */
				public Button(String text) {
					super(text);
					addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent ae) {
							// Unlike MessageButton, this listener never closes the wizard dialog.
							buttonSelection = ((Button) ae.getSource()).getText();
							dispose();
						}
					});
				}
			}

			/**
			 * Set up the position and middle buttons.
			 * 
			 * @throws MissingResourceException
			 */
			public ButtonPanel() throws MissingResourceException {
					setBorder(getEmptyBorder5555());
					setOpaque(false);
					setLayout(new FlowLayout(FlowLayout.RIGHT));
					
					// Option 4 gives Yes followed by the buttonText button, which the constructor
					// has set to No.
					if(isYesNo){
						add(new MessageButton(Context.GUIi18n.getString("Yes")));	
						}
					
					if (isOkCancel){
						add(new MessageButton(Context.GUIi18n.getString("OK")));
						}
					
					// This button is always added last. Its label comes from the static buttonText
					// chosen in the constructor.
					add(new MessageButton(buttonText)); 

			}

			/**
			 * Constructor that adds a button for each of the given texts
			 * 
			 * @param Buttontext array with the texts of the buttons to add
			 */
			public ButtonPanel(String[] Buttontext) {
					setBorder(getEmptyBorder5555());

					setOpaque(false);
					setLayout(new FlowLayout(FlowLayout.RIGHT));
					
					// Each entry is already a localized label.
					for (String bn : Buttontext)
					add(new Button(bn));
			}
			

		}

		

		/**
		 * Positions the text, the optional content and the buttons
		 * 
		 * @param option 
		 */
		public MessagePanel(int option) {

			setBackground(Color.BLUE);

			setOpaque(false);
			setLayout(new BorderLayout());
			// With an extra component, the text gets wider padding (10 top and bottom, 20 left and
			// right) and sits above it. Without one, the 5-pixel default is used.
			add(comp == null ? new TextPanel() : new TextPanel(BorderFactory.createEmptyBorder(10, 20, 10, 20)), BorderLayout.NORTH);
			if (comp != null) {
				// The extra component is scrolled and fills the center, with the buttons below.
				add(new B1Panel(BorderFactory.createEmptyBorder(10, 10, 10, 5), new B1ScrollPane(comp), new BorderLayout(), BorderLayout.CENTER));
			}

			// Option 0 adds Yes/No, option 1 adds Yes/No/Cancel, and -1 adds no buttons. When
			// isOkCancel is set, OK/Cancel is added whatever the option.
			if (option != -1 && !isOkCancel) {
						/** Dialog Message where the user can classify.
						  */
				if (option == 0) {
					add(new ButtonPanel(new String[] { Context.GUIi18n.getString("Yes"), Context.GUIi18n.getString("No") }), BorderLayout.SOUTH);
					}
				
				else if (option == 1) {
					add(new ButtonPanel(new String[] { Context.GUIi18n.getString("Yes"), Context.GUIi18n.getString("No"), Context.GUIi18n.getString("Cancel") }),
							BorderLayout.SOUTH);
				
				}
				/**
				  * One possible Button to press
				  */
				  
				else if (option == 0) {
					add(new ButtonPanel(new String[] { Context.GUIi18n.getString("Yes") }),BorderLayout.SOUTH);
				}
					
				
				}
				
			// OK and Cancel buttons
			else{
				// Reached when isOkCancel is true or option is -1.
				add(new ButtonPanel(new String[] { Context.GUIi18n.getString("OK"),Context.GUIi18n.getString("Cancel") }),BorderLayout.SOUTH);
			}
		}
		
		public MessagePanel() {
			setBackground(Color.BLUE);

			setOpaque(false);
			setLayout(new BorderLayout());
			// This layout has no extra component: icon on the left, text in the center, and
			// standard buttons at the bottom.
			add(new IconPanel(), BorderLayout.WEST);
			add(new TextPanel(), BorderLayout.CENTER);
			add(new ButtonPanel(), BorderLayout.SOUTH);
		}
	}

	/**
	 * Constructor to show a dialog with the requested title and message text, with or without an additional component.
	 * 
	 * @param comp
	 *            optional component with additional content
	 * @param message
	 * 
	 * @param title
	 * 
	 * @param option
	 * 
	 */
		
	public B1OptionPane(Component comp,String message, String title, int option) {

		super(title);
		this.message=message;
		// This writes the static comp, so it also replaces the component of any earlier pane.
		this.comp = comp;
		buttonText=Context.GUIi18n.getString("OK");
		
		// Default Option zu Null ---> angezeigter Button = "Cancel"
		buttonText=0==option?Context.GUIi18n.getString("Cancel"):Context.GUIi18n.getString("OK");
		
		// Default Option 3 ---> angezeigter Button = "OK"
		if (3==option){
			buttonText=Context.GUIi18n.getString("OK");
		}
		
		// The flags below must be set before the MessagePanel is created, because its inner
		// constructors read them. Option mapping: 0 is error, 2 is warning with OK/Cancel, 3 is
		// Yes/No without icon, and 4 is Yes/No with the info icon.
		isError=0==option?true:false;
		isWarning=2==option?true:false;
		
		isYesNo=option==4?true:false;
		
		isOkCancel=2==option?true:false;
		if (isOkCancel){
			buttonText=Context.GUIi18n.getString("Cancel");
		}
		
		if (isYesNo){
			buttonText=Context.GUIi18n.getString("No");
		}
		
		// Options 2 and 3 use the layout with no icon, which can hold comp. All others use icon,
		// text and standard buttons, and ignore comp.
		add(option!=3 && !isOkCancel?new MessagePanel():new MessagePanel(0));

		if (comp != null) {
			// Example: a component 400 wide gives a minimum width of 430. The height property must
			// parse as an int, or NumberFormatException is thrown.
			setMinimumSize(new Dimension(comp.getPreferredSize().width + 30, Integer.parseInt(Context.B1PROPERTIES
					.getString("b1.ui.size.popup.height"))));
		}	
		
		// Closing the window by its frame answers as the default button above does.
		buttonSelection = buttonText;
		// pack has to run after all content is added, so the size fits it, and before positioning.
		pack();
		setLocationRelativeTo(Context.getWizardDialog());
		setVisible(true);
	}
	
	
	
	public static void showErrorSupportDialog(String mkey) {
        // A null or unknown key shows a fixed English error text and logs nothing.
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
        }else {
                    LOGGER.log(Level.SEVERE, Context.MESSAGES.getString(mkey));
                    // The support text is appended directly after the message, with no separator.
                    new B1OptionPane(null,Context.MESSAGES.getString(mkey) + Context.MESSAGES.getString("SUPPORTTEXT"),Context.MESSAGES.getString("Error"),0);
        }
        
       
	}
	
	
	public static void showErrorSupportDialog(String mkey, Object... args) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
        }else {
                    LOGGER.log(Level.SEVERE, Context.MESSAGES.getString(mkey));
                    // MessageFormat fills {0}, {1} and so on from args. For example, "File {0}
                    // missing" with "a.txt" gives "File a.txt missing". Single quotes in the
                    // pattern act as escapes.
                    new B1OptionPane(null,MessageFormat.format(Context.MESSAGES.getString(mkey),args) + Context.MESSAGES.getString("SUPPORTTEXT"),Context.MESSAGES.getString("Error"),0);
        }
          
       
	}
		
	/*
	 * Error - Popup #######################################################
	 */
	/**
	 * shows an Error Popup with the given Text mkey, without a support message. The Error popup has the Title "Error"
	 * @param the key of the messagecatalog
	 */
	
	public static void showErrorDialog(String mkey, Object... args) {
	        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
	        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
	        }else {
	           LOGGER.log(Level.SEVERE, Context.MESSAGES.getString(mkey));
	            
	            new B1OptionPane(null,MessageFormat.format(Context.MESSAGES.getString(mkey), args),Context.MESSAGES.getString("Error"),0);
	            
	            
	        }
	}
	


	/**
	 * shows an Error Popup with the given Text mkey, without a support message. The Error popup has the Title "Error"
	 * @param the key of the messagecatalog
	 */
	public static void showErrorDialog(String mkey) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
        }else {
                    LOGGER.log(Level.SEVERE, Context.MESSAGES.getString(mkey));
                   
                    new B1OptionPane(null,Context.MESSAGES.getString(mkey),Context.MESSAGES.getString("Error"),0);
        }
        
       
	}
	
	/*
	 * Warning - Popup #######################################################
	 */
	
	/**
	 * shows a Warning Popup with the given Text mkey with a support message. The Error popup has the Title "Warning"
	 * @param the key of the messagecatalog, args optional arguments
	 * 
	 */
	public static void showWarningSupportDialog(String mkey) {
            if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
            	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
            } else {
                LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
                
               
                // Option 2 gives OK and Cancel buttons with no icon.
                new B1OptionPane(null,Context.MESSAGES.getString(mkey) + Context.MESSAGES.getString("SUPPORTTEXT"),Context.MESSAGES.getString("Warning"),2);
                
            }
	}
	

		
	public static void showWarningSupportDialog(String mkey, Object... args) {
	    if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
	    	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
	    } else {
	        LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
	        
	       new B1OptionPane(null,MessageFormat.format(Context.MESSAGES.getString(mkey), args) + Context.MESSAGES.getString("SUPPORTTEXT"),Context.MESSAGES.getString("Warning"),2);
	        }
	}

	
	
	/**
	 * shows a Warning Popup with the given Text mkey, without a support message. The Error popup has the Title "Warning"
	 * @param the key of the messagecatalog
	 * 
	 */
	
	public static void showWarningDialog(String mkey) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
        	
        } else {
            LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
            
            new B1OptionPane(null,Context.MESSAGES.getString(mkey),Context.MESSAGES.getString("Warning"),2);          
        }
	}
	
	
	public static void showWarningDialog(String mkey, Object... args) {
	        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
	        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
	        } else {
	           LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
	           new B1OptionPane(null,MessageFormat.format(Context.MESSAGES.getString(mkey), args),Context.MESSAGES.getString("Warning"),2);
	        }
	}
	
	/**
	 * shows an Information Popup with the given Text mkey and the title "Information"
	 * @param the key of the messagecatalog
	 * 
	 */
	
	public static void showInformationDialog(String mkey) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
            
        } else {
                LOGGER.log(Level.INFO, Context.MESSAGES.getString(mkey));
                
                // Option 1 gives the info icon and a single OK button.
                new B1OptionPane(null,Context.MESSAGES.getString(mkey),Context.MESSAGES.getString("Information"),1);
        }
	}
	
    public static void showInformationDialog(String mkey, Object... args) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
        } else {
            LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
            
            new B1OptionPane(null,MessageFormat.format(Context.MESSAGES.getString(mkey), args),Context.MESSAGES.getString("Information"),1) ;
        }
    }
	
    /**
     * shows a Question Popup about saving unsaved changes
     * @param the key of the messagecatalog
     * @return the text of the pressed button
     */
    public static String showSaveChangesDialog(String mkey) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
        } else {
                LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
                
                // Option 4 shows Yes and No. The returned value is the localized label of the
                // pressed button.
                new B1OptionPane(null,Context.MESSAGES.getString(mkey),Context.MESSAGES.getString("SaveChanges"),4);
                
        }
        // If the key was missing, this returns the selection from the error dialog.
        return buttonSelection;
	}
    
    
    /**
     * shows a Question Popup about saving unsaved changes
     * @param the key of the messagecatalog, args optional arguments
     * @return the text of the pressed button
     */
    
    public static String showSaveChangesDialog(String mkey, Object... args) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
                
        } else {
            LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
            
            new B1OptionPane(null,MessageFormat.format(Context.MESSAGES.getString(mkey), args),Context.MESSAGES.getString("SaveChanges"),4);
        }
        
        return buttonSelection;
    }
    
    /**
     * shows a Question Popup with the given Text mkey, with the title "Information"
     * @param mkey the key of the messagecatalog
     * @return the text of the pressed button
     */
    public static String showQuestionInformationDialog(String mkey) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
                
        } else {
            LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
            
            // Option 3 shows Yes and No without an icon.
            new B1OptionPane(null,Context.MESSAGES.getString(mkey),Context.MESSAGES.getString("Information"),3); 
        }
        
        return buttonSelection;
    }
    
    public static String showQuestionWarningDialog(Component comp,String mkey, Object... args) {
        if (null == mkey || !Context.MESSAGES.containsKey(mkey)) {
        	new B1OptionPane(null,"Unable to find Message key",Context.MESSAGES.getString("Error"),0);
        } else {
                LOGGER.log(Level.WARNING, Context.MESSAGES.getString(mkey));
                
                
                // Only this method passes a component. Option 2 shows it in a scroll pane under
                // the text.
                new B1OptionPane(comp,MessageFormat.format(Context.MESSAGES.getString(mkey),args),Context.MESSAGES.getString("Warning"),2);
            }
        return buttonSelection;
    }
    
    
    
    
    class MyActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is hidden before it is disposed.
			setVisible(false);
			dispose();
		}
	}

	
	
	
}
