/*
 * Loads LDraw files from a library directory and converts them into models, and renders parts and
 * assemblies to JavaFX images by having a snapshot runner write PNG files into a temporary
 * directory. Each PNG is read into an Image and then deleted, and the result is cached per part or
 * assembly, so each distinct key is rendered once. Parts that are submodels are rendered from
 * their own file with that submodel selected. Other parts are first written as a one-line
 * temporary model. The executable and temporary directory come from settings read once, when the
 * class is loaded.
 */
package blueprint.render;

import blueprint.io.Settings;
import blueprint.loader.ModelLoader;
import blueprint.doc.Model;
import blueprint.doc.Renderable;
import blueprint.doc.ldraw.lib.convert.ModelConverter;
import blueprint.doc.ldraw.lib.convert.model.Assembly;
import blueprint.doc.ldraw.lib.convert.model.LDrawPart;
import blueprint.doc.ldraw.lib.parser.FileType;
import blueprint.doc.ldraw.lib.parser.LDrawFile;
import blueprint.doc.ldraw.lib.parser.LDrawLoader;
import blueprint.doc.ldraw.lib.parser.ResolverChain;
import blueprint.doc.ldraw.lib.parser.UrlResolver;
import blueprint.loader.lxf.reader.error.LxfParseException;
import blueprint.snapshot.SnapshotRunner;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.image.Image;

import org.json.JSONObject;

public class LDrawRenderer implements ModelLoader {

    LDrawLoader loader;

    public LDrawRenderer() {
        // The library root comes from the "ldraw.directory" setting, with a fixed fallback path
        // when it is unset.
        Path p = Paths.get(Settings.get("ldraw.directory", "d:\\jdoe\\LDraw"));
        UrlResolver resolverModels   = new UrlResolver("http://www.ldraw.org/library/official/parts/");
        UrlResolver resolverPrimitives = new UrlResolver("http://www.ldraw.org/library/official/p/");
        UrlResolver resolverUnofficial = new UrlResolver("http://www.ldraw.org/library/unofficial/parts/");
        UrlResolver resolverUnofficialPrimitives = new UrlResolver("http://www.ldraw.org/library/unofficial/p/");
        ResolverChain resolver = new ResolverChain(resolverModels, resolverPrimitives, resolverUnofficial, resolverUnofficialPrimitives);
        loader = new LDrawLoader(p);
    }

    @Override
    public Model load(JSONObject obj) {
        return null;
    }

    @Override
    public Model load(Path p) throws LxfParseException {
        LDrawFile f = loader.load(p);
        ModelConverter converter = new ModelConverter(this);
        return converter.convert(f, 0);
    }

    /**
     * Keys are matched by their equals and hashCode. If rendering throws, computeIfAbsent stores
     * no entry, so the next request tries the render again.
     */
    Map partImages = new HashMap<>();
    Map assemblyImages = new HashMap<>();

    public Image getPartImage(Renderable p) {
        // Any Renderable that is not an LDrawPart fails here with a ClassCastException.
        return (Image) partImages.computeIfAbsent(p, p2->renderPart((LDrawPart) p2));
    }

    /**
     * Renders the part model into an image object, deleting the temporary image file afterwards
     *
     * @param p part to render
     * @return rendered image
     */
    public Image renderPart(LDrawPart p) {
        try {
            System.out.println("Rendering part "+ p.getBrick().getName());
            // For example, a brick named 3001 is written to "part3001.png" in tmpDir.
            Path tmp = partOutputPath(p, "part"+p.getBrick().getName()+".png");
            try(InputStream in = Files.newInputStream(tmp)) {
                return new Image(in);
            } finally {
                // Try-with-resources closes the stream before this finally block runs, so the file
                // is no longer open when it is deleted, whether or not the Image was built.
                Files.delete(tmp);
            }
        } catch (Exception x) {
            // Exceptions are wrapped unchecked so this method can run inside the computeIfAbsent
            // lambda.
            throw new RuntimeException(x);
        }
    }

    public Image getAssemblyImage(Assembly assembly) {
        return (Image) assemblyImages.computeIfAbsent(assembly, p2->renderAssembly((Assembly)p2));
    }

    private Image renderAssembly(Assembly assembly) {
        try {
            System.out.println("Rendering assebmly "+assembly);
            // The whole file is rendered with the assembly's default colour as the partId
            // argument, not as a part, into the shared name "tmp.png".
            Path tmp = renderToFile(assembly.file, assembly.getDefaultColor(), "tmp.png", false);
            try(InputStream in = Files.newInputStream(tmp)) {
                return new Image(in);
            } finally {
                Files.delete(tmp);
            }
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    public static final Path ldviewExecutable = Paths.get(Settings.get("ldview.executable", "d:\\jdoe\\LDView\\LDView.exe"));

    public static final SnapshotRunner ldview = new SnapshotRunner(ldviewExecutable);

    public static final Path tmpDir = Paths.get(Settings.get("ldraw.tmp", ".\\tmp"));

    public static Path partOutputPath(LDrawPart p, String name) {
        // Submodels render their own file with colour 0. Any other part uses the colour of its
        // first section, so it needs at least one section.
        if(
                p.getBrick().getType() == FileType.SUBMODEL
        )
            return renderToFile(p.getBrick(), 0, name, true);
        else {
            return renderPartToFile(p.getBrick(), p.getSections()[0].colorCode, name);
        }
    }



    private static Path renderPartToFile(LDrawFile sub, int colorCode, String outputName) {
        // An LDraw type 1 line: color, position 0 0 0, identity matrix, then the file name. For
        // example, color 4 and file 3001.dat give "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat".
        String modelLine = "1 "+colorCode+" 0 0 0 1 0 0 0 1 0 0 0 1 "+sub.getFileName();
        // Every call overwrites the same tmp.ldr, so calls must not overlap.
        Path tmpModel     = tmpDir.resolve("tmp.ldr");

        try {
            Files.createDirectories(tmpDir);
            Files.write(tmpModel, listOf(modelLine));
            Path tmpPng = tmpDir.resolve(outputName);
            // Renders the temporary model with no subfile selected and in part mode.
            ldview.render(
                    tmpModel,
                    tmpPng,
                    0,
                    null,
                    true
            );
            return tmpPng;
        } catch (Exception x) {
            throw sneakyThrow(x);
        }
    }

    public static Path renderToFile(LDrawFile obj, int partId, String outputName, boolean isPart) {
        String subfile = null;
        // Only submodel files pass their name as the subfile. Any other type renders the whole
        // file at getPath.
        if(obj.getType() == FileType.SUBMODEL) {
            subfile = obj.getFileName();
        }
        Path p = tmpDir.resolve(outputName);
        try {
            Files.createDirectories(tmpDir);
        } catch (Exception x) {
            throw sneakyThrow(x);
        }
        ldview.render(
                Paths.get(obj.getPath()),
                p,
                partId,
                subfile,
                isPart
        );
        return p;
    }

    public static List listOf(Object... args) {
        // Arrays.asList returns a fixed-size list backed by the argument array.
        return Arrays.asList(args);
    }

    /** Rethrows the given exception unchanged without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(x)".
        throw (T) thrown;
    }
}
