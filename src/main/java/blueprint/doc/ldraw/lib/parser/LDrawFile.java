package blueprint.doc.ldraw.lib.parser;

import blueprint.doc.Identifiable;
import blueprint.math.Transform2;

import java.util.ArrayList;
import java.util.List;

/**
 * An LDraw file, or one 0 FILE section of a multi-part file, as read by {@link LDrawLoader}: its
 * type 1 lines, step by step. A part file that a line names is not read: it has no steps.
 */
public class LDrawFile implements Identifiable {

    /**
     * A type 1 line: colour code, transform and the name of the file it places.
     */
    public static class Reference {
        public final int color;
        /** Row-major, the line's x y z in the last column */
        public final Transform2 transform;
        public final String fileName;
        /** The section or part file named, set once the whole file is read */
        public LDrawFile file;

        public Reference(int color, Transform2 transform, String fileName) {
            this.color = color;
            this.transform = transform;
            this.fileName = fileName;
        }
    }

    private final String fileName;
    private final FileType type;
    private final String path;
    private final List<List<Reference>> steps = new ArrayList<>();
    private boolean stepEnded;

    /**
     * @param fileName name as type 1 lines write it, e.g. 3001.dat
     * @param type what the file is
     * @param path file on disk holding it (for a section, the multi-part file), or null
     */
    public LDrawFile(String fileName, FileType type, String path) {
        this.fileName = fileName;
        this.type = type;
        this.path = path;
    }

    /** The file name without its extension, e.g. "3001" for 3001.dat */
    @Override
    public String getName() {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** The file name, e.g. "3001.dat" */
    @Override
    public String getId() {
        return fileName;
    }

    @Override
    public Identifiable getParent() {
        return null;
    }

    public String getFileName() {
        return fileName;
    }

    public FileType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public List<List<Reference>> getSteps() {
        return steps;
    }

    void add(Reference line) {
        // A step is opened by the first line after 0 STEP, so a 0 STEP at the end makes no empty step.
        if (stepEnded || steps.isEmpty())
            steps.add(new ArrayList<>());
        stepEnded = false;
        steps.get(steps.size() - 1).add(line);
    }

    void endStep() {
        stepEnded = true;
    }
}
