package au.com.obbetix.epc.data.object;

import java.io.Serializable;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * Serializable base of the monitoring data objects.
 */
@SuppressWarnings("serial")
public abstract class AbstractDataObject implements Serializable {

    /**
     * The object's fields, read by reflection, for debug lines.
     */
    public String toReflectionString() {
        return ReflectionToStringBuilder.toString(this);
    }
}
