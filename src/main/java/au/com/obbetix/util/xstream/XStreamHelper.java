package au.com.obbetix.util.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;

import java.util.Arrays;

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
        // Parameter lists often come from Arrays.asList, whose fields Java 17 keeps from reflection.
        xstream.registerConverter(new CollectionConverter(xstream.getMapper(), Arrays.asList().getClass()));
        return xstream;
    }

    /**
     * @return one instance shared by all callers
     */
    public static XStream getStaticXStream() {
        return staticXStream;
    }
}
