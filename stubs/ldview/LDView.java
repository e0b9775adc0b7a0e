/*
 * Stand-in for LDView, the external LDraw renderer that blueprint.snapshot.SnapshotRunner runs
 * (a host program, not rebuilt here). Started by the script stubs/ldview/ldview, it renders
 * nothing: it writes a plain light-grey PNG of -SaveWidth x -SaveHeight pixels at the path that
 * -SaveSnapshot= names. All other arguments, the model file among them, are ignored.
 */
package ldview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class LDView {

    public static void main(String[] args) throws IOException {
        String snapshot = null;
        int width = 0, height = 0;
        for (String arg : args) {
            if (arg.startsWith("-SaveSnapshot="))
                snapshot = arg.substring("-SaveSnapshot=".length());
            else if (arg.startsWith("-SaveWidth="))
                width = Integer.parseInt(arg.substring("-SaveWidth=".length()));
            else if (arg.startsWith("-SaveHeight="))
                height = Integer.parseInt(arg.substring("-SaveHeight=".length()));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "png", new File(snapshot));
    }
}
