package au.com.obbetix.util.xstream;

import com.thoughtworks.xstream.XStream;

/**
 * Builds XStream instances that honour the XStreamAlias annotations.
 */
public final class XStreamHelper {
    private static final XStream staticXStream = getNewXStream();

    private XStreamHelper() {
    }

    public static XStream getNewXStream() {
        XStream xstream = new XStream();
        xstream.autodetectAnnotations(true);
        return xstream;
    }

    /**
     * @return one instance shared by all callers
     */
    public static XStream getStaticXStream() {
        return staticXStream;
    }
}
