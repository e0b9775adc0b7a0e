/*
 * Item showing one line of text in bold Arial, measured with the JavaFX toolkit's font loader.
 */
package blueprint.scene;

import blueprint.doc.Model;

import com.sun.javafx.tk.Toolkit;

import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.json.JSONObject;

public class TextBox extends Item {

    public String text;
    public int fontSize;

    /**
     * Builds the font from the fields' default values, so font is set before any setText call.
     */
    public TextBox(int id) {
        super(id);
        setText(text, fontSize);
    }

    public Font font;

    /**
     * Text or size changes should go through here so that font keeps matching fontSize.
     */
    public void setText(String text, int fontSize) {
        this.text = text;
        this.fontSize = fontSize;
        updateFont();
    }

    public void updateFont() {
        font = Font.font("Arial", FontWeight.BOLD, fontSize);
    }

    @Override
    public int getWidth() {
        // Width is the sum of each character's width in the current font, truncated once after
        // summing.
        return (int)text.chars().mapToDouble(c -> Toolkit.getToolkit().getFontLoader().getCharWidth((char) c, font)).sum();
    }

    @Override
    public int getHeight() {
        // Height is the font's line height and does not depend on the text.
        return (int)Toolkit.getToolkit().getFontLoader().getFontMetrics(font).getLineHeight();
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        json.put("fontSize", fontSize);
        json.put("text", text);
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        // Children load first; setText then rebuilds the font from the stored size.
        this.text = json.getString("text");
        this.fontSize = json.getInt("fontSize");
        setText(text, fontSize); // rebuild the font
    }
}
