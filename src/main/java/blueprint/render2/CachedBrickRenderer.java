/*
 * Memoizes rendered images per brick model and zoom, so repeated requests skip the OpenGL render.
 */
package blueprint.render2;

import blueprint.brick.BrickModel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.scene.image.Image;
import javafx.util.Pair;

public class CachedBrickRenderer extends SceneRenderer {

    Map imageCache = new HashMap();

    @Override
    public Image render(BrickModel brick, float zoom) {
        // Each zoom of a brick gets its own entry, and a miss falls through to the full render.
        return (Image) imageCache.computeIfAbsent(new Pair<>(brick, zoom),
                (Function<Pair<BrickModel, Float>, Image>) b -> {
                    return super.render(b.getKey(), b.getValue());
                });
    }

}
