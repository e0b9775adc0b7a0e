/*
 * Loads a brick's display name and triangle geometry from a ResourceLoader, and can build a bent
 * copy of a brick. load reads /Primitives/<id>.xml for the name, then parses the binary mesh file
 * and each numbered follow-on file. It merges the meshes and hands the result to initGeometry,
 * which fills the render mesh, the edge outline and the bounds. flex repeats the same reading
 * through the loader kept by load, deforms the merged mesh with FlexUtil, and links the copy back
 * to the brick it was made from. Identity rests on the numeric id alone.
 */
package blueprint.brick;

import blueprint.brick.flex.FlexUtil;
import blueprint.math.BoundingBox;
import blueprint.math.Transform2;
import blueprint.doc.Identifiable;
import blueprint.render2.EdgeMesh;
import blueprint.render2.IndexedMesh;
import blueprint.render2.Mesh;
import blueprint.render2.spatial.MeshIndexer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import assets.archive.index.ResourceHandle;
import assets.archive.index.ResourceLoader;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParsingException;

public class Brick implements Identifiable {

	/**
	 * Numeric brick id; equals, hashCode and getId all derive from it and nothing else.
	 */
	int brickId;
	
	String name;
	
	/**
	 * Bit in the mesh header's flags word that marks per-vertex texture coordinates.
	 */
	private static final int TEXTURED_FLAG = 1;
	
	public Object payload;
	public IndexedMesh geometry;
	public EdgeMesh outline;
	public BoundingBox bounds;
	/**
	 * Set only at the end of a successful load and used by flex to re-read the same resources; the
	 * UNKNOWN placeholder and copies made by flex leave it null, so flex needs a brick fully built
	 * by load.
	 */
	private ResourceLoader loader;
	
	/**
	 * flexed, transforms and original describe a copy made by flex; a brick from load keeps
	 * original pointing at itself.
	 */
	public boolean flexed = false;
	public Transform2[] transforms = null;
	private Brick original = this;
	
	private Brick(int brickId, String name) {
		this.brickId = brickId;
		this.name = name;
	}
	
	/**
	 * Folds the list left to right with Mesh.merge, so [a, b, c] becomes a.merge(b).merge(c); an
	 * empty list gives a mesh with no vertices.
	 */
	private static Mesh mergeMeshes(List meshes) {
		
		if (meshes.size() == 0)
			return new Mesh(new float[0], new float[0], new int[0]);

		Mesh mesh = (Mesh) meshes.get(0);
		for (int i = 1; i < meshes.size(); i++) {
			mesh = mesh.merge((Mesh) meshes.get(i));
		}
		return mesh;
	}

	// XML parser that loads no external entities or DTDs
	public static Builder createBuilder() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The namespace-aware reader is wrapped by XOM; configuration failures surface as
			// RuntimeException.
			return new Builder(factory.newSAXParser().getXMLReader());
		} catch (ParserConfigurationException | SAXException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * If the XML is absent, returns a bare brick named UNKNOWN with no geometry, which isEmpty
	 * reports as empty; XML read or parse failures are rethrown as RuntimeException.
	 */
	public static Brick load(int id, ResourceLoader resources) {
		
		Brick model = new Brick(id, "");
		model.brickId = id;
		
		ResourceHandle h = resources.findResource("/Primitives/" + id + ".xml");
		if (h == null)
			return new Brick(id, "UNKNOWN");
		
		// name
		
		byte[] xdata = resources.readBytes(h);
		Builder builder = createBuilder();
		Document d = null;
		try {
			d = builder.build(new ByteArrayInputStream(xdata));
		} catch (ParsingException | IOException e) {
			throw new RuntimeException(e);
		}
		Element root = d.getRootElement();
		Element annotations = root.getFirstChildElement("Annotations");
		// Scans the Annotation children in order; when several carry designname the last one wins,
		// and with none the name stays empty.
		for (int i = 0; i < annotations.getChildCount(); i++) {
			Node node = annotations.getChild(i);
			if (node instanceof Element) {
				if (((Element) node).getLocalName().equals("Annotation")) {
					String name = ((Element)node).getAttributeValue("designname");
					if (name != null)
						model.name = name;
				}
			}
		}
		
		System.out.println("Loading brick " + id + " " + model.name);
		
		// load geometry
		String lodPath = "/Primitives/LOD0/" + id + ".g";
		List meshes = new ArrayList();
		// The base file <id>.g is read unconditionally, before any lookup of the numbered files.
		Mesh mesh = parseMesh(resources.readBytes(resources.findResource(lodPath)));
		meshes.add(mesh);
		int lodIndex = 1;
		// Tries <id>.g1, <id>.g2 and so on, stopping at the first missing index; for id 3001 with
		// files 3001.g and 3001.g1, two meshes are read and the lookup of 3001.g2 ends the loop.
		for (lodPath = lodPath + lodIndex, h = resources.findResource(lodPath); h != null; lodIndex++, lodPath = "/Primitives/LOD0/" + id + ".g" + lodIndex, h = resources.findResource(lodPath)) {
			mesh = parseMesh(resources.readBytes(h));
			meshes.add(mesh);
		}
		model.initGeometry(mergeMeshes(meshes));
		// Stored so that a later flex call can reach the same primitive files.
		model.loader = resources;
		model.empty = (meshes.size() == 0);

		return model;
	}
	
	/**
	 * Reads a little-endian blob: four int header fields (version, vertex count, index count,
	 * flags), then positions (3 floats per vertex), normals (3), texture coordinates (2) only when
	 * flagged, and finally the index ints. The version is read only to step past it.
	 */
	private static Mesh parseMesh(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		// Must come before the views are created below, since asFloatBuffer and asIntBuffer take
		// the byte order in effect when they are made.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		int version = buffer.getInt();
		int vertexCount = buffer.getInt();
		int indexCount = buffer.getInt();
		int flags = buffer.getInt();
		boolean textured = (TEXTURED_FLAG & flags) == 1;
		int[] indices = new int[indexCount];
		float[] positions = new float[vertexCount*3];
		float[] texCoords = new float[vertexCount*2];
		float[] normals = new float[vertexCount*3];
		
		// Both views start at the buffer's current position, just past the 16-byte header, and
		// then move independently of each other.
		FloatBuffer floatBuffer = buffer.asFloatBuffer();
		IntBuffer intBuffer = buffer.asIntBuffer();
		floatBuffer.get(positions);
		floatBuffer.get(normals);
		if (textured) floatBuffer.get(texCoords);
		// skip the per-vertex float data to reach the indices
		intBuffer.position(intBuffer.position() + (textured ? 8 : 6) * vertexCount);
		intBuffer.get(indices);
		
		// Untextured meshes use the three-array constructor, so no texture coordinate array is
		// passed.
		return textured ? new Mesh(positions, normals, texCoords, indices) : new Mesh(positions, normals, indices);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		// The id as a decimal string, e.g. 3001 becomes "3001".
		return brickId + "";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + brickId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Brick other = (Brick) obj;
		if (brickId != other.brickId)
			return false;
		return true;
	}

	/**
	 * Fills the render mesh from the merged data, takes its bounds, and derives the outline from
	 * an indexed form of the same data.
	 */
	private void initGeometry(Mesh data) {
		geometry = new IndexedMesh();
		geometry.upload(data);
		bounds = data.getBounds();
		
		outline = new EdgeMesh();
		outline.load(MeshIndexer.index(data));
	}

	
	private boolean empty;
	public boolean isEmpty() {
		// A brick with no geometry, such as the UNKNOWN placeholder, also counts as empty.
		return empty || geometry == null;
	}
	
	/**
	 * Returns a new brick whose geometry is the merged mesh deformed by FlexUtil.applyFlex with
	 * these transforms, one per bone id. It re-reads the XML and mesh files rather than reusing
	 * this brick's geometry, and appends " (FLEXED)" to the name. The receiver is left unchanged
	 * and becomes the copy's original.
	 */
	public Brick flex(Transform2[] transforms) {
		
		Brick model = new Brick(brickId, "");
		model.brickId = brickId;
		
		ResourceHandle h = loader.findResource("/Primitives/" + brickId + ".xml");
		if (h == null)
			return new Brick(brickId, "UNKNOWN");
		
		// name
		
		byte[] xdata = loader.readBytes(h);
		Builder builder = createBuilder();
		Document d = null;
		try {
			d = builder.build(new ByteArrayInputStream(xdata));
		} catch (ParsingException | IOException e) {
			throw new RuntimeException(e);
		}
		Element root = d.getRootElement();
		Element annotations = root.getFirstChildElement("Annotations");
		for (int i = 0; i < annotations.getChildCount(); i++) {
			Node node = annotations.getChild(i);
			if (node instanceof Element) {
				if (((Element) node).getLocalName().equals("Annotation")) {
					String name = ((Element)node).getAttributeValue("designname");
					if (name != null)
						model.name = name;
				}
			}
		}
		model.name += " (FLEXED)";
		
		// load geometry
		String lodPath = "/Primitives/LOD0/" + brickId + ".g";
		List meshList = new ArrayList();
		Mesh mesh = parseMesh(loader.readBytes(loader.findResource(lodPath)));		
		meshList.add(mesh);
		int lodIndex = 1;
		for (lodPath = lodPath + lodIndex, h = loader.findResource(lodPath); h != null; lodIndex++, lodPath = "/Primitives/LOD0/" + brickId + ".g" + lodIndex, h = loader.findResource(lodPath)) {
			mesh = parseMesh(loader.readBytes(h));
			meshList.add(mesh);
		}
		mesh = mergeMeshes(meshList);
		
		// Bones come from FlexUtil's per-id cache, so repeated flexes of one brick parse its Flex
		// section only once.
		List bones = FlexUtil.loadBones(model.brickId, loader);
		mesh = FlexUtil.applyFlex(mesh, transforms, brickId, bones);
		
		model.initGeometry(mesh);
		model.empty = (meshList.size() == 0);
		model.flexed = true;
		model.transforms = transforms;
		// getOriginal and getParent on the copy lead back to this brick, which BrickModel uses for
		// its fallback.
		model.original = this;
		
		return model;
	}

	/**
	 * Returns this for bricks not made by flex.
	 */
	public Brick getOriginal() {
		return original;
	}

	@Override
	public Identifiable getParent() {
		return getOriginal();
	}
}
