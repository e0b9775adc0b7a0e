/*
 * Reads .lxf design files, which are zip archives holding an LXFML scene, into the document model.
 * The constructor opens the brick database, caches its bricks and turns its Materials.xml into a
 * colour table. load parses each part's brick, colours and transform, reads the group tree, and
 * hands both to GroupLayouter, which builds steps and submodels under a new Submodel. JSON loading
 * and export, plus a binary writer for the same tree, sit alongside.
 */
package blueprint.io.ldd;

import assets.archive.index.ResourceLoader;

import blueprint.io.IdGenerator;
import blueprint.loader.ModelLoader;
import blueprint.doc.GroupLayouter;
import blueprint.doc.GroupNode;
import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.brick.Brick;
import blueprint.brick.BrickCache;
import blueprint.brick.BrickModel;
import blueprint.io.ldd.brick.MaterialParser;
import blueprint.brick.flex.FlexUtil;
import blueprint.scene.model.ColorEntry;
import blueprint.scene.model.PartInstance;
import blueprint.scene.model.Submodel;
import blueprint.math.Transform2;
import blueprint.render2.CachedBrickRenderer;
import blueprint.render2.SceneRenderer;

import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.Elements;

import org.xml.sax.XMLReader;

public class LxfLoader implements ModelLoader
{
  /**
   * Resource archive opened from rcFile; the brick data and Materials.xml are read from it.
   */
  private ResourceLoader loader;

  /**
   * Colour table parsed from Materials.xml; parseColors looks entries up by Integer code.
   */
  private HashMap materials;

  private BrickCache brickCache;

  /**
   * A single renderer is shared by every BrickModel this loader creates, and getRenderer returns
   * it.
   */
  private SceneRenderer renderer = new CachedBrickRenderer();

  public LxfLoader( File rcFile )
  {
    try
    {
      loader = ResourceLoader.open( rcFile );
    }
    catch( FileNotFoundException e )
    {
      // Separates a missing database file from one that exists but cannot be opened, giving each
      // case its own message.
      if( !rcFile.exists() )
        throw new RuntimeException( "Unable to find LDD database file. Please verify that LDD is installed correctly and restart Blueprint.", e );
      else
        throw new RuntimeException( "Unable to access LDD database file. Please verify that LDD is closed and restart Blueprint.", e );
    }

    // Both the cache and the material table read from the archive opened above.
    brickCache = new BrickCache( loader );
    materials = MaterialParser.parse( loader.readBytes( loader.findResource( "/Materials.xml" ) ) );
  }

  @Override
  public Model load( Path file )
  {
    // The parts' ids are reserved while parsing, so the model's fresh id differs from all of them;
    // then the group layouter places the parsed parts into its steps.
    LxfContents contents = parseLxf( file );
    Submodel model = new Submodel( this, IdGenerator.next() );
    System.out.println( "Model loaded. " + contents.parts.size() + " parts, " + contents.groups.countGroups() + " groups." );

    new GroupLayouter().layout( model, contents.parts, contents.groups );
    return model;
  }

  /**
   * Reads twelve comma-separated numbers as four groups of three: values 0 to 2 fill the first
   * column of the top three rows, 3 to 5 the second, 6 to 8 the third and 9 to 11 the last, and
   * 0,0,0,1 completes a 4x4 matrix written row by row. For example, 1,0,0,0,1,0,0,0,1,5,6,7 gives
   * the rows 1 0 0 5, 0 1 0 6, 0 0 1 7 and 0 0 0 1. Fewer than twelve values throw
   * ArrayIndexOutOfBoundsException.
   */
  public static Transform2 parseTransform( String value )
  {
    String[] elements = value.split( "," );

    float[] e = new float[] { Float.parseFloat( elements[ 0 ] ), Float.parseFloat( elements[ 3 ] ), Float.parseFloat( elements[ 6 ] ), Float.parseFloat( elements[ 9 ] ), // row
            Float.parseFloat( elements[ 1 ] ), Float.parseFloat( elements[ 4 ] ), Float.parseFloat( elements[ 7 ] ), Float.parseFloat( elements[ 10 ] ), // row
            Float.parseFloat( elements[ 2 ] ), Float.parseFloat( elements[ 5 ] ), Float.parseFloat( elements[ 8 ] ), Float.parseFloat( elements[ 11 ] ), 0, 0, 0, 1 };

    FloatBuffer buff = FloatBuffer.allocate( 16 );
    buff.put( e );
    // put leaves the position at 16; rewind moves it back to 0 so that load reads all 16
    // values.
    buff.rewind();

    Transform2 trans = new Transform2();
    trans.load( buff );
    buff.clear();

    return trans;
  }

  /**
   * Produces one ColorEntry per code; a code of 0 copies the entry at index 0, so 21,0,0 yields
   * the colour for 21 three times, and a code missing from materials gives null.
   */
  private ColorEntry[] parseColors( String elementStr )
  {
    String[] elements = elementStr.split( "," );
    ColorEntry[] mats = new ColorEntry[ elements.length ];
    for( int i = 0; i < mats.length; i++ )
      if( elements[ i ].equals( "0" ) )
        mats[ i ] = mats[ 0 ];
      else
        mats[ i ] = (ColorEntry) materials.get( Integer.parseInt( elements[ i ] ) );

    return mats;
  }

  @SneakyThrows
  private LxfContents parseLxf( Path file )
  {
    List unmergedParts = new ArrayList();
    GroupNode groupRoot = new GroupNode();

    try( ZipFile zipFile = new ZipFile( file.toFile() ) )
    {
      // Only the IMAGE100.LXFML entry of the archive is read.
      ZipEntry entry = zipFile.getEntry( "IMAGE100.LXFML" );

      try( InputStream stream = zipFile.getInputStream( entry ) )
      {
        // parser that does not resolve external entities or DTDs
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware( true );
        XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
        xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        xmlReader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );

        Builder builder = new Builder( xmlReader );
        nu.xom.Document doc = builder.build( stream );
        Element scene = doc.getRootElement();

        // Each child of Bricks is a brick, and every child element of a brick is treated as one
        // part.
        Element bricks = scene.getFirstChildElement( "Bricks" );
        Elements brickElements = bricks.getChildElements();

        for( int i = 0; i < brickElements.size(); i++ )
        {
          Element brickElement = brickElements.get( i );
          Elements parts = brickElement.getChildElements();
          for( int j = 0; j < parts.size(); j++ )
          {
            Element partElement = parts.get( j );

            // The first Bone's transformation places the part, designID picks the brick, and refID
            // becomes the part id.
            Element bone = partElement.getFirstChildElement( "Bone" );
            String transform = bone.getAttributeValue( "transformation" );

            int itemNr = Integer.parseInt( partElement.getAttributeValue( "designID" ) );
            String materialStr = partElement.getAttributeValue( "materials" );
            int pid = Integer.parseInt( partElement.getAttributeValue( "refID" ) );
            // The id is reserved before any new id is drawn, which the model id in load relies on.
            IdGenerator.reserve( pid );

            Transform2 trans = parseTransform( transform );

            Brick brick = brickCache.getBrick( itemNr );
            Elements flexElements = partElement.getChildElements( "Bone" );

            // When there is more than one Bone, the brick is rebuilt, flexed by all the bone
            // transforms, and the placement is reset to a freshly constructed Transform2.
            if( flexElements.size() > 1 )
            {
              Transform2[] flexTrans = FlexUtil.parseTransforms( flexElements );
              System.out.println( "Flexing element " + brick.getId() + " " + brick.getName() );
              brick = brick.flex( flexTrans );
              trans = new Transform2();
            }

            ColorEntry[] mats = parseColors( materialStr );
            unmergedParts.add( new PartInstance( pid, new BrickModel( brick, mats, renderer ), trans ) );
          }
        }

        // Errors while parsing groups are printed and swallowed, so a file without GroupSystems
        // still loads. Groups added before the error stay in groupRoot, and GroupLayouter places
        // the remaining parts as ungrouped.
        try
        {
          parseGroups( groupRoot, scene.getFirstChildElement( "GroupSystems" ).getFirstChildElement( "GroupSystem" ) );
        }
        catch( Exception e )
        {
          e.printStackTrace();
        }
      }

    }

    return new LxfContents( unmergedParts, groupRoot );
  }

  /**
   * An empty partRefs gives no ids; otherwise, for example, "3, 7,12" gives 3, 7 and 12 once the
   * spaces are trimmed.
   */
  private int[] parsePartRefs( Element groupElement )
  {
    String partsStr = groupElement.getAttributeValue( "partRefs" );
    if( partsStr.equals( "" ) )
      return new int[ 0 ];

    return Stream.of( partsStr.split( "," ) ).mapToInt( s -> Integer.parseInt( s.trim() ) ).toArray();
  }

  /**
   * Mirrors the nesting of Group elements as GroupNodes under root; elements with any other local
   * name are skipped, along with everything inside them.
   */
  private void parseGroups( GroupNode root, Element groupRootElement )
  {
    Elements children = groupRootElement.getChildElements();

    for( int i = 0; i < children.size(); i++ )
    {
      Element groupElement = children.get( i );
      if( groupElement.getLocalName().equals( "Group" ) )
      {
        GroupNode group = new GroupNode();
        group.partIds = parsePartRefs( groupElement );
        root.children.add( group );

        parseGroups( group, groupElement );
      }

    }
  }

  public SceneRenderer getRenderer()
  {
    return renderer;
  }

  /**
   * Binary layout: the model id, the step count, then each step. A step is its id, its part count
   * and parts, then its submodel count and submodels, recursing, so a reader must follow the same
   * order.
   */
  private void writeSubmodel( Submodel model, DataOutput out ) throws IOException
  {
    out.writeInt( model.getId() );
    out.writeInt( model.getSteps().size() );
    for( Iterator i = model.getSteps().iterator(); i.hasNext(); )
      writeStep( (Step) i.next(), out );
  }

  private void writeStep( Step step, DataOutput out ) throws IOException
  {
    out.writeInt( step.getId() );
    out.writeInt( step.getParts().size() );
    for( Iterator i = step.getParts().iterator(); i.hasNext(); )
      writePart( (PartInstance) i.next(), out );

    out.writeInt( step.getSubmodels().size() );
    for( Iterator i = step.getSubmodels().iterator(); i.hasNext(); )
      writeSubmodel( (Submodel) i.next(), out );
  }

  /**
   * A part is written as its id, its brick id in modified UTF-8, the transform in
   * Transform2.write's layout, then the colour count and each colour's code.
   */
  private void writePart( PartInstance part, DataOutput out ) throws IOException
  {
    out.writeInt( part.getId() );
    out.writeUTF( part.getPart().getBrick().getId() );

    part.getTransform().write( out );

    ColorEntry[] colors = part.getPart().getParts();
    out.writeInt( colors.length );
    for( int i = 0; i < colors.length; i++ )
      out.writeInt( colors[ i ].colorCode );
  }

  /**
   * The whole model is written as one JSON line; Files.write creates or truncates the file and
   * encodes it as UTF-8.
   */
  public void exportJson( Submodel model, Path file ) throws IOException
  {
    String json = model.toJson().toString();
    Files.write( file, Arrays.asList( json ) );
  }

  public Model readModel( Path file )
  {
    return null;
  }

  public HashMap getMaterials()
  {
    return this.materials;
  }

  public BrickCache getBrickCache()
  {
    return brickCache;
  }

  /**
   * Rebuilds a Submodel from JSON, passing this loader along to it.
   */
  @Override
  public Model load( org.json.JSONObject modelJson )
  {
    return new Submodel( modelJson, this );
  }

}
