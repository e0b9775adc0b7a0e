/*
 * Works out the host operating system from the os.name property on first use and caches it in a
 * static field. "mac"/"darwin" is tested before "win" because "darwin" contains "win".
 */
package blueprint;

import java.util.Locale;

public final class OsDetector {
  
  protected static OsType osType;

  public static OsType getOsType() {
    if (osType == null) {
      String     OS = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
      if ((OS.indexOf("mac") >= 0) || (OS.indexOf("darwin") >= 0)) {
        osType = OsType.MacOS;
      } else if (OS.indexOf("win") >= 0) {
        osType = OsType.Windows;
      } else if (OS.indexOf("nux") >= 0) {
        osType = OsType.Linux;
      } else {
        osType = OsType.Other;
      }
      System.out.println("Operating system detected: " + osType);
    }
    return osType;
  }

}
