/*
 * Unpacks a ZIP archive, given either as a hex string or as a file, into an output folder, and
 * separately lets the user pick a directory with a folder chooser. Each constructor stores the
 * target folder, creates it on disk and opens one ZipInputStream over the archive. The extract
 * methods then read that shared forward-only stream, extractToDisk writing every entry whose
 * resolved path stays inside the folder and extractSingleFileToDisk scanning for one named entry.
 * save() does not touch the stream and only records the chosen directory in downloadDir.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.UI.B1OptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.xml.bind.DatatypeConverter;

public class Unzip
{
  private static final Logger LOGGER      = Logger.getLogger("global");

  private String             outputFolder;
  /**
   * Shared entry stream; each getNextEntry call moves past the previous entry, so entries can be
   * read only once per instance.
   */
  private ZipInputStream zis;
  private String             filename = null;
  private File               downloadDir;

  public Unzip(final String zipString, final String outputFolder) throws NoSuchFileException, IOException, InterruptedException
  {
    this.outputFolder = outputFolder;
    mkDir();
    // parseHexBinary turns each pair of hex digits into one byte, so the archive is read from
    // memory; malformed hex raises IllegalArgumentException before any stream is made.
    zis = new ZipInputStream(
        new ByteArrayInputStream(DatatypeConverter.parseHexBinary(zipString)));
  }

  public final void save() {
    final String choosertitle = null;
    final JFileChooser chooser = new JFileChooser()
    {
      private static final long serialVersionUID = 1L;
      @Override
      protected JDialog createDialog(final Component parent) throws HeadlessException {
        final JDialog dialog = super.createDialog(parent);
        final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB_PRE);
        dialog.setIconImage(image);
        return dialog;
      }
    };
    // Browsing starts at the root of drive C, with the separator taken from Context.
    chooser.setCurrentDirectory(new File("C:" + Context.SEP));
    chooser.setDialogTitle(choosertitle);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // Hides buttons found among the chooser's child components, so it must run after the chooser
      // has been constructed.
      disableButtons(chooser);
    chooser.setAcceptAllFileFilterUsed(false);
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      downloadDir = chooser.getSelectedFile();
    }
  }

  /**
   * Walks the component tree depth first, recursing into any non-button Container, and hides
   * matching buttons at any nesting depth.
   */
  private static final void disableButtons(final Container c)
  {
      int len = c.getComponentCount();
      for (int i = 0; i < len; i++)
      {
          Component comp = c.getComponent(i);
          if (comp instanceof JButton)
         {
          JButton b = (JButton) comp;
          Icon icon = b.getIcon();
          // Only buttons with an icon other than the up-folder icon are hidden; text-only buttons
          // have no icon and stay visible.
          if (icon != null && icon != UIManager.getIcon("FileChooser.upFolderIcon"))
          {
           b.setVisible(false);
          }
         }
         else if (comp instanceof Container) disableButtons((Container) comp);
      }
  }

  public Unzip(File zipFile, String outputFolder, final String filename) throws NoSuchFileException, IOException, InterruptedException
  {
    this.filename = filename;
    this.outputFolder = outputFolder;
    mkDir();

    try
    {
      zis = new ZipInputStream(new FileInputStream(zipFile));
    }
    catch (FileNotFoundException e)
    {
      // A missing file is logged and shown in an error dialog rather than thrown to the caller.
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      B1OptionPane.showErrorDialog("Unzip1", e.getMessage());
    }
  }

  public Unzip(File zipFile, String outputFolder) throws NoSuchFileException, IOException, InterruptedException
  {
    this.outputFolder = outputFolder;
    mkDir();

    try
    {
      zis = new ZipInputStream(new FileInputStream(zipFile));
    }
    catch (FileNotFoundException e)
    {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      B1OptionPane.showErrorDialog("Unzip1", e.getMessage());
    }
  }

  private void mkDir() throws NoSuchFileException, IOException, InterruptedException
  {
    // mkdirs also creates missing parent folders; a false result is only logged, never thrown.
    if ((new File(this.outputFolder)).mkdirs() == false)
    {
      LOGGER.log(Level.SEVERE, "Unable to create directory", "mkDir()");
    }
  }

  public void extractToDisk() throws FileNotFoundException, SecurityException, ZipException, IOException
  {
    byte[] buffer = new byte[1024];

    File folder = new File(outputFolder);
    if (!folder.exists())
    {
      if (folder.mkdir() == false)
      {
        LOGGER.log(Level.SEVERE, "Unable to create directory", "extractToDisk()");
      }
    }

    // The trailing separator stops sibling folders from matching: with folder /out, an entry
    // resolving to /out2/x does not start with "/out/" and neither does "../x", so both are
    // skipped.
    String folderPath = folder.getCanonicalPath() + File.separator;

    ZipEntry ze = zis.getNextEntry();

    while (ze != null)
    {
      String fileName = ze.getName();
      File newFile = new File(outputFolder + File.separator + fileName);

      // Skip entries that would be written outside the output folder
      if (!newFile.getCanonicalPath().startsWith(folderPath))
      {
        LOGGER.log(Level.SEVERE, "Skipping entry outside target directory", fileName);
        ze = zis.getNextEntry();
        continue;
      }

      // A directory entry is made as a folder, not written as a file
      if (ze.isDirectory())
      {
        // A directory entry carries no data, so only the folder is made before moving on.
        newFile.mkdirs();
        ze = zis.getNextEntry();
        continue;
      }

      // Parent folders are created first because an entry such as a/b.txt may arrive without a
      // separate a/ entry.
      if ((new File(newFile.getParent())).mkdirs() == false)
      {
        LOGGER.log(Level.SEVERE, "Unable to create directory", "extractToDisk()");
      }

      FileOutputStream fos = new FileOutputStream(newFile);

      try
      {
        int len;
        // read returns bytes of the current entry only and -1 at its end, which ends this loop.
        while ((len = zis.read(buffer)) > 0)
        {
          fos.write(buffer, 0, len);
        }
      }
      finally
      {
        try
        {
          fos.close();
        }
        catch (IOException e)
        {
          LOGGER.log(Level.FINE, "Failed to close FileOutputStream. extractToDisk");
        }
      }

      LOGGER.log(Level.INFO, "unzip : " + newFile.getAbsoluteFile());
      ze = zis.getNextEntry();
    }

    // Closing the stream releases the archive source, so later extract calls on this instance
    // cannot read it.
    zis.closeEntry();
    zis.close();
  }

  public void extractSingleFileToDisk(final String fileName) throws FileNotFoundException, SecurityException, ZipException, IOException
  {

    FileOutputStream out = null;
    try
    {
      // The output file is created before the search, so it exists even when no entry matches.
      out = new FileOutputStream(new File(outputFolder + File.separator + fileName));
      ZipEntry ze;
      while ((ze = zis.getNextEntry()) != null)
      {
        // Names are compared exactly, so an entry stored as dir/saprouttab does not match
        // saprouttab.
        if (ze.getName().equals(fileName))
        {
          byte[] buffer = new byte[8192];
          int len;
          while ((len = zis.read(buffer)) != -1)
          {
            out.write(buffer, 0, len);
          }
          out.close();
          return;
        }
      }
    }
    finally
    {
      try
      {
        if (out != null)
        {
          out.close();
        }
      }
      catch (IOException e)
      {
        LOGGER.log(Level.FINE, "Failed to close Stream. extractSingleFileToDisk");
      }
    }

  }

  public void extractSaprouttabToDisk() throws FileNotFoundException, SecurityException, ZipException, IOException
  {
    extractSingleFileToDisk("saprouttab");
  }

}
