/*
 * Image item whose pixels live in the scene JSON. save converts the JavaFX image to PNG through
 * Swing and stores it base64-encoded under img, and load decodes it back into a new Image.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.scene.ImageBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Image stored inline in the scene data as a base64 PNG
 */
public class CustomImageBox extends ImageBox {

    public CustomImageBox(int id) {
        super(id);
    }

    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", baos);
        } catch (IOException e) {
            // A PNG write failure is rethrown unchecked so that save keeps its signature.
            throw new RuntimeException(e);
        }
        json.put("img", Base64.getEncoder().encodeToString(baos.toByteArray()));
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        // A missing img key makes getString throw, after the children have already loaded.
        String data = json.getString("img");
        byte[] b = Base64.getDecoder().decode(data);
        image = new Image(new ByteArrayInputStream(b));
    }
}
