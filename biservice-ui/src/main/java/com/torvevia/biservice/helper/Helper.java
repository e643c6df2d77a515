/*
 * Loads images and icons from the classpath, or from the file system when no classpath resource
 * exists, and caches them by name in one shared instance. getIcon and getImage check their maps
 * first. On a miss they go through getImageIcon or getImageEx, which both read bytes through
 * buildBuffer. getImage also waits on a MediaTracker until the pixels have loaded, and only then
 * caches the image. log writes output only when debug is enabled for the given class.
 */
package com.torvevia.biservice.helper;

import com.torvevia.biservice.common.WSLogHelper;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class Helper
{
  /**
   * Created on the first getIcon call with a non-null name and keyed by the exact resource string.
   */
  private Map<String, ImageIcon> m_ImageIconMap = null;
  private Map<String, Image> m_ImageMap = null;
  /**
   * Shared by every getImage call, and every image is tracked under ID 0.
   */
  private MediaTracker m_MediaTracker = new MediaTracker(new Canvas());
  private static Helper _instance;

  public static Helper getHelper()
  {
    // Created lazily on the first call, so later calls return the same instance and share its
    // caches.
    if (_instance == null)
      _instance = new Helper();
    return _instance;
  }

  public static void log(Class<?> c, String s)
  {
    if(WSLogHelper.isDebugEnabled(c))
        WSLogHelper.logDebug(c, s);
  }

  protected static ImageIcon getImageIcon(String resource)
  {
    ImageIcon newImage = null;

    byte[] buffer = buildBuffer(resource);
    if (null != buffer)
    {
      newImage = new ImageIcon(Toolkit.getDefaultToolkit().createImage(buffer));
    }
    else
    {
      // When buildBuffer finds no usable classpath resource, the string is passed to ImageIcon as
      // a file name, so this method never returns null.
      newImage = new ImageIcon(resource);
    }

    return newImage;
  }

  protected static Image getImageEx(String resource)
  {
    Image im = null;
    byte[] buffer = buildBuffer(resource);
    if (buffer != null)
    {
      im = Toolkit.getDefaultToolkit().createImage(buffer);
    }
    else
    {
      // Unlike getImageIcon, a missing file gives null instead of an image object.
      if (new File(resource).exists()) {
        im = Toolkit.getDefaultToolkit().getImage(resource);
      }
    }
    return im;
  }

  protected static byte[] buildBuffer(String resource)
  {
    // Class-relative lookup, so a name starting with '/' is resolved from the classpath root, as
    // the icon paths in BIServiceCDSExtension are.
    InputStream is = Helper.class.getResourceAsStream(resource);
    if (is == null)
    {
      WSLogHelper.logWarn(getHelper().getClass(), " Cannot load resource " + resource);
      return null;
    }

    try (is)
    {
      BufferedInputStream bis = new BufferedInputStream(is);
      ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
      byte[] buffer = new byte[1024];
      int n;
      // Copies in 1024-byte chunks until read reports the end of the stream. For example, a
      // 3000-byte image takes reads of 1024, 1024 and 952 bytes.
      while ((n = bis.read(buffer)) > 0)
      {
        outStream.write(buffer, 0, n);
      }
      bis.close();
      outStream.flush();
      byte[] inBuffer = outStream.toByteArray();
      // An empty resource is treated like a missing one, so the callers fall back to the file
      // path.
      if (inBuffer.length == 0) {
        WSLogHelper.logError(Helper.class, resource + " is zero-length.", null);
        return null;
      }
      return inBuffer;
    }
    catch(IOException ex)
    {
      WSLogHelper.logError(Helper.class, "Error trying to load image " + resource, ex);
    }
    return null;
  }

  public ImageIcon getIcon(String filename)
  {
    ImageIcon icon = null;
    if (filename != null)
    {
      if (m_ImageIconMap == null)
      {
        m_ImageIconMap = new HashMap<String, ImageIcon>();
      }
      icon = m_ImageIconMap.get(filename);
      if (icon == null)
      {
        // The icon is cached even when it came from the file fallback, so later calls with this
        // name never look the resource up again.
        icon = getImageIcon(filename);
        m_ImageIconMap.put(filename, icon);
      }
    }
    return icon;
  }

  public Image getImage(String filename)
  {
    Image image = null;

    if (filename != null)
    {
      if (m_ImageMap == null)
        m_ImageMap = new HashMap<String, Image>();

      image = m_ImageMap.get(filename);
      if (image == null)
      {
        image = getImageEx(filename);
        // A null image (no resource and no file) is not cached, so each call with that name tries
        // to load it again.
        if (image != null)
        {
          try
          {
            m_MediaTracker.addImage(image, 0);
            // Blocks until every image with ID 0 has finished loading or has failed.
            m_MediaTracker.waitForID(0);
          }
          catch (InterruptedException ie)
          {
            ie.printStackTrace();
            // a partly loaded image is not kept, so the next call loads it again
            Thread.currentThread().interrupt();
            return image;
          }
          m_ImageMap.put(filename, image);
        }
      }
    }
    return image;
  }
}
