/*
 * Sets up a file chooser that picks directories only, and hides parts of its UI by walking its
 * component tree once at construction. Two static flags decide which toolbar buttons and filter
 * controls stay visible; being static, they are shared by all instances and each constructor call
 * overwrites them. createDialog swaps the dialog icon.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * DirectoryChooser lets the user select folders only.
 */
public class DirectoryChooser extends JFileChooser {

	private String fileName = "", choosertitle = null;
	private String directory = "C:" + Context.SEP;
	private static boolean upFolderIcon = false;
	private static boolean filter = false;

	public DirectoryChooser() {
		// Passes an empty directory rather than null, so the "C:" default is not used here.
		this("", "", null, false, false);
	}

	public DirectoryChooser(String fileName, String directory, String title, boolean upFolderIcon, boolean filter) {

		DirectoryChooser.upFolderIcon = upFolderIcon;
		DirectoryChooser.filter = filter;

		// Only a null directory falls back to the default in the directory field.
		this.setCurrentDirectory(new File((directory == null) ? this.directory : directory));
		this.setDialogTitle(title == null ? null : title);
		this.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// Runs before the accept-all filter is removed, while the filter combo still selects it;
		// the check on the selected item depends on that.
		disableComponents(this);
		this.setAcceptAllFileFilterUsed(false);
	}

	private final static void disableComponents(Container cont) {
		int len = cont.getComponentCount();

		for (int i = 0; i < len; i++) {
			Component comp = cont.getComponent(i);

			if (comp instanceof JButton) {
				JButton b = (JButton) comp;
				Icon icon = b.getIcon();

				// The up-folder button and buttons without an icon are left alone; every other
				// icon button is shown only when upFolderIcon is true.
				if (icon != null && icon != UIManager.getIcon("FileChooser.upFolderIcon")) {
					b.setVisible(upFolderIcon);
				}
			} else if (comp instanceof JComboBox) {
				Object sel = ((JComboBox) comp).getSelectedItem();
				if (sel.toString().contains("AcceptAllFileFilter")) {
					comp.setVisible(filter);
				}
			} else if (comp instanceof JLabel) {
				if (((JLabel) comp).getText().equals(UIManager.getString("FileChooser.filterLabelText"))) {
					comp.setVisible(filter);
				}
			} else if (comp instanceof Container)
				disableComponents((Container) comp);
		}
	}

	/**
	 * Replaces the dialog icon with an empty transparent image.
	 */
	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException {
		JDialog dialog = super.createDialog(parent);
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		dialog.setIconImage(image);
		return dialog;
	}
}
