/*
 * Operating system families that OsDetector can report.
 */
package blueprint;

public enum OsType {

  Windows, MacOS, Linux, Other;

}
