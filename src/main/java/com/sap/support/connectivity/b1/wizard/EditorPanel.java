/*
 * Shows HTML content read-only in a scrollable editor pane and opens clicked links in the system
 * browser. Each panel owns one HTMLEditorKit and one HTMLDocument. Its constructors first prepare
 * the message held by Context and then build the nested ScrollPane, whose Message pane appends
 * that message to the document. Later calls to update and addText append more HTML to the end of
 * the same document.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkEvent.EventType;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class EditorPanel extends B1Panel {
	private static final Logger LOGGER = Logger.getLogger("global");

	HTMLEditorKit kit = new HTMLEditorKit();
	HTMLDocument doc = new HTMLDocument();
	JEditorPane ep;
	public ScrollPane sp;

	/**
	 * Wraps the Message pane with custom scroll bars; constructing it also assigns the outer ep
	 * field.
	 */
	private final class ScrollPane extends JScrollPane {

		private final class Message extends JEditorPane implements ActionListener, HyperlinkListener  {
			private final DefaultCaret caret;
			public Message(boolean showHeader) {
				caret = (DefaultCaret) getCaret();
				// Keeps the caret in place when text is appended, so inserting at the end does not
				// scroll the view down to it.
				caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
				doc.putProperty("IgnoreCharsetDirective", new Boolean(true)); // ignore charset meta tags so non-Latin text is not garbled
				// Lets text without its own style use this component's font and color.
				this.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
				// setEditorKit installs a fresh default document, so doc must be set after it.
				// Otherwise the inserts made through kit and doc would not appear in this pane.
				setEditorKit(kit);
				setDocument(doc);

				StyleContext.NamedStyle centerStyle = StyleContext.getDefaultStyleContext().new NamedStyle();
				StyleConstants.setAlignment(centerStyle, StyleConstants.ALIGN_CENTER);

				this.addHyperlinkListener(this);
				setEditable(false);
				try {
					// Appends at the current end with pop and push depths of 0, and showHeader
					// picks which message is read. Insert errors are only logged at FINEST, and
					// the pane keeps its earlier content.
					kit.insertHTML(doc, doc.getLength(), showHeader ? Context.getHTMLMessage() : Context.getHTMLMessageNoHeader(), 0, 0, null);
				} catch (BadLocationException | IOException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
				}
			};

			@Override
			public final void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks act: hover enter and exit events are ignored. Without Desktop
				// support a click does nothing.
				if (e.getEventType() == EventType.ACTIVATED) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(e.getURL().toURI());
						} catch (IOException | URISyntaxException e1) {
							LOGGER.log(Level.FINEST, e1.getMessage(), e1);
						}
					}
				} 
			}

			@Override
			public final void actionPerformed(ActionEvent e) {
				try {
					// A malformed command throws MalformedURLException, which is an IOException,
					// so it is logged like a failed load and the current page stays.
					URL url = new URL(e.getActionCommand());
					this.setPage(url);
				} catch (IOException ioex) {
					LOGGER.log(Level.FINEST, "Bad URL: " + e.getActionCommand());
				}
			}
		}

		public ScrollPane(boolean showHeader) {
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setBorder(getEmptyBorder5555());
			setViewportView(ep = new Message(showHeader));
			setViewportBorder(null);
			getVerticalScrollBar().setUI(new B1ScrollBarUI());
			getHorizontalScrollBar().setUI(new B1ScrollBarUI());
		}
	}

	/**
	 * Relies on sp, which every constructor sets. Content larger than the viewport is then cut off
	 * instead of being scrollable.
	 */
	public void disableScrollBar(){
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	}
	
	public EditorPanel() {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		add(sp = new ScrollPane(true));
	}
	public EditorPanel(boolean showHeader) {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		add(sp = new ScrollPane(showHeader));
	}
	/**
	 * Replaces the Context message with htmldoc, using showHeader for the reset, before the pane
	 * reads it. In the reverse order the pane would show the previous message.
	 */
	public EditorPanel(String htmldoc, boolean showHeader) {
		Context.resetHTMLmessage(showHeader);
		Context.addHTMLMessage(htmldoc);
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		add(sp = new ScrollPane(showHeader));
	}

	public EditorPanel(String htmlPath, String ohtml) throws IOException {
		this(htmlPath, ohtml, true);
	}
	/**
	 * Resets the message without a header, then loads it from htmlPath with ohtml only if the path
	 * is an existing regular file; otherwise the pane shows the reset message. showHeader still
	 * picks which message getter the pane uses.
	 */
	public EditorPanel(String htmlPath, String ohtml, boolean showHeader) throws IOException {
		Context.resetHTMLmessage(false);
		File f = new File(htmlPath);
		if (f.exists() && !f.isDirectory()) {
			Context.setHTMLmessage(htmlPath, ohtml);
		}
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		add(sp = new ScrollPane(showHeader));
	}
	/**
	 * Shows Context's current message with its header first, then appends str after it.
	 */
	public EditorPanel(String str) {
		this();
		addText(str);
	}
	/**
	 * Returns the whole document as HTML markup, including the message inserted at construction.
	 */
	public String getText() {
		return ep.getText();
	}

	/**
	 * Appends the current Context message without its header. Nothing already shown is removed, so
	 * calling this twice appends the message twice.
	 */
	public final void update() {
		try {
			kit.insertHTML(doc, doc.getLength(), Context.getHTMLMessageNoHeader(), 0, 0, null);
		} catch (BadLocationException | IOException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
		}
	}
	/**
	 * Repaints and revalidates so the grown content and scroll range take effect. On failure only
	 * a FINEST log entry is written.
	 */
	public final void addText(String str) {
		try {
			kit.insertHTML(doc, doc.getLength(), str, 0, 0, null);
			repaint();
			revalidate();
		} catch (BadLocationException | IOException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
		}
	}


}
