/*
 * Summary page whose EditorPanel and autoUpdate flag are static, so every instance and every
 * static helper shares them. With autoUpdate on, the center, bold and plain helpers write straight
 * into the editor; otherwise they buffer into Context. The failed and success helpers always
 * buffer into Context, with red or green font tags.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.ContextHTMLMessageType;

public class MessagePanel extends WizardPanel {
  private static EditorPanel editorPanel = new EditorPanel();
  private static boolean     autoUpdate = false;

  public MessagePanel() {
    super();
    setName(Context.GUIi18n.getString("Summary"));
  }

  /**
   * Swaps in a new shared editor, so later static writes go to it, then clears the buffered
   * messages.
   */
  public void showHTMLMessage() {
    remove(editorPanel);
    add(editorPanel = new EditorPanel());
    Context.resetHTMLmessage();
  }

  public void showHTMLMessageHeader(boolean showHeader) {
    remove(editorPanel);
    add(editorPanel = new EditorPanel(showHeader));
    Context.resetHTMLmessage(showHeader);
  }

  public static final void addCenterHTMLMessage(String htmlMessage) {
    // Wraps the text in a centered div before either destination.
    htmlMessage = "<div style=\"text-align:center\">" + htmlMessage + "</div>";

    if (autoUpdate)
      editorPanel.addText(htmlMessage);
    else
      Context.addHTMLMessage(htmlMessage);
  }

  public static final void addBoldMessage(String htmlMessage) {

    if (autoUpdate)
      editorPanel.addText(htmlMessage);
    else
      Context.addMessage(ContextHTMLMessageType.BOLD, htmlMessage);
  }

  public static final void addHTMLMessage(String htmlMessage) {
    if (autoUpdate)
      editorPanel.addText(htmlMessage);
    else
      Context.addHTMLMessage(htmlMessage);
  }

  public static final void addFailedMessage(String htmlMessage) {
    // Ignores autoUpdate and always buffers, wrapping the text in a red font tag with the Context
    // font face and size.
    Context.addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize()
        + "\" color=\"red\"> " + htmlMessage + " </font> ");
  }

  public static final void addSuccessMessage(String htmlMessage) {
    Context.addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize()
        + "\" color=\"green\"><b>" + htmlMessage + " </b></font> ");
  }

  public static final void removeMessage() {
    Context.resetHTMLmessage();
  }

  @Override public void setButtonInformation() {

    // Partners outside SIW get the new and close buttons; everyone else gets close only.
    Navigator.setButtons((Context.isPartner() && !Context.isSIW()) ? ButtonSetting.PARTNER_NEW_CLOSE
        : ButtonSetting.SUMMARY_ONLY_CLOSE);
  }

  public static EditorPanel getEditorPanel() {
    return editorPanel;
  }

  public static void setEditorPanel(EditorPanel editorPanel) {
    MessagePanel.editorPanel = editorPanel;
  }

  @Override protected boolean doNext() {
    // For partners, clears the system number and jumps to login, returning false to block the
    // default next step.
    if (Context.isPartner()) {
      Context.setSystemNumber("");
      Navigator.setToLogin();
      return false;
    } else {
      return super.doNext();
    }
  }

  public boolean isAutoUpdate() {
    return autoUpdate;
  }

  /**
   * An instance setter that changes the static flag for all instances.
   */
  public void setAutoUpdate(boolean autoUpdate) {
    MessagePanel.autoUpdate = autoUpdate;
  }

}
