/*
 * Memoizes Brick.load per id with one shared loader, so each id is loaded once and later calls get
 * the same instance, UNKNOWN placeholders included.
 */
package blueprint.brick;

import java.util.HashMap;
import java.util.Map;

import assets.archive.index.ResourceLoader;

public class BrickCache {

	private Map bricks = new HashMap();
	private ResourceLoader loader;
	
	public BrickCache(ResourceLoader loader) {
		this.loader = loader;
	}
	
	public Brick getBrick(int id) {
		Brick model = (Brick) bricks.get(id); 
		if (model == null) {
			model = Brick.load(id, loader);
			bricks.put(id, model);
		}
		return model;
	}
}
