/*
 * Orders ThreadInfo snapshots for display: threads marked infomedia-related first, then threads
 * not flagged as this page ahead of those that are, then longest duration first, then state name
 * ignoring case, lower priority first, and thread name ignoring case.
 */
package au.com.obbetix.monitoring;

import java.io.Serializable;
import java.util.Comparator;

public class ThreadComparator implements Comparator<ThreadInfo>, Serializable {
	private static final long serialVersionUID = 8920086468093303184L;
	
	@Override
	public int compare(ThreadInfo o1, ThreadInfo o2) {
		// A null second argument ranks o1 after it.
		if(o2 == null)
			return 1;
		int result=0;
		if(o1.isInfomediaRelated() == o2.isInfomediaRelated()){
			if(o1.isThisPage() != o2.isThisPage()){
				if(o1.isThisPage() && !o2.isThisPage())
					return 1;
				else
					return -1;
			}else{
				if (o1.getDuration() == o2.getDuration()) {
					int byState = o1.getStateName().compareToIgnoreCase(o2.getStateName());
					if(byState == 0){
						if(o1.getThreadPriority() == o2.getThreadPriority())
							result = o1.getThreadName().compareToIgnoreCase(o2.getThreadName());
						else if(o1.getThreadPriority() <= o2.getThreadPriority())
							result = -1;
						else
							result = 1;
					}else{
						result = byState;
					}
				} else if (o1.getDuration() > o2.getDuration()) {
					// Durations 500 and 200 give -1 here, so the 500 ms thread sorts first.
					result = -1;
				} else {
					result = 1;
				}
			}
		}else if(o1.isInfomediaRelated() && !o2.isInfomediaRelated()){
			result = -1;
		}else if(!o1.isInfomediaRelated() && o2.isInfomediaRelated()){
			result = 1;
		}

		return result;
	}

}
