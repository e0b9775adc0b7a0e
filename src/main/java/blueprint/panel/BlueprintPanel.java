/*
 * Empty Swing panel type that adds nothing to JPanel.
 */
package blueprint.panel;

import javax.swing.JPanel;

public class BlueprintPanel extends JPanel {
}
