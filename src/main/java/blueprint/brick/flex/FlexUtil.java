/*
 * Deforms a brick mesh using its bone list and per-bone transforms. loadBones parses the Bone
 * elements under Flex in /Primitives/<id>.xml and caches the list per id in a static map shared by
 * all callers. applyFlex moves each vertex by the two bones whose translations lie closest,
 * transforms a copy of the vertex with each, and blends the two results by their distances.
 * parseTransforms builds the transform array from XML elements in document order.
 */
package blueprint.brick.flex;

import assets.archive.index.ResourceLoader;

import blueprint.io.ldd.LxfLoader;
import blueprint.math.Transform2;
import blueprint.math.Vector3;
import blueprint.render2.Mesh;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import javafx.util.Pair;

import org.xml.sax.SAXException;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

public class FlexUtil {

	/**
	 * Maps a brick id to its parsed bone list; entries are never removed.
	 */
	private static final HashMap cache = new HashMap();

	/**
	 * Requires at least two bones and a transforms array with an entry at every boneId. The result
	 * shares the input's index array and carries only positions and normals, so texture
	 * coordinates are not passed on.
	 */
	public static Mesh applyFlex(Mesh mesh, Transform2[] transforms, int brickId, List bones) {
		float v[] = new float[mesh.positions.length];
		float n[] = new float[mesh.normals.length];
		
		Vector3 position = new Vector3(0, 0, 0);
		Vector3 normal = new Vector3(0, 0, 0);
		
		for (int i = 0; i < mesh.vertexCount; i++) {

			position.x = mesh.positions[i*3+0];
			position.y = mesh.positions[i*3+1];
			position.z = mesh.positions[i*3+2];
			
			normal.x = mesh.normals[i*3+0];
			normal.y = mesh.normals[i*3+1];
			normal.z = mesh.normals[i*3+2];
			
			// The distances paired with these bones are squared distances.
			List twoBones = findTwoNearestBones(bones, position);
			Bone bone1 = (Bone)((Pair)twoBones.get(0)).getKey();
			Bone bone2 = (Bone)((Pair)twoBones.get(1)).getKey();
			float dist1 = (Float) ((Pair) twoBones.get(0)).getValue();
			float dist2 = (Float) ((Pair) twoBones.get(1)).getValue();
			
			Vector3 v1 = new Vector3(position);
			Vector3 v2 = new Vector3(position);
			Vector3 n1 = new Vector3(normal);
			Vector3 n2 = new Vector3(normal);
			bone1.transformVertex(v1, n1, transforms[bone1.boneId]);
			bone2.transformVertex(v2, n2, transforms[bone2.boneId]); 
			
			// Example: squared distances 1 and 3 give t = 1/(1+3) = 0.25, used for both position
			// and normal; if both distances are 0 the division yields NaN.
			float t = dist1 / (dist1 + dist2);
			// position and normal are rebound to the new lerp results, whose fields the next
			// iteration overwrites.
			position = Vector3.lerp(v1, v2, t);
			normal = Vector3.lerp(n1, n2, t);

			v[i*3+0] = position.x;
			v[i*3+1] = position.y;
			v[i*3+2] = position.z;
			
			n[i*3+0] = normal.x;
			n[i*3+1] = normal.y;
			n[i*3+2] = normal.z;
		}
		
		return new Mesh(v, n, mesh.indices);
	}
	
	/**
	 * Returns the first bone whose box contains the point, otherwise the bone whose translation is
	 * nearest.
	 */
	private static Bone findBoneFor(List<Bone> bones, Vector3 position) {
		for (Bone bone : bones) {
			if (bone.containsPoint(position)) return bone;
		}
		return findNearestBone(bones, position);
	}
	
	private static Bone findNearestBone(List<Bone> bones, Vector3 position) {
		// The strict less-than keeps the earlier bone on ties; an empty list returns null.
		float minimumDistance = Float.MAX_VALUE;
		Bone minimumBone = null;
		for (Bone bone : bones) {
			float distance = bone.translation.distanceTo(position);
			if (distance < minimumDistance) {
				minimumDistance = distance;
				minimumBone = bone;
			}
		}
		return minimumBone;
	}
	
	/**
	 * Sorts a copy so the caller's list keeps its order; the stable sort keeps list order among
	 * equal distances. Fewer than two bones give a shorter list.
	 */
	private static List<Pair<Bone, Float>> findTwoNearestBones(List<Bone> bones, Vector3 position) {
		List<Bone> sorted = new ArrayList<>(bones);
		Collections.sort(sorted, (b1, b2) -> {
			float d1 = b1.translation.distanceSquaredTo(position);
			float d2 = b2.translation.distanceSquaredTo(position);
			return Float.compare(d1, d2);
		});
		return sorted.stream().limit(2).map(b -> new Pair<>(b, b.translation.distanceSquaredTo(position))).collect(Collectors.toList());
	}
	
	public static List<Bone> loadBones(int id, ResourceLoader loader) {
		// computeIfAbsent parses only on the first request for an id; if parsing throws, nothing
		// is stored and the next call tries again.
		return (List<Bone>) cache.computeIfAbsent(id, (Function<Integer, List>) i -> parseBones(i, loader));
	}

	// XML parser that loads no external entities or DTDs
	private static Builder createBuilder() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new Builder(factory.newSAXParser().getXMLReader());
		} catch (ParserConfigurationException | SAXException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Bones are kept in document order; any failure, including a missing Flex element, is rethrown
	 * as RuntimeException.
	 */
	private static List<Bone> parseBones(int id, ResourceLoader loader) {
		try {
		Builder builder = createBuilder();
		byte[] bytes = loader.readBytes(loader.findResource("/Primitives/" + id + ".xml"));
		Document d = builder.build(new ByteArrayInputStream(bytes));
		Element root = d.getRootElement();
		Element flexElm = root.getFirstChildElement("Flex");
		Elements bonesElm = flexElm.getChildElements("Bone");
		List<Bone> bones = new ArrayList<>();
		for (int i = 0; i < bonesElm.size(); i++) {
			Bone bone = new Bone(bonesElm.get(i));
			bones.add(bone);
		}
		return bones;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	


	
	/**
	 * Slot i takes element i's transformation attribute, so applyFlex's lookup by boneId assumes
	 * the elements are ordered by bone id.
	 */
	public static Transform2[] parseTransforms(Elements elm) {
		Transform2[] transforms = new Transform2[elm.size()];
		for (int i = 0; i < elm.size(); i++) {
			transforms[i] = LxfLoader.parseTransform(elm.get(i).getAttributeValue("transformation"));
		}
		return transforms;
	}

}
