/*
 * Builds an SDF3 dataflow XML document for one graph in one mode from the CIC algorithm, mapping
 * and profile handlers given to the constructor. makeSDF3xmlfile first narrows the task set to
 * tasks that have a port rated for the mode and a mapping. It then writes, for each kept task, an
 * actor element with its ports under sdf and an actorProperties element built from profile data
 * under sdfProperties. Finally it adds each channel whose two ports belong to kept tasks and carry
 * a usable rate. Each call builds a fresh document; the handlers are the only state held.
 */
package model.app.handler;

import data_structure.Constants;

import hopes.cic.xml.BoundType;
import hopes.cic.xml.ChannelPortType;
import hopes.cic.xml.ChannelType;
import hopes.cic.xml.MappingDeviceType;
import hopes.cic.xml.MappingSetType;
import hopes.cic.xml.ModeTaskType;
import hopes.cic.xml.PortDirectionType;
import hopes.cic.xml.ProfileExecutionBoundType;
import hopes.cic.xml.ProfileTaskModeType;
import hopes.cic.xml.ProfileTaskType;
import hopes.cic.xml.ProfileType;
import hopes.cic.xml.TaskPortType;
import hopes.cic.xml.TaskRateType;
import hopes.cic.xml.TaskType;
import hopes.cic.xml.YesNoType;
import hopes.cic.xml.handler.CICAlgorithmXMLHandler;
import hopes.cic.xml.handler.CICMappingXMLHandler;
import hopes.cic.xml.handler.CICProfileXMLHandler;

import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDF3WriteHandler {

	CICAlgorithmXMLHandler algorithmHandler;
	CICMappingXMLHandler mappingHandler;
	CICProfileXMLHandler profileHandler;
	/**
	 * Only the mapping set with this name is inspected when deciding the dp attribute of an actor.
	 */
	private final static String DEFAULT_MAPPING_NAME = "Default";

	public SDF3WriteHandler(CICAlgorithmXMLHandler algorithmHandler, CICMappingXMLHandler mappingHandler, CICProfileXMLHandler profileHandler) {
		super();
		this.algorithmHandler = algorithmHandler;
		this.mappingHandler = mappingHandler;
		this.profileHandler = profileHandler;
	}

	/**
	 * Method for making sdf3 xml document
	 * from graphName, modeName, taskSet
	 */
	public Document makeSDF3xmlfile(String graphName, String modeName, List<TaskType> taskSet) {

		Document document = new XmlDocument();

		Element root = document.createElement("sdf3");
		root.setAttribute("type", "sdf");
		root.setAttribute("version", "1.0");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:noNamespaceSchemaLocation", "http://www.es.ele.tue.nl/sdf3/xsd/sdf3-sdf.xsd");
		document.appendChild(root);

		// Construct application graph node (depending on mode)
		Element app = document.createElement("applicationGraph");
		// The graph and mode names are joined with an underscore, so graph "G" in mode "M1" gives
		// an applicationGraph named "G_M1".
		app.setAttribute("name", graphName + "_" + modeName);
		root.appendChild(app);

		Element sdf = document.createElement("sdf");
		sdf.setAttribute("name", graphName);
		sdf.setAttribute("type", modeName);
		
		// The prio attribute is written only when a mode task is found for the graph name;
		// otherwise the sdf element has no priority.
		ModeTaskType modeTask = algorithmHandler.findModeTaskTypeByTaskNameFirst(graphName);
		if (modeTask != null){ // if scenario aware
			sdf.setAttribute("prio", modeTask.getPriority().toString());
		}
		app.appendChild(sdf);

		// Construct actor/channel properties
		Element sdfProperties = document.createElement("sdfProperties");
		app.appendChild(sdfProperties);
		// Port elements built inside this filter are only tested for emptiness and never attached;
		// the loop below builds them again. The mapping check matters because
		// createActorElementFromTask reads the mapping of non-composite tasks without a null
		// check. The narrowed list is also what channelPortsAreValid searches, so channels
		// touching a dropped task are left out.
		taskSet = taskSet.stream()
				.filter(it -> !createPortElementsForTask(document, it, modeName).isEmpty())
				.filter(it -> {
					//Check if task has mapping! (Sanity check)
					return mappingHandler.getTaskMappingByTaskName(it.getName()) != null;
				})
				.collect(Collectors.toList());
		
		// Actors and their actorProperties are appended in the same task order, one pair per kept
		// task.
		for (TaskType t : taskSet) {
			Element actor = createActorElementFromTask(document, t);
			List<Element> portElements = createPortElementsForTask(document, t, modeName);
			portElements.forEach(port -> {
					actor.appendChild(port);
			});

			sdf.appendChild(actor);
			sdfProperties.appendChild(createActorPropertiesElements(document, t.getName(), modeName));
		}

		if (algorithmHandler.getChannels() != null) {
			// Only channels that pass the check consume an id, so names stay contiguous: if the
			// second of three channels is rejected, the two written are ch0 and ch1.
			AtomicInteger channelId = new AtomicInteger(0);
			for (ChannelType c : algorithmHandler.getChannels().getChannel()) {
				if (channelPortsAreValid(taskSet, c, modeName)) {
					Element channel = createChannelElement(document, c, channelId);
					// The properties element points back to the channel through the generated
					// name, so the channel element must be created first.
					Element channelProperty = createChannelPropertiesElements(document, c, channel.getAttribute("name"));
					sdf.appendChild(channel);
					sdfProperties.appendChild(channelProperty);
				}
			}
		}

		return document;
	}

	private Element createChannelPropertiesElements(Document document, ChannelType channelType, String channelName) {
		Element channelProperties = document.createElement("channelProperties");
		channelProperties.setAttribute("channel", channelName);

		Element tokenSize = document.createElement("tokenSize");
		tokenSize.setAttribute("sz", Integer.toString(channelType.getSampleSize().intValue()));
		channelProperties.appendChild(tokenSize);

		Element bufferSize = document.createElement("bufferSize");
		bufferSize.setAttribute("sz", Integer.toString(channelType.getSize().intValue()));
		channelProperties.appendChild(bufferSize);

		return channelProperties;
	}

	/**
	 * Ports with an empty rate list are skipped, and createActorPortElement returns null when no
	 * rate for this mode or the default mode is non-zero; those nulls are dropped.
	 */
	private List<Element> createPortElementsForTask(Document document, TaskType task, String modeName) {
		return task.getPort().stream()
				.filter(port -> port.getRate().size() > 0)
				.map(port -> createActorPortElement(document, modeName, port))
				.filter(Objects::nonNull).collect(Collectors.toList());

	}

	private Element createActorElementFromTask(Document document, TaskType task) {
		Element actor = document.createElement("actor");
		actor.setAttribute("name", task.getName());

		// run mode
		actor.setAttribute("type", task.getRunCondition().toString());
		// Attributes are overwritten on each pass, so when several mode tasks are returned the
		// last one's priority and period remain.
		List<ModeTaskType> modeTaskList = algorithmHandler.findModeTaskTypeListByTaskNameInFirstIndex(task.getName());
		modeTaskList.forEach(mt -> {
			actor.setAttribute("prio", mt.getPriority().toString());
			actor.setAttribute("runPeriod", mt.getPeriod().getValue().toString());
			actor.setAttribute("runPeriodUnit", mt.getPeriod().getMetric().toString().toLowerCase());
		});

		// composite (only for loop tasks with sub graph)
		if (task.getTaskType().equals("Loop")
				&& task.getHasSubGraph().equals(YesNoType.NO.toString()) == false) {
			actor.setAttribute("composite", YesNoType.YES.toString());
		}
		else {
			// dp : Data Parallel(DP) task인 경우, 아래와 같이 매핑된 프로세서 개수를 actor의 attribute 로 dp="N" 표시해야;
			MappingDeviceType mappingDevice = mappingHandler.getTaskMappingByTaskName(task.getName()).getDevice().get(0);
			for (MappingSetType mappingSetType : mappingDevice.getMappingSet()) {
				// dp is written only when the Default set lists more than one processor, e.g. four
				// processors give dp="4", while a single processor leaves dp absent.
				if ((mappingSetType.getName().equals(DEFAULT_MAPPING_NAME) && mappingSetType.getProcessor().size() > 1)) {
					actor.setAttribute("dp", String.valueOf(mappingSetType.getProcessor().size())); //  String.valueOf( default index 에 매핑된 프로세서 개수 )
				}
			}
		}
		
		if (task.getHasInternalStates().equals(YesNoType.YES)) {
			actor.setAttribute("intState", "true");
		} else {
			actor.setAttribute("intState", "false");
		}
		
		return actor;
	}

	private Element createActorPortElement(Document document, String modeName, TaskPortType taskPort) {
		Element port = null;

		// The first rate entry matching the mode or the default mode with a non-zero value decides
		// the port, so list order matters: rates [M1:0, default:2] in mode M1 give rate "2".
		for (TaskRateType r : taskPort.getRate()) {
			if (r.getMode().equals(modeName) || r.getMode().equals(Constants.DEFAULT_MODE)){
				if (r.getRate().intValue() != 0) {
					port = document.createElement("port");
					port.setAttribute("name", taskPort.getName());
					port.setAttribute("type",
							taskPort.getDirection().equals(PortDirectionType.INPUT) ? "in" : "out");
					port.setAttribute("rate", r.getRate().toString());

					return port;
				}
			}
		}
		//For tasks which don't have rate on the mode currently processed
		return null;
	}

	/**
	 * Only the first src and first dst entries of the channel are used; getAndIncrement hands out
	 * the current id and advances the shared counter.
	 */
	private Element createChannelElement(Document document, ChannelType channelType, AtomicInteger channelId) {
		Element channel = document.createElement("channel");
		channel.setAttribute("name", "ch" + channelId.getAndIncrement());

		channel.setAttribute("srcActor", channelType.getSrc().get(0).getTask());
		channel.setAttribute("srcPort", channelType.getSrc().get(0).getPort());
		channel.setAttribute("dstActor", channelType.getDst().get(0).getTask());
		channel.setAttribute("dstPort", channelType.getDst().get(0).getPort());
		channel.setAttribute("initialTokens", channelType.getInitialDataSize().toString());
		return channel;
	}

	private boolean channelPortsAreValid(List<TaskType> taskSet, ChannelType channel, String modeName) {
		TaskPortType srcPort = findTaskPortFromChannel(taskSet, channel, true);
		TaskPortType dstPort = findTaskPortFromChannel(taskSet, channel, false);
		return isValidTaskPort(srcPort, modeName) && isValidTaskPort(dstPort, modeName);
	}

	/**
	 * The two branches differ: a default-mode rate (matched ignoring case) must be positive, while
	 * a rate for the named mode need only be non-zero. For mode M1, a rate of -1 under M1 passes
	 * but -1 under default does not.
	 */
	private boolean isValidTaskPort(TaskPortType taskPort, String modeName) {
		return taskPort!=null 
				&& taskPort.getRate().stream().anyMatch(r ->
				// If specified for default mode, then the rate should be positive
				(r.getMode().equalsIgnoreCase("default") && r.getRate().signum()==1)
				// Otherwise, the rate should be non-zero for the specified mode 
				|| (r.getMode().equals(modeName) && !r.getRate().equals(BigInteger.valueOf(0))) 
				);
	}

	/**
	 * Returns null when the channel's task was filtered out of the set or has no port with the
	 * channel's port name, which makes the channel invalid.
	 */
	private TaskPortType findTaskPortFromChannel(List<TaskType> taskSet, ChannelType channel, boolean lookingForSource) {
		ChannelPortType channelPort = (lookingForSource ? channel.getSrc() : channel.getDst()).get(0);
		TaskType taskType = taskSet.stream()
				.filter(it -> it.getName().equals(channelPort.getTask()))
				.findFirst().orElse(null);
		if (taskType == null)
			return null;
		return taskType.getPort().stream()
				.filter(it -> it.getName().equals(channelPort.getPort()))
				.findFirst().orElse(null);
	}

	private Element createActorPropertiesElements(Document document, String taskName, String modeName) {
		// /profile/taskProfile from profile.xml
		ProfileTaskType profileTask = profileHandler.findTaskByName(taskName);
		Element actorProperties = document.createElement("actorProperties");
		
		if ( profileTask == null ) {
			// Do not find the task from profile.xml
			actorProperties.setAttribute("actor", taskName);
			
			// With no profile entry, a single placeholder processor is written: type virtual, time
			// 1, unit ms, with bounds taken from getOrMakeExecutionBound given a null profile.
			fillPropertiesElement(document, actorProperties, /*profile*/null);
		}
		else {
			// Find the task from profile.xml for the mode
			ProfileTaskModeType profileModeType = profileHandler.getProfileTaskModeTypeByModeName(profileTask, modeName);
			actorProperties.setAttribute("actor", profileTask.getName());
			
			// One processor element is added per profile entry of the mode, so a task profiled on
			// several processor types lists each of them.
			for (ProfileType profile : profileModeType.getProfile()) {
				fillPropertiesElement(document, actorProperties, profile);
			}
		}
		
		return actorProperties;
	}
	
	private void fillPropertiesElement(Document document, Element actorProperties, /* from Profile.xml */ ProfileType profile) {
		Element processor = document.createElement("processor");
		Element executionTime = document.createElement("executionTime");
		Element minExecutionTime = document.createElement("bound");
		Element maxExecutionTime = document.createElement("bound");

		// Every processor element, placeholder or profiled, is marked default="true".
		processor.setAttribute("type", profile != null ? profile.getProcessorType() : "virtual");
		// mapping의 processor type과 algorithm의 processor type은 1:N 관계.
		//  mapping에 서로 다른 processortype이 할당되었을 경우 모두 나타내야 함
		// default를 true로 설정할 경우 다수의 프로세서 타입이 매핑되는 상황은 발생하지 않음.
		processor.setAttribute("default", "true");

		executionTime.setAttribute("time", profile != null ? profile.getValue().toString() : "1");
		executionTime.setAttribute("unit", profile != null ? profile.getUnit().toString() : "ms");

		// Both bounds become bound children of executionTime, minimum first, each carrying type,
		// time and unit from the bound object.
		ProfileExecutionBoundType minExecutionBound = profileHandler.getOrMakeExecutionBound(profile, BoundType.MINIMUM);
		ProfileExecutionBoundType maxExecutionBound = profileHandler.getOrMakeExecutionBound(profile, BoundType.MAXIMUM);
		
		minExecutionTime.setAttribute("type", minExecutionBound.getType().value().toString());
		minExecutionTime.setAttribute("time", minExecutionBound.getValue().toString());
		minExecutionTime.setAttribute("unit", minExecutionBound.getUnit().value().toString());

		maxExecutionTime.setAttribute("type", maxExecutionBound.getType().value().toString());
		maxExecutionTime.setAttribute("time", maxExecutionBound.getValue().toString());
		maxExecutionTime.setAttribute("unit", maxExecutionBound.getUnit().value().toString());
		
		executionTime.appendChild(minExecutionTime);
		executionTime.appendChild(maxExecutionTime);

		processor.appendChild(executionTime);
		actorProperties.appendChild(processor);
	}

}
