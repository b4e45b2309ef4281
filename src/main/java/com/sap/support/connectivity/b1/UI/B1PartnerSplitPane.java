package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.rcsc.SystemSelectionTable;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Split pane with a fixed divider showing the system selection table
 * 
 *
 */



@SuppressWarnings("serial")
public class B1PartnerSplitPane extends JSplitPane {

private SystemSelectionTable systemTable;
private Component servicePanel;
private B1ScrollPane scrollPane;


	/**
	 * Creates the split pane containing the system selection table
	 * 
	 * @throws ODataException
	 * @throws IOException
	 * @throws NoDataException
	 */
	public B1PartnerSplitPane(Component panel) throws NoDataException, IOException, ODataException {
		super(JSplitPane.HORIZONTAL_SPLIT);
		setOpaque(true);
		
		setBorder(BorderFactory.createEmptyBorder()); // no border
		// Disabling the pane keeps the user from dragging the divider.
		setEnabled(false); // no user manual movement of divider
		setDividerSize(0); // move divider border visually out of display
		// The table constructor's exceptions propagate to the caller. The panel argument is not
		// added.
		add(scrollPane = new B1ScrollPane(systemTable = new SystemSelectionTable(null, true ,true)));
		
	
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
		// The height is fixed at 420 and the width follows the content. Min and max return the
		// same value, so layouts cannot resize the pane.
		return new Dimension(super.getPreferredSize().width, 420);
	}


}
