package util;

import java.text.NumberFormat;
import java.text.ParseException;

import javafx.scene.control.TextField;

/**
 * A text field holding a number, shown in the given format. Text that doesn't read as a number
 * leaves the last number in place.
 */
public class NumberTextField extends TextField {

    private Number value;

    public NumberTextField(Number value, NumberFormat format) {
        super(format.format(value));
        this.value = value;
        textProperty().addListener((observable, oldText, newText) -> {
            try {
                this.value = format.parse(newText.trim());
            } catch (ParseException e) {
                // keeps the last number
            }
        });
    }

    public Number getValue() {
        return value;
    }
}
