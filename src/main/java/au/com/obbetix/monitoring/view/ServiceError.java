/*
 * Converts a recorded ServiceRuntimeError into four display strings: a formatted timestamp, a
 * message plus stack-trace text, the user, and the call parameters as XStream XML. The constructor
 * does all the work. It relies on getTargetException to look inside InvocationTargetException
 * wrappers, both to replace a message that reads "null" and to find a non-empty stack when the
 * cause has none. The result is a plain bean serialised as a serviceerror element.
 */
package au.com.obbetix.monitoring.view;

import au.com.obbetix.monitoring.ServiceRuntimeError;
import au.com.obbetix.util.xstream.XStreamHelper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

@XmlRootElement(name = "serviceerror")
@XStreamAlias("serviceerror")
public class ServiceError {

    private String timeOccur;
    private String errorString;
    private String user;
    private String parametersAsString;

    public ServiceError() {
    }

    public ServiceError(ServiceRuntimeError error, String dateFormatPattern) {
        StringBuilder traceBuilder = new StringBuilder();
        // When the exception is null, timeOccur stays null and errorString ends up empty.
        if (error != null && error.getException() != null) {
            Date errorTimeOccur = new Date(error.getTimeOccur());
            this.timeOccur = DateFormatUtils.format(errorTimeOccur, dateFormatPattern);

            String errorMsg = error.getException().getMessage();

            // equalsIgnoreCase matches only the literal text null, in any case. A message that is
            // truly null fails this test and is appended by the builder below as the text null.
            if (StringUtils.equalsIgnoreCase(errorMsg, "null")) {
                if (error.getException() instanceof InvocationTargetException) {
                    Throwable errorInError = getTargetException(error.getException());

                    // The inner message replaces the outer one only when unwrapping found a
                    // different throwable whose own message is not the text null.
                    if (!ObjectUtils.equals(errorInError, error.getException()) && !StringUtils.equalsIgnoreCase(errorInError.getMessage(), "null")) {
                        errorMsg = errorInError.getMessage();
                    }
                }
            }

            // Output starts with a newline. For example, message Timeout with one frame gives a
            // newline, Timeout, a newline, a tab and " at Foo.bar(Foo.java:42)".
            traceBuilder.append("\n").append(errorMsg);
			// Stack frames are written only when the exception has a cause; without one, the
			// string holds just the newline and the message.
			if (error.getException().getCause() != null) {
				/* check for a deeper cause */
				StackTraceElement[] stack = error.getException().getCause().getStackTrace();
				// If the cause's stack is empty, fall back first to the unwrapped target's stack,
				// then to the target's cause's stack. For an exception that is not an
				// InvocationTargetException, unwrapping returns the exception itself, so the
				// equals checks fail, the stack stays empty and no frames are written.
				if (ArrayUtils.isEmpty(stack)) {
					Throwable errorInError = getTargetException(error.getException());
					if (!ObjectUtils.equals(errorInError, error.getException())
							&& !ArrayUtils.isEmpty(errorInError.getStackTrace())) {
						/* inner error will have the proper stack */
						stack = errorInError.getStackTrace();
					}
					if (ArrayUtils.isEmpty(stack)
							&& !ObjectUtils.equals(errorInError, error.getException())
							&& errorInError.getCause() != null
							&& !ArrayUtils.isEmpty(errorInError.getCause().getStackTrace())) {
						stack = errorInError.getCause().getStackTrace();
					}
				}

				// Frames follow the layout of a printed Java stack trace; a null file name or a
				// negative line number is written as it is.
				for (StackTraceElement traceElement : stack) {
					traceBuilder.append("\n\t at ");
					traceBuilder.append(traceElement.getClassName());
					traceBuilder.append(".");
					traceBuilder.append(traceElement.getMethodName());
					traceBuilder.append("(");
					traceBuilder.append(traceElement.getFileName());
					traceBuilder.append(":");
					traceBuilder.append(traceElement.getLineNumber());
					traceBuilder.append(")");
				}
			}
        }
        this.errorString = traceBuilder.toString();
        this.user = error.getUser();

        // Parameters are serialised with the static XStream instance only when the collection is
        // non-empty; otherwise parametersAsString stays null.
        if (CollectionUtils.isNotEmpty(error.getParameters())) {
            this.parametersAsString = XStreamHelper.getStaticXStream().toXML(error.getParameters());
        }
    }

    /**
     * Returns the wrapped target of an InvocationTargetException, null when that target is null,
     * and the argument itself for any other throwable. Callers compare the result with the input
     * to tell whether unwrapping happened.
     */
    private Throwable getTargetException(Throwable t) {
        Throwable ex = null;
        if (t instanceof InvocationTargetException) {
            InvocationTargetException targetException = (InvocationTargetException) t;
            if (targetException.getTargetException() != null) {
                ex = targetException.getTargetException();
            }
        } else {
            ex = t;
        }
        return ex;
    }

    public String getTimeOccur() {
        return timeOccur;
    }

    public void setTimeOccur(String timeOccur) {
        this.timeOccur = timeOccur;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getParametersAsString() {
        return parametersAsString;
    }

    public void setParametersAsString(String parametersAsString) {
        this.parametersAsString = parametersAsString;
    }


}
