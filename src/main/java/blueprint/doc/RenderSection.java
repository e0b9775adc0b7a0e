/*
 * One coloured section of a renderable, with a name, a code and four RGBA channels on a 0 to 255
 * scale.
 */
package blueprint.doc;

import blueprint.math.Color4;

public interface RenderSection
{
  public String getName();

  public int getRed();

  public int getGreen();

  public int getBlue();

  public int getCode();

  public int getAlpha();

  default Color4 toColor4()
  {
    // All four channels are scaled by 1/255, which maps the 0 to 255 range onto 0 to 1.
    return new Color4( getRed(), getGreen(), getBlue(), getAlpha() ).scale( 1.0f / 255.0f );
  }
}
