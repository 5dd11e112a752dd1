package au.com.obbetix.monitoring;

import java.util.LinkedList;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/*
 * This class is responsible in gathering service information, such as response times, 
 * number of times used and errors, and returns a summarised version of the
 * information gathered.
 */
public class ServiceMonitorManager{
	private static Logger log = Logger.getLogger(ServiceMonitorManager.class);
	
	/**
	 * Created eagerly at class load, so the first use of the class starts the timer and
	 * initialises ServerStatisticsMonitor.
	 */
	private static ServiceMonitorManager instance = new ServiceMonitorManager();
	/**
	 * Delay between processing runs after repeated failures: 60 * 1000 = 60 000 ms.
	 */
	protected static final long INFREQUENT_SCHEDULING_DURATION = 60 * 1000;
	/**
	 * Normal delay between processing runs: 3 000 ms.
	 */
	protected static final long FREQUENT_SCHEDULING_DURATION = 3 * 1000;
	protected static final int NUMBER_OF_SLOWEST_SERVICES_TO_STORE = 10;
	protected ServiceMonitorContextProvider serviceMonitorContextProvider = new ServiceMonitorDefaultContextProvider();
	
	private LinkedList<Service> servicesToProceses = new LinkedList<Service>();
	/**
	 * Current delay before the next run. It is switched between the two constants by
	 * ServiceMonitorTimer.
	 */
	long schedulingDuration = FREQUENT_SCHEDULING_DURATION;
	int numberOfConsecutiveErrors = 0;
	private MonitoringTimer timer = null;
	/**
	 * Only sets a flag. The maps are rebuilt on the timer thread at the start of the next run,
	 * before pending records are processed.
	 */
	private boolean clearAll = false;	
	private Map<ServiceKey,LinkedList<Service>> slowestServices;
	private Map<ServiceKey,ServiceMonitorInfo> serviceSummaryInfos;
	private Map<ServiceKey,ServiceMonitorInfo> serviceErrorsMap;
	
	public static ServiceMonitorManager getInstance(){
		return instance;
	}
	
	public void setServiceMonitorContextProvider(ServiceMonitorContextProvider serviceMonitorContextProvider) {
		this.serviceMonitorContextProvider = serviceMonitorContextProvider;
	}
	
	protected ServiceMonitorContextProvider getServiceMonitorContextProvider() {
		return serviceMonitorContextProvider;
	}

	private ServiceMonitorManager(){
		initData();
		timer = new MonitoringTimer("ServiceMonitorTimer");
		scheduleNextProcessingJob();
		
		ServerStatisticsMonitor.getInstance().init();
	}
	
	protected void stop() {
		timer.cancel();
	}

	private void scheduleNextProcessingJob() {
		// A one-shot task. Each run schedules the next one, so the chain continues only while
		// run() reaches its final line.
		timer.schedule(new ServiceMonitorTimer(), schedulingDuration);
	}
	
	public void clearAll() {
		clearAll = true;
	}

	/**
	 * Record the usage of an the specified service.
	 * @param service a summary of the service job.
	 */
	public void addServiceUsageRecord(Service service){
		addServiceUsageRecord(service, true);
	}

	/**
	 * Adds the usage information of a service.
	 * @param service the usage information
	 * @param ignoreExceptions whether to ignore the exceptions that might occur during the addition
	 */
	public synchronized void addServiceUsageRecord(Service service, boolean ignoreExceptions) {
		try {
			// add appends at the tail, so a batch is processed oldest record first.
			servicesToProceses.add(service);
		} catch (Exception e) {
			if(!ignoreExceptions){
				log.error(e,e);
				throw new RuntimeException(e);
			}else{ 
				log.error(e,e);
			}
		}
	}
	
	/**
	 * Provides an quick accesor for the slowest services map. The key is the service, and values is the 
	 * list of the slowest recorded usages of that service.
	 * @return a map with services and the slowest times.
	 */
	public Map<ServiceKey,LinkedList<Service>> getSlowestServices(){
		return slowestServices;
	}
	
	/**
	 * Provides a quick accessor for the service statistics map. The key is the servicem and the 
	 * value is a summarised representation of that service.
	 * @return a map with services 
	 */
	public Map<ServiceKey,ServiceMonitorInfo> getServiceStats(){
		return serviceSummaryInfos;
	}
	
	/** Returns the map with all services that had errors */
	public Map<ServiceKey,ServiceMonitorInfo> getServiceErrorsMap(){
		return serviceErrorsMap;
	}
	
	/*
	 * Takes the pending service records and folds them into the statistics.
	 */
	private void processServiceInfos(){
		// The pending list is swapped for a fresh one, so records added from now on go to the next
		// batch. The swap holds the lock that addServiceUsageRecord takes.
		LinkedList<Service> services;
		synchronized (this) {
			services = servicesToProceses;
			servicesToProceses = new LinkedList<Service>();
		}
		for (Service service : services) {
			if(service != null){
				try{
					addUsage(service);
					// Must run before the next call, which reads the list for this key and does
					// not create it.
					confirmServiceExistsInSlowestServicesMap(service.getKey());
					addServiceToSlowestServicesMapIfNeeded(service);
				}catch(Exception e){
					String serviceInfo = "NULL"; 
					if(service != null){
						if(service.getKey() != null){	
							serviceInfo = service.getKey().toString();
						}else{
							serviceInfo = service.toString();							
						}
					}
					log.warn("Could not process service " + serviceInfo, e);
				}
			}
		}
	}

	private void addServiceToSlowestServicesMapIfNeeded(Service service) {
		ServiceKey serviceKey = service.getKey();
		LinkedList<Service> slowestServicesList = slowestServices.get(serviceKey);				
		boolean addToSlowestServicesList = false;
		
		// Each list is kept in ascending order of slowness, so its first entry is the fastest one
		// kept. A full list accepts only records slower than that entry.
		if(slowestServicesList.size() < NUMBER_OF_SLOWEST_SERVICES_TO_STORE){
			addToSlowestServicesList = true;
		}else{
			Service first = slowestServicesList.getFirst();
			addToSlowestServicesList = service.slowerThan(first);
		}
		
		if(addToSlowestServicesList){
			addToSlowestServicesList(service, slowestServicesList);			
		}
	}

	private void addToSlowestServicesList(Service serviceToAdd, LinkedList<Service> slowestServicesList) {
		if(slowestServicesList.isEmpty()){
			slowestServicesList.add(serviceToAdd);
		}else{
			// Optimisation. We add a service that is slower than the last one, so
			// it automatically should be added to the end of the list
			Service last = slowestServicesList.getLast();
			// Inserts before the first entry the new record is not slower than, which keeps the
			// order ascending. Ties go in front of existing entries.
			if(! serviceToAdd.slowerThan(last)){
				for(int i = 0; i < slowestServicesList.size(); i++){
					Service service = slowestServicesList.get(i);
					if(! serviceToAdd.slowerThan(service)){
						slowestServicesList.add(i, serviceToAdd);
						break;
					}
				}
			}else{
				slowestServicesList.addLast(serviceToAdd);
			}
			
			// Removing the head drops the fastest entry, so at most
			// NUMBER_OF_SLOWEST_SERVICES_TO_STORE (10) are kept.
			if(slowestServicesList.size() > NUMBER_OF_SLOWEST_SERVICES_TO_STORE){
				slowestServicesList.pollFirst();
			}
		}
	}

	private void confirmServiceExistsInSlowestServicesMap(ServiceKey serviceKey) {
		if(! slowestServices.containsKey(serviceKey)){
			slowestServices.put(serviceKey, new LinkedList<Service>());
		}
	}

	private void addUsage(Service service){
		if(service != null){
			ServiceKey serviceKey = service.getKey();
			ServiceMonitorInfo monitorInfo = serviceSummaryInfos.get(serviceKey);
			if(monitorInfo == null){
				monitorInfo = new ServiceMonitorInfo();
				serviceSummaryInfos.put(serviceKey, monitorInfo);
			}
			monitorInfo.addUsage(service.getInfo().getDuration(), service.getInfo().getException());
			// The same ServiceMonitorInfo object is stored in both maps, so later usages also show
			// in the errors map.
			if(monitorInfo.errorCount > 0){
				serviceErrorsMap.put(serviceKey, monitorInfo);
			}
		}
	}
	
	private void initData(){
		slowestServices = new ConcurrentHashMap<ServiceKey,LinkedList<Service>>();
		serviceSummaryInfos = new ConcurrentHashMap<ServiceKey,ServiceMonitorInfo>();
		serviceErrorsMap = new ConcurrentHashMap<ServiceKey,ServiceMonitorInfo>();
	}

	private class ServiceMonitorTimer extends TimerTask{
		private static final int ERROR_COUNT_LIMIT = 3;

		@Override 
		public void run(){
			
			try{
				timer.restartMonitoring();
				if (clearAll) {
					clearAll = false;
					initData();
				}
				
				processServiceInfos();
				// Checked before the counter is reset, so this logs only when a run succeeds after
				// more than ERROR_COUNT_LIMIT consecutive failures.
				if(reachedErrorCountLimit()){
					log.info("Service processing finished successfully. Switching back to frequent service processing scheduling.");
				}
				numberOfConsecutiveErrors = 0;
				schedulingDuration = FREQUENT_SCHEDULING_DURATION;				
			}catch(Exception e){
				numberOfConsecutiveErrors += 1;
				log.error("Error when processing service information. Will try again on the next shceduled time.", e);
				// The duration check stops the switch message from being logged on every later
				// failure.
				if(reachedErrorCountLimit() && schedulingDuration != INFREQUENT_SCHEDULING_DURATION){
					log.info("Dropping to infrequent service processing scheduling.");
					schedulingDuration = INFREQUENT_SCHEDULING_DURATION;
				}
			}
			scheduleNextProcessingJob();
		}

		private boolean reachedErrorCountLimit() {
			// Strictly greater, so the fourth consecutive failure is the one that switches to the
			// 60 s delay.
			return numberOfConsecutiveErrors > ERROR_COUNT_LIMIT;
		}
	}

}
