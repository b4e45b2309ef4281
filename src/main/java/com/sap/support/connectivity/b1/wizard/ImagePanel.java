/*
 * Wizard panel that paints one BufferedImage at its top-left corner. The image comes from a
 * classpath resource, from a file, or directly from the caller.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1OptionPane;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class ImagePanel extends WizardPanel {
  private static final Logger LOGGER = Logger.getLogger("global");
  private BufferedImage       image;

  /**
   * A relative resource name resolves against this class's package; on failure the error is
   * logged, a dialog is shown, and image stays null.
   */
  public ImagePanel() {
    super();
    try {
      loadFromResource("resources/intro");
    } catch (final IOException e) {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      B1OptionPane.showErrorDialog("Image1", e.getMessage());
    }
  }

  /**
   * Unlike the default constructor, load failures propagate to the caller.
   */
  public ImagePanel(String resName) throws IOException {
    super();
    loadFromResource(resName);
  }

  public ImagePanel(BufferedImage image) {
    this.image = image;
  }

  /**
   * Draws at natural size from the origin, with no scaling to the panel.
   */
  @Override public final void paintComponent(Graphics g) {
    g.drawImage(image, 0, 0, null);
  }

  public final BufferedImage getImage() {
    return image;
  }

  public final void setImage(BufferedImage image) {
    this.image = image;
  }

  public final void loadFromFile(String path) throws IOException {
    // ImageIO.read returns null when no reader handles the file, so image can become null without
    // an exception.
    image = ImageIO.read(new File(path));
  }

  public final void loadFromResource(String resName) throws IOException {
    final URL url = this.getClass().getResource(resName);
    // A missing resource becomes a FileNotFoundException rather than a null URL passed to ImageIO.
    if (url == null)
      throw new FileNotFoundException(resName);
    final BufferedImage img = ImageIO.read(url);
    this.image = img;
  }
}
