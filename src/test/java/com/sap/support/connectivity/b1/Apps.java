package com.sap.support.connectivity.b1;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.StartApp;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;

/** Starts an app as the program does and finds its parts on the screen. */
public final class Apps {

	private Apps() {
	}

	/** StartApp.main with the given parameters; returns the window once it is shown */
	public static WizardDialog start(String... args) throws Exception {
		new File(System.getProperty("java.io.tmpdir")).mkdirs();
		StartApp.main(args);
		for (int i = 0; i < 200 && (Context.getWizardDialog() == null || !Context.getWizardDialog().isShowing()); i++) {
			Thread.sleep(100);
		}
		EventQueue.invokeAndWait(() -> { });
		return Context.getWizardDialog();
	}

	/** the first component of that class inside the container */
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
