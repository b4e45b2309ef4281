/*
 * Defines preset button-bar setups for the wizard. Each ButtonSetting holds four visibility flags,
 * four enable flags, four translated labels and a focus number. Integer masks pick boolean arrays
 * from booleanMap, and label codes pick key sets from buttonMap. The constructor resolves both
 * lookups and translates the keys through Context.GUIi18n. Both maps are filled before the preset
 * instances are built, so callers only read a preset through its getters.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.util.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ButtonSetting {

	/**
	 * Mask keys for booleanMap, each a sum of bits 0 to 3: TTTT is 15 and FTFT is 1 + 4 = 5. Only
	 * these six values are mapped, and the flags a mask gives come from its array in booleanMap,
	 * not from its bits.
	 */
	public static final int TTTT = (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3);
	public static final int FFTT = (1 << 0) | (1 << 1);
	public static final int FTTT = (1 << 0) | (1 << 1) | (1 << 2);
	public static final int FTFT = (1 << 0) | (1 << 2);
	public static final int FFFT = 1;
	public static final int TTFT = (1 << 0) | (1 << 2) | (1 << 3);

	/**
	 * Label-set codes for buttonMap, numbered 1 to 11. They are keys of a different map than the
	 * masks, so FFFT and APPLY_RREFRESH_CLOSE both being 1 does not clash.
	 */
	public static final int APPLY_RREFRESH_CLOSE = 1;
	public static final int GUI_PREVIOUS_NEXT_FINISH_CANCEL = 2;
	public static final int PREVIOUS_NEXT_FINISH_CANCEL = 3;
	public static final int UPDATE_RETRIEVE_CLOSE = 4;
	public static final int RETRIEVE_REFRESH_CLOSE = 5;

	public static final int PREVIOUS_VERIFY_FINISH_CANCEL = 6;
	public static final int PREVIOUS_INSTALL_FINISH_CANCEL = 7;
	public static final int PREVIOUS_NEXT_FINISH_CLOSE = 8;
	private static final int NEW_CLOSE = 9;
	private static final int PREVIOUS_NEW_UPDATE_CANCEL = 10;
	public static final int PREVIOUS_INSTALL_NEXT_CANCEL = 11;
	
	/**
	 * Index 0 to 3 of these arrays follow the key order of the buttonMap entries. Every
	 * constructor replaces these defaults, but the label lookups here still run on each
	 * construction.
	 */
	boolean[] visibles = { true, true, true, true };
	boolean[] enables = { true, true, true, true };
	String[] labels = { 
			Context.GUIi18n.getString("Previous"),
			Context.GUIi18n.getString("Next"),
			Context.GUIi18n.getString("Finish"),
			Context.GUIi18n.getString("Cancel"),
			};
	/**
	 * Stored exactly as passed, with no range check; the presets pass 2, 3 or 4.
	 */
	private int focus;

	/**
	 * Holds four GUI keys per label code. An empty string marks a slot with no label, which
	 * makeGUIKeyArray turns into null.
	 */
	private static final Map<Integer, String[]> buttonMap = new HashMap<Integer, String[]>();
	static {
		buttonMap.put(PREVIOUS_NEXT_FINISH_CLOSE, new String[] { "Previous", "Next", "Finish", "Close" });
		buttonMap.put(PREVIOUS_NEXT_FINISH_CANCEL, new String[] { "Previous", "Next", "Finish", "Cancel" });
		buttonMap.put(PREVIOUS_VERIFY_FINISH_CANCEL, new String[] { "Previous", "Verify", "Finish", "Cancel" });
		buttonMap.put(PREVIOUS_INSTALL_FINISH_CANCEL, new String[] { "Previous", "Install", "Finish", "Cancel" });
		buttonMap.put(UPDATE_RETRIEVE_CLOSE, new String[] { "", "Update", "Retrieve", "Close" });
		buttonMap.put(APPLY_RREFRESH_CLOSE, new String[] { "", "Apply", "Refresh", "Close" });
		buttonMap.put(RETRIEVE_REFRESH_CLOSE, new String[] { "", "Retrieve", "Refresh", "Close" });
		
		buttonMap.put(NEW_CLOSE, new String[] { "Previous", "New", "Finish", "Close" });
		buttonMap.put(PREVIOUS_NEW_UPDATE_CANCEL, new String[] { "Previous", "Verify", "Synchronize", "Cancel" });
		buttonMap.put(PREVIOUS_INSTALL_NEXT_CANCEL, new String[] { "Previous", "Install", "Next", "Cancel" });
	}
	/**
	 * Both maps must be declared above the preset instances. Static initializers run in textual
	 * order, so a preset built earlier would read a null map and class loading would fail.
	 */
	private static final Map<Integer, boolean[]> booleanMap = new HashMap<Integer, boolean[]>();
	static {
		booleanMap.put(TTTT, new boolean[] { true, true, true, true });
		booleanMap.put(TTFT, new boolean[] { true, true, false, true });
		booleanMap.put(FTTT, new boolean[] { false, true, true, true });
		booleanMap.put(FTFT, new boolean[] { false, true, false, true });
		booleanMap.put(FFTT, new boolean[] { false, false, true, true });
		booleanMap.put(FFFT, new boolean[] { false, false, false, true });
	}
	public static final ButtonSetting INIT_TAB_NO_APPLY = new ButtonSetting(FFTT, FFTT, APPLY_RREFRESH_CLOSE, 4);
	/**
	 * Worked example: FTTT (7) makes slots 1 to 3 visible, and FFTT (3) enables only slots 2 and
	 * 3. The labels become {null, Apply, Refresh, Close} after translation, so Apply is shown but
	 * disabled.
	 */
	public static final ButtonSetting INIT_TAB = new ButtonSetting(FTTT, FFTT, APPLY_RREFRESH_CLOSE, 4);
	public static final ButtonSetting INIT_TAB_NO_REFRESH = new ButtonSetting(FTFT, FFFT, APPLY_RREFRESH_CLOSE, 4);
	public static final ButtonSetting INIT_ODATA = new ButtonSetting(FTTT, FTTT, UPDATE_RETRIEVE_CLOSE, 4);
	public static final ButtonSetting INIT_ODATA_NO_RERIEVE = new ButtonSetting(FTFT, FTFT, UPDATE_RETRIEVE_CLOSE, 4);
	public static final ButtonSetting INIT_PANEL = new ButtonSetting(TTTT, TTTT, PREVIOUS_NEXT_FINISH_CANCEL, 2);
	public static final ButtonSetting ONLY_CANCEL = new ButtonSetting(TTTT, FFFT, PREVIOUS_NEXT_FINISH_CANCEL, 4);
	public static final ButtonSetting SUMMARY_ONLY_CLOSE = new ButtonSetting(TTTT, FFFT, PREVIOUS_NEXT_FINISH_CLOSE, 4);
	public static final ButtonSetting PREINSTALLMESSAGE = new ButtonSetting(TTTT, TTFT, PREVIOUS_VERIFY_FINISH_CANCEL, 2);
	public static final ButtonSetting INIT_LOGIN_PANEL = new ButtonSetting(TTTT, FTFT, PREVIOUS_NEXT_FINISH_CANCEL, 2);
	public static final ButtonSetting INIT_TAB_ROUTTAB = new ButtonSetting(FTTT, FTTT, RETRIEVE_REFRESH_CLOSE, 4);
	public static final ButtonSetting INSTALL = new ButtonSetting(TTTT, FTFT, PREVIOUS_INSTALL_FINISH_CANCEL, 2);
	public static final ButtonSetting PARTNER_NEW_UPDATE = new ButtonSetting(TTTT, FTTT, PREVIOUS_NEW_UPDATE_CANCEL, 2);
	public static final ButtonSetting INIT_PANEL_FINISH = new ButtonSetting(TTTT, FFTT, PREVIOUS_NEXT_FINISH_CANCEL, 3);
	public static final ButtonSetting PARTNER_SYSTEM_SELECTION = new ButtonSetting(TTTT, TTFT, PREVIOUS_NEXT_FINISH_CANCEL, 2);
	public static final ButtonSetting PARTNER_NEW_CLOSE = new ButtonSetting(TTTT, FTFT, NEW_CLOSE, 2);
	public static final ButtonSetting PARTNER_UPDATE = new ButtonSetting(TTTT, FFTT, PREVIOUS_INSTALL_NEXT_CANCEL, 3);
	public static final ButtonSetting PARTNER_INSTALL = new ButtonSetting(TTTT, FTFT, PREVIOUS_INSTALL_NEXT_CANCEL, 2);
	public static final ButtonSetting PARTNER_NEW_UPDATE_DISABLED = new ButtonSetting(TTTT, FFFT, PREVIOUS_NEW_UPDATE_CANCEL, 2);

	/**
	 * Resolves both masks and the label code through the static maps. A mask missing from
	 * booleanMap leaves that array null. A label code missing from buttonMap makes makeGUIKeyArray
	 * throw a NullPointerException.
	 */
	public ButtonSetting(int visible, int enable, int label, int focus) {
		// Stores the map entries themselves, not copies, so every setting built with the same mask
		// holds the same array.
		this.visibles = booleanMap.get(visible);
		this.enables = booleanMap.get(enable);
		this.labels = makeGUIKeyArray(buttonMap.get(label));
		this.focus = focus;
	}

	/**
	 * Returns a new array of the same length. Each non-empty key is translated and each empty key
	 * becomes null.
	 */
	private static String[] makeGUIKeyArray(String[] s) {
		ArrayList<String> guiKey = new ArrayList<>();
		for (int i = 0; i < s.length; i++) {
			guiKey.add(s[i].isEmpty() ? null : Context.GUIi18n.getString(s[i]));
		}
		return guiKey.toArray(new String[0]);
	}
	/**
	 * Returns the internal array that is shared through booleanMap. Writing into it changes the
	 * flags of every setting built with the same mask.
	 */
	public boolean[] getVisibles() {
		return visibles;
	}
	public boolean[] getEnables() {
		return enables;
	}
	public String[] getLabels() {
		return labels;
	}
	public int getFocus() {
		return focus;
	}
}
