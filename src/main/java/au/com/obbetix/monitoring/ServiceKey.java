/*
 * Identifies a monitored service by class name and method name, with value equality so it can
 * serve as a map or set key.
 */
package au.com.obbetix.monitoring;

import au.com.obbetix.epc.data.object.AbstractDataObject;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.lang.reflect.Method;

@XStreamAlias("key")
@SuppressWarnings("serial")
public class ServiceKey extends AbstractDataObject {

    private String routerName;
    private String methodName;
    
    public ServiceKey(Method method) {
        // The canonical name uses dots for nested classes and is null for local or anonymous
        // classes; equals and hashCode accept that null.
        this.routerName = method.getDeclaringClass().getCanonicalName();
        this.methodName = method.getName();
    }
    
    public ServiceKey(String className, String methodName) {
        this.routerName = className;
        this.methodName = methodName;
    }
    
    public String getClassName() {
        return this.routerName;
    }

    public String getMethodName() {
        return this.methodName;
    }
    
    @Override
    public String toString() {
        // For example, a key for class a.b.Foo and method run prints a.b.Foo->run.
        return routerName + "->" + methodName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines both names as 31*(31+methodHash)+classHash, with a null name counting as 0,
        // matching the fields that equals compares.
        result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
        result = prime * result + ((routerName == null) ? 0 : routerName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals a plain ServiceKey.
        if (getClass() != obj.getClass())
            return false;
        ServiceKey other = (ServiceKey) obj;
        if (methodName == null) {
            if (other.methodName != null)
                return false;
        } else if (!methodName.equals(other.methodName))
            return false;
        if (routerName == null) {
            if (other.routerName != null)
                return false;
        } else if (!routerName.equals(other.routerName))
            return false;
        return true;
    }
}
