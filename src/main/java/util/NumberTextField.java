package util;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javafx.scene.control.TextField;

/**
 * A text field holding a number, shown in the given format. Text that doesn't read as a number
 * as a whole gives the number the field was made with.
 */
public class NumberTextField extends TextField {

    private final Number value;
    private final NumberFormat format;

    public NumberTextField(Number value, NumberFormat format) {
        super(format.format(value));
        this.value = value;
        this.format = format;
    }

    public Number getValue() {
        String text = getText().trim();
        ParsePosition position = new ParsePosition(0);
        Number parsed = format.parse(text, position);
        return parsed != null && position.getIndex() == text.length() ? parsed : value;
    }
}
