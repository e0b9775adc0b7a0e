package blueprint.render2.items;

import blueprint.math.Vector3;

/**
 * An edge that also carries a tangent and a control point for the shader.
 */
public class NormalRenderItem extends RenderItem {

    public final Vector3 tangent, control;

    public NormalRenderItem(Vector3 start, Vector3 end, Vector3 tangent, Vector3 control) {
        super(start, end);
        this.tangent = tangent;
        this.control = control;
    }
}
