/*
 * Holds a copy of one monitored thread's details in a plain bean that JAXB and XStream can both
 * serialize. The copy constructor takes the same-named class from the parent package and copies
 * each scalar field. It turns every raw StackTraceElement into a StackTrace holding only its text.
 * Getters and setters expose each field as a bean property for the marshalling libraries.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Both annotations give the element the name "thread", so JAXB and XStream output use the same
 * tag.
 */
@XmlRootElement(name = "thread")
@XStreamAlias("thread")
public class ThreadInfo
{
    private long threadId;
    private String threadName;
    private int threadPriority;
    private String stateName;
    private String stackAsString;
    private boolean infomediaRelated;
    private boolean isThisPage;
    /**
     * These empty-string defaults apply only to the no-arg path, because the copy constructor
     * assigns whatever values the source returns.
     */
    private String clientInfo = "";
    private long duration;
    private String durationAsString = "";

    /**
     * The list is created here so the copy constructor can append to it without a null check.
     */
    private List<StackTrace> stackTrace = new ArrayList<StackTrace>();

    /**
     * JAXB needs a no-arg constructor to create instances when unmarshalling.
     */
    public ThreadInfo()
    {
    }

    /**
     * Passing null throws a NullPointerException on the first getter call.
     */
    public ThreadInfo(au.com.obbetix.monitoring.ThreadInfo threadInfo)
    {
        this.threadId = threadInfo.getThreadId();
        this.threadName = threadInfo.getThreadName();
        this.threadPriority = threadInfo.getThreadPriority();
        this.stateName = threadInfo.getStateName();
        this.stackAsString = threadInfo.getStackAsString();
        this.infomediaRelated = threadInfo.isInfomediaRelated();
        this.isThisPage = threadInfo.isThisPage();
        this.clientInfo = threadInfo.getClientInfo();
        this.duration = threadInfo.getDuration();
        this.durationAsString = threadInfo.getDurationAsString();

        // Frames are appended in the source array's order, so their sequence is kept.
        for (StackTraceElement e : threadInfo.getStackTrace())
        {
            stackTrace.add(new StackTrace(e.toString()));
        }
    }

    public long getThreadId()
    {
        return threadId;
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    public String getThreadName()
    {
        return threadName;
    }

    public void setThreadName(String threadName)
    {
        this.threadName = threadName;
    }

    public int getThreadPriority()
    {
        return threadPriority;
    }

    public void setThreadPriority(int threadPriority)
    {
        this.threadPriority = threadPriority;
    }

    public String getStateName()
    {
        return stateName;
    }

    public void setStateName(String stateName)
    {
        this.stateName = stateName;
    }

    public String getStackAsString()
    {
        return stackAsString;
    }

    public void setStackAsString(String stackAsString)
    {
        this.stackAsString = stackAsString;
    }

    public boolean isInfomediaRelated()
    {
        return infomediaRelated;
    }

    public void setInfomediaRelated(boolean infomediaRelated)
    {
        this.infomediaRelated = infomediaRelated;
    }

    public boolean isThisPage()
    {
        return isThisPage;
    }

    /**
     * Pairing this method with isThisPage makes the bean property "thisPage", not "isThisPage".
     */
    public void setThisPage(boolean page)
    {
        isThisPage = page;
    }

    public String getClientInfo()
    {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo)
    {
        this.clientInfo = clientInfo;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public String getDurationAsString()
    {
        return durationAsString;
    }

    public void setDurationAsString(String durationAsString)
    {
        this.durationAsString = durationAsString;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this object.
     */
    public List<StackTrace> getStackTrace()
    {
        return stackTrace;
    }

    public void setStackTrace(List<StackTrace> stackTrace)
    {
        this.stackTrace = stackTrace;
    }
}
