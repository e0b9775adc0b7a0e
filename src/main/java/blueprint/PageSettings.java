/*
 * Page dimensions and two zoom percentages, built directly or from JSON and written back using the
 * same four keys.
 */
package blueprint;

import org.json.JSONObject;

public class PageSettings {

  public int width;
  public int height;
  private int    assemblyZoom;
  private int    partZoom;

  public PageSettings(int width, int height, int assemblyZoom, int partZoom) {
	this.width = width;
	this.height = height;
	this.assemblyZoom = assemblyZoom;
	this.partZoom = partZoom;
  }

  /**
   * getInt throws if any of the four keys is missing or not numeric.
   */
  public PageSettings(JSONObject json) {
	this.width = json.getInt("width");
	this.height = json.getInt("height");
	this.assemblyZoom = json.getInt("assemblyZoom");
	this.partZoom = json.getInt("partZoom");
  }

  public JSONObject toJson() {
	JSONObject json = new JSONObject();
	json.put("width", this.width);
	json.put("height", this.height);
	json.put("assemblyZoom", this.assemblyZoom);
	json.put("partZoom", this.partZoom);
	return json;
  }

  /**
   * Turns the percentage into a factor: 150 gives 1.5.
   */
  public float getAssemblyScale() {
	return assemblyZoom / 100f;
  }

  public float getPartScale() {
	return partZoom / 100f;
  }

  public int getAssemblyZoom() {
	return assemblyZoom;
  }

  public int getPartZoom() {
	return partZoom;
  }
 
}
