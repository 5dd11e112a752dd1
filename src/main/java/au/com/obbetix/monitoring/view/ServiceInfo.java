/*
 * A view bean holding one recorded call from the monitoring package: its user, duration, start,
 * error flag and parameters. The copying constructor reads each value from the source call once,
 * at construction. The parameters are turned into one XML string, so the view never holds the
 * parameter objects themselves. JAXB writes the bean under "info" and XStream under its alias.
 */
package au.com.obbetix.monitoring.view;

import au.com.obbetix.util.xstream.XStreamHelper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;

/**
 * A view copy of one recorded call, with its parameters as XML.
 */
@XmlRootElement(name = "info")
@XStreamAlias("info")
public class ServiceInfo {

    private String username;
    private long duration;
    private String startAt;
    private boolean hadError;
    private String parametersAsString;

    /**
     * JAXB uses this empty constructor, and then the setters, when it binds.
     */
    public ServiceInfo() {
    }

    /**
     * Reads the source's values once, so later changes to the source call are not seen here.
     */
    public ServiceInfo(au.com.obbetix.monitoring.ServiceInfo info) {
        this.username = info.getUsername();
        this.duration = info.getDuration();
        this.startAt = info.getStartAt();
        this.hadError = info.hadError();
        // parametersAsString stays null when the call has no parameters.
        if (CollectionUtils.isNotEmpty(info.getParameters())) {
            // Uses the single XStream instance from XStreamHelper, so annotated types keep their
            // aliases. Because this XML becomes the text of an element, the service tests find it
            // escaped, as &lt;string&gt;id=7&lt;/string&gt;.
            this.parametersAsString = XStreamHelper.getStaticXStream().toXML(info.getParameters());
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    /**
     * This getter name gives JAXB the property "hadError", which the tests read back as
     * <hadError>true</hadError>.
     */
    public boolean isHadError() {
        return hadError;
    }

    public void setHadError(boolean hadError) {
        this.hadError = hadError;
    }

    public String getParametersAsString() {
        return parametersAsString;
    }

    public void setParametersAsString(String parametersAsString) {
        this.parametersAsString = parametersAsString;
    }
}
