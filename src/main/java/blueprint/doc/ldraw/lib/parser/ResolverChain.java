package blueprint.doc.ldraw.lib.parser;

/**
 * The web folders of the LDraw library, in the order they would be asked. The loader reads local
 * files only; nothing is fetched from them.
 */
public class ResolverChain {

    private final UrlResolver[] resolvers;

    public ResolverChain(UrlResolver... resolvers) {
        this.resolvers = resolvers;
    }
}
