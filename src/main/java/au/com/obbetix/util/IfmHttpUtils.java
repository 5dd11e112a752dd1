package au.com.obbetix.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Reads values from an HTTP request.
 */
public final class IfmHttpUtils {

    private IfmHttpUtils() {
    }

    /**
     * @return the forced header's value where the request carries one, else the request parameter
     *         of that name, else the default (also when there is no request)
     */
    public static String getValueFromForcedOrRequest(String name, HttpServletRequest request, String defaultValue,
            String forcedHeader) {
        if (request == null) {
            return defaultValue;
        }
        String value = request.getHeader(forcedHeader);
        if (StringUtils.isEmpty(value)) {
            value = request.getParameter(name);
        }
        return value == null ? defaultValue : value;
    }
}
