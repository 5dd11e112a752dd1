/*
 * A bean holding the text of one stack frame, which JAXB and XStream write as "stacktrace" with an
 * "element" child. The threads answer is tested for that <element> tag.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The text of one stack frame.
 */
@XmlRootElement(name = "stacktrace")
@XStreamAlias("stacktrace")
public class StackTrace {

    private String element;

    public StackTrace() {
    }

    public StackTrace(String element) {
        this.element = element;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }
}
