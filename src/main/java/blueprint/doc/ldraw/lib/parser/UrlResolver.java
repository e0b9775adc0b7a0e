package blueprint.doc.ldraw.lib.parser;

/**
 * Names a web folder of the LDraw library by its base URL. The loader reads local files only;
 * nothing is fetched from it.
 */
public class UrlResolver {

    private final String baseUrl;

    public UrlResolver(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
