package redtop.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import redtop.util.log.Logger;

/**
 * The settings of the application: one live <CODE>Properties</CODE>, read at start from
 * <CODE>rafters.properties</CODE> in the working directory (if present); System properties
 * named <CODE>rafters.*</CODE> override the file.
 */
public class PropertyManager {
  public static final String USER_KEY = "rafters.user";
  private static final String PROPERTIES_FILE = "rafters.properties";
  private static final String PREFIX = "rafters.";

  private static final Properties PROPERTIES = new Properties();

  static {
    File file = new File(System.getProperty("user.dir"), PROPERTIES_FILE);
    if (file.isFile()) {
      try {
        InputStream in = new FileInputStream(file);
        try {
          PROPERTIES.load(in);
        }
        finally {
          in.close();
        }
      }
      catch (IOException e) {
        Logger.logToCurrent(7, "Could not read " + file, e, file, "redtop.util.PropertyManager");
      }
    }
    for (Iterator i = System.getProperties().entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry) i.next();
      if (e.getKey() instanceof String && ( (String) e.getKey()).startsWith(PREFIX)) PROPERTIES.put(e.getKey(), e.getValue());
    }
  }

  /**
   * @return the live settings; changes made to it are seen by every later reader
   */
  public static Properties getProperties() {
    return PROPERTIES;
  }

  public static String getProperty(String key, String defaultValue) {
    return PROPERTIES.getProperty(key, defaultValue);
  }
}
