/*
 * Holds one flex bone parsed from a Bone XML element: its id, a rotation angle and axis, a
 * translation, and an axis-aligned box in bone-local coordinates. Point tests move the point into
 * that local frame by subtracting the translation, then check the box. transformVertex takes a
 * vertex out of the bone's rest pose and applies a supplied transform. FlexUtil calls it for each
 * vertex with the vertex's two nearest bones.
 */
package blueprint.brick.flex;

import blueprint.math.BoundingBox;
import blueprint.math.Transform2;
import blueprint.math.Vector3;
import blueprint.render2.spatial.Segment;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;

public class Bone {

	public int boneId;
	BoundingBox bounds;
	float angle;
	
	Vector3 axis;
	
	public Vector3 translation;
	
	/**
	 * Parses attributes with Integer.parseInt and Float.parseFloat, so a missing or malformed
	 * attribute throws; a missing Bounding or AABB child also makes construction fail.
	 */
	public Bone(Element elm) {
		this.boneId = Integer.parseInt(elm.getAttributeValue("boneId"));
		this.angle = Float.parseFloat(elm.getAttributeValue("angle"));
		axis = new Vector3(
				Float.parseFloat(elm.getAttributeValue("ax")),
				Float.parseFloat(elm.getAttributeValue("ay")),
				Float.parseFloat(elm.getAttributeValue("az")));

		translation = new Vector3(
				Float.parseFloat(elm.getAttributeValue("tx")),
				Float.parseFloat(elm.getAttributeValue("ty")),
				Float.parseFloat(elm.getAttributeValue("tz")));

		Element bounding = elm.getFirstChildElement("Bounding").getFirstChildElement("AABB");
		// With all three offsets zero, the box holds the AABB values exactly as written.
		float transX = 0;
		float transY = 0;
		float transZ = 0;

		float minX = Float.parseFloat(bounding.getAttributeValue("minX")) - transX;
		float minY = Float.parseFloat(bounding.getAttributeValue("minY")) - transY;
		float minZ = Float.parseFloat(bounding.getAttributeValue("minZ")) - transZ;
		float maxX = Float.parseFloat(bounding.getAttributeValue("maxX")) + transX;
		float maxY = Float.parseFloat(bounding.getAttributeValue("maxY")) + transY;
		float maxZ = Float.parseFloat(bounding.getAttributeValue("maxZ")) + transZ;
		bounds = new BoundingBox();
		bounds.min = new Vector3(minX, minY, minZ);
		bounds.max =new Vector3(maxX, maxY, maxZ);
		
		List<Segment> segments = new ArrayList<>();
		segments.add(new Segment(new Vector3(bounds.min.x, bounds.min.y, bounds.min.z), new Vector3(bounds.max.x, bounds.min.y, bounds.min.z)));
		segments.add(new Segment(new Vector3(bounds.max.x, bounds.min.y, bounds.min.z), new Vector3(bounds.max.x, bounds.max.y, bounds.min.z)));
		segments.add(new Segment(new Vector3(bounds.max.x, bounds.max.y, bounds.min.z), new Vector3(bounds.min.x, bounds.max.y, bounds.min.z)));
		segments.add(new Segment(new Vector3(bounds.min.x, bounds.max.y, bounds.min.z), new Vector3(bounds.min.x, bounds.min.y, bounds.min.z)));

		segments.add(new Segment(new Vector3(bounds.min.x, bounds.min.y, bounds.max.z), new Vector3(bounds.max.x, bounds.min.y, bounds.max.z)));
		segments.add(new Segment(new Vector3(bounds.max.x, bounds.min.y, bounds.max.z), new Vector3(bounds.max.x, bounds.max.y, bounds.max.z)));
		segments.add(new Segment(new Vector3(bounds.max.x, bounds.max.y, bounds.max.z), new Vector3(bounds.min.x, bounds.max.y, bounds.max.z)));
		segments.add(new Segment(new Vector3(bounds.min.x, bounds.max.y, bounds.max.z), new Vector3(bounds.min.x, bounds.min.y, bounds.max.z)));

	}

	public boolean containsPoint(Vector3 point) {
		// Example: translation (10,0,0) and point (12,1,0) give the local point (2,1,0), which is
		// then tested against the box.
		Vector3 newPoint = Vector3.subtract(point, this.translation, null);
		return bounds.contains(newPoint);
	}
	
	/**
	 * Tests only the x coordinate, inclusive at both ends, after the same shift into bone-local
	 * space.
	 */
	public boolean isWithinXRange(Vector3 point) {
		Vector3 newPoint = Vector3.subtract(point, this.translation, null);
		if (newPoint.x >= bounds.min.x && newPoint.x <= bounds.max.x)
			return true;
		return false;
	}

	public void reset() {
		
	}


	/**
	 * Mutates both vectors in place. position is treated as a point and normal as a direction: only
	 * position loses the bone translation.
	 */
	public void transformVertex(Vector3 position, Vector3 normal, Transform2 transform) {
		// The copy lets translation be cleared below without changing the caller's transform,
		// which FlexUtil takes from a shared array.
		Transform2 offsetTransform = new Transform2(transform);
		
		// remove bone translation and rotate the point back to "unposed"
		position.x = position.x - translation.x;
		position.y = position.y - translation.y;
		position.z = position.z - translation.z;
		
		// angle is in degrees; rotating by its negative about axis undoes the bone's rest
		// rotation, e.g. angle 90 turns both vectors by -90 degrees. A zero angle skips the step.
		if (angle != 0) {
			Transform2 boneRotation = new Transform2();
			boneRotation.setIdentity();
			boneRotation.rotate((float) Math.toRadians(-angle), axis);
			Transform2.transformPoint(boneRotation, position, position);
			Transform2.transformPoint(boneRotation, normal, normal);
		}
		
		Transform2.transformPoint(offsetTransform, position, position);
		// Translation is cleared on the local transform only, so normal gets just the linear part
		// and transform is left untouched.
		offsetTransform.tx = 0;
		offsetTransform.ty = 0;
		offsetTransform.tz = 0;
		Transform2.transformPoint(offsetTransform, normal, normal);
	}
}
