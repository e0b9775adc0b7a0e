package blueprint.doc.ldraw.lib.parser;

import blueprint.loader.lxf.reader.error.LxfParseException;
import blueprint.math.Transform2;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads LDraw text files: type 1 lines, 0 STEP, and the 0 FILE sections of a multi-part file.
 * Comments and other meta lines, blank lines, geometry (line types 2 to 5) and unknown line types
 * are skipped.
 */
public class LDrawLoader {

    private final Path library;

    /**
     * @param library LDraw library folder; relative paths given to {@link #load} are read from it
     */
    public LDrawLoader(Path library) {
        this.library = library;
    }

    /**
     * Reads the file and returns its main model: the whole file, or its first 0 FILE section. A
     * type 1 line naming another section of the file points at that section; any other names a part.
     */
    public LDrawFile load(Path path) throws LxfParseException {
        Path file = library.resolve(path);
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            throw new LxfParseException("Cannot read " + file, e);
        }
        // Keys are lower case: LDraw file names ignore case.
        Map<String, LDrawFile> sections = new LinkedHashMap<>();
        LDrawFile current = null;
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            // At most 15 fields, so that the file name of a type 1 line keeps its spaces.
            String[] t = line.split("\\s+", 15);
            boolean meta = t[0].equals("0") && t.length > 1;
            if (meta && t.length > 2 && t[1].equals("FILE")) {
                current = section(sections, line.split("\\s+", 3)[2], file);
                continue;
            }
            boolean step = meta && t.length == 2 && t[1].equals("STEP");
            if (!step && !t[0].equals("1"))
                continue;
            // Lines before any 0 FILE belong to the file itself.
            if (current == null)
                current = section(sections, file.getFileName().toString(), file);
            if (step)
                current.endStep();
            else
                current.add(parseReference(t, file, n, line));
        }
        if (sections.isEmpty())
            section(sections, file.getFileName().toString(), file);

        Map<String, LDrawFile> parts = new HashMap<>();
        for (LDrawFile section : sections.values())
            for (List<LDrawFile.Reference> stepLines : section.getSteps())
                for (LDrawFile.Reference r : stepLines) {
                    String key = r.fileName.toLowerCase();
                    r.file = sections.containsKey(key) ? sections.get(key)
                            : parts.computeIfAbsent(key, k -> new LDrawFile(r.fileName, FileType.PART, null));
                }
        return sections.values().iterator().next();
    }

    private static LDrawFile section(Map<String, LDrawFile> sections, String name, Path file) {
        LDrawFile section = new LDrawFile(name, sections.isEmpty() ? FileType.MODEL : FileType.SUBMODEL, file.toString());
        sections.put(name.toLowerCase(), section);
        return section;
    }

    /**
     * "1 colour x y z a b c d e f g h i file" places the file with the matrix rows (a b c), (d e f),
     * (g h i) and the translation (x, y, z).
     */
    private static LDrawFile.Reference parseReference(String[] t, Path file, int n, String line) throws LxfParseException {
        try {
            float[] v = new float[12];
            for (int k = 0; k < 12; k++)
                v[k] = Float.parseFloat(t[k + 2]);
            Transform2 transform = new Transform2().load(FloatBuffer.wrap(new float[] {
                    v[3], v[4], v[5], v[0],
                    v[6], v[7], v[8], v[1],
                    v[9], v[10], v[11], v[2],
                    0, 0, 0, 1 }));
            return new LDrawFile.Reference(Integer.parseInt(t[1]), transform, t[14]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new LxfParseException(file + ", line " + (n + 1) + ": " + line, e);
        }
    }
}
