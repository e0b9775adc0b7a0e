/*
 * Preset 45-degree rotations: LEFT and RIGHT turn in opposite directions about the y axis, UP and
 * DOWN about x. RESET carries no transform, so callers test for it before calling getTransform.
 */
package blueprint.model;

import blueprint.math.Transform2;
import blueprint.math.Vector3;
import blueprint.render2.util.Angle;

/**
 * A generic orientation
 */
public enum Orientation {
	RESET( null ),
	LEFT( new Transform2().rotate( Angle.toRadians( 45.0F ), Vector3.UNIT_Y ) ),
	RIGHT( new Transform2().rotate( Angle.toRadians( -45.0F ), Vector3.UNIT_Y ) ),
	UP( new Transform2().rotate( Angle.toRadians( -45.0F  ), Vector3.UNIT_X ) ),
	DOWN( new Transform2().rotate( Angle.toRadians( 45.0F ), Vector3.UNIT_X ) );

	private Transform2 transform;

	Orientation( Transform2 transform ) {
		this.transform = transform;
	}

	public Transform2 getTransform() {
		return transform;
	}
}
