package blueprint.doc.ldraw.lib.parser;

/**
 * What an {@link LDrawFile} is.
 */
public enum FileType {
    /** The main model of a file: a plain file, or the first 0 FILE section of a multi-part file */
    MODEL,
    /** Another 0 FILE section of a multi-part file */
    SUBMODEL,
    /** A file that a type 1 line names and that is no section of the file read: a part of the library */
    PART
}
