/*
 * Builds the XML bytes into a document, then turns each Material child of the root into a
 * ColorEntry keyed by its MatID, mapping the material type to a Finish through toFinish. Parsing
 * or reading failures come back as a RuntimeException wrapping the cause.
 */
package blueprint.io.ldd.brick;

import blueprint.brick.Brick;
import blueprint.brick.Finish;
import blueprint.scene.model.ColorEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

/**
 * Reads Materials.xml of the parts database:
 * {@code <Materials><Material MatID="21" Red="180" Green="0" Blue="0" Alpha="255" MaterialType="shinyPlastic"/>...</Materials>}.
 */
public class MaterialParser {

	/**
	 * Returns Integer code -> ColorEntry. A MaterialType that is not a Finish name gives shinyPlastic.
	 */
	public static HashMap parse(byte[] xml) {
		Document d;
		try {
			d = Brick.createBuilder().build(new ByteArrayInputStream(xml));
		} catch (ParsingException | IOException e) {
			throw new RuntimeException(e);
		}
		HashMap materials = new HashMap();
		Elements elements = d.getRootElement().getChildElements("Material");
		for (int i = 0; i < elements.size(); i++) {
			Element m = elements.get(i);
			// A MatID seen twice replaces the earlier entry; a missing or non-numeric attribute
			// here or below throws NumberFormatException.
			int code = Integer.parseInt(m.getAttributeValue("MatID"));
			materials.put(code, new ColorEntry(code,
					Integer.parseInt(m.getAttributeValue("Red")),
					Integer.parseInt(m.getAttributeValue("Green")),
					Integer.parseInt(m.getAttributeValue("Blue")),
					Integer.parseInt(m.getAttributeValue("Alpha")),
					toFinish(m.getAttributeValue("MaterialType"))));
		}
		return materials;
	}

	private static Finish toFinish(String type) {
		// The match is exact and case-sensitive on the enum name, so a differently cased or
		// missing MaterialType falls through to shinyPlastic.
		for (Finish finish : Finish.values())
			if (finish.name().equals(type))
				return finish;
		return Finish.shinyPlastic;
	}
}
