package model.app;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.ModeTaskType;
import hopes.cic.xml.TaskType;
import hopes.cic.xml.handler.CICAlgorithmXMLHandler;
import hopes.cic.xml.handler.CICArchitectureXMLHandler;
import hopes.cic.xml.handler.CICConfigurationXMLHandler;
import hopes.cic.xml.handler.CICMappingXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.app.externaltask.DLApplicationInformation;
import model.app.externaltask.ExternalTaskInformation;

/**
 * TFG 내용을 저장하기 위해 만든 클래스
 */
public class TaskGraphInformation {
	public final String targetDirectory;
	private String baseFileName;
	public final String convertedSDF3XMLDirectory;
	private CICAlgorithmXMLHandler algorithmHandler = new CICAlgorithmXMLHandler();
	
	// mapping xml 읽어들여오기.
	// algo task와 arch processor 사이의 매핑을 기록함
	private CICMappingXMLHandler mappingHandler = new CICMappingXMLHandler();

	// arch xml 읽어들여오기.
	private CICArchitectureXMLHandler architectureHandler = new CICArchitectureXMLHandler();	
	
	// configuration 파일을 읽어들여오기.
	private CICConfigurationXMLHandler configurationHandler =  new CICConfigurationXMLHandler();
	
	private List<ExternalTaskInformation> externalTaskInfoList; // External Task 정보를 저장하는 list
	private Map<String, Integer> loopCounts = new HashMap<String, Integer>();// map of loop index task & loop count
	private Map<String, List<String>> remappableSingleTasksPerApp = new HashMap<String, List<String>>();	//Map <sdf3 graph name, List of single Actors> 

	/**
	 * Loads the four XML files immediately; use the four-argument constructor with load=false to
	 * skip loading.
	 */
	public TaskGraphInformation(String targetDirectory, String baseFileName, String convertedSDF3XMLDirectory) {
		this(targetDirectory, baseFileName, convertedSDF3XMLDirectory, true);
	}
	
	/**
	 * 
	 * @param targetDirectory
	 * @param baseFileName
	 * @param convertedSDF3XMLDirectory
	 * @param load 파일을 바로 로딩할 지 안할지
	 */
	public TaskGraphInformation(String targetDirectory, String baseFileName, String convertedSDF3XMLDirectory, boolean load) {
		this.targetDirectory = targetDirectory;
		this.baseFileName = baseFileName;
		this.convertedSDF3XMLDirectory = convertedSDF3XMLDirectory;
		
		if(load)
			loadXMLFiles();
	}
	public TaskGraphInformation(String targetDirectory, String baseFileName, String convertedSDF3XMLDirectory,
			Map<String, Integer> loopCounts) {
		this(targetDirectory, baseFileName, convertedSDF3XMLDirectory);
		// Assigned after the delegated constructor has already loaded the XML files, so this
		// replaces the empty default map with the caller's map object.
		this.loopCounts = loopCounts;
	}
	
	/**
	 * Leaves baseFileName, externalTaskInfoList and the handlers' contents unloaded;
	 * externalTaskInfoList stays null until loadXMLFiles runs.
	 */
	public TaskGraphInformation() {
		this.convertedSDF3XMLDirectory = "";
		this.targetDirectory ="";
	}
	
	/**
	 * xml file loading & make ExternalTaskInformationList
	 */
	private void loadXMLFiles() {
		// The algorithm file must load before makeExternalTaskInformationList, which reads only
		// algorithmHandler. A failure in any file stops the remaining loads and surfaces as an
		// unchecked RuntimeException.
		try {
			String xmlFileName = getAlgorithmXMLLocation();
			algorithmHandler.loadXMLfileToHandler(xmlFileName);
			xmlFileName = getArchitectureXMLLocation();
			architectureHandler.loadXMLfileToHandler(xmlFileName);
			xmlFileName = getMappingXMLLocation();
			mappingHandler.loadXMLfileToHandler(xmlFileName);
			xmlFileName = getConfigurationXMLLocation();
			configurationHandler.loadXMLfileToHandler(xmlFileName);
		} catch (CICXMLException e) {
			throw new RuntimeException("Error : cannot load XML files.");
		}
		makeExternalTaskInformationList();
	}
	
	/**
	 * mapping xml file location 반환
	 * @return
	 */
	public String getMappingXMLLocation(){
		return getGeneratedXMLFileLocation(CICXMLGenFile.MAPPING);
	}
	
	/**
	 * configuration xml file location 반환
	 * @return
	 */
	private String getConfigurationXMLLocation(){
		return getGeneratedXMLFileLocation(CICXMLGenFile.CONFIGURATION);
	}
	
	/**
	 * architecture xml file location 반환
	 * @return
	 */
	public String getArchitectureXMLLocation(){
		return getGeneratedXMLFileLocation(CICXMLGenFile.ARCHITECTURE);
	}
	
	/**
	 * algorithm xml file location 반환
	 * @return
	 */
	public String getAlgorithmXMLLocation(){
		return getGeneratedXMLFileLocation(CICXMLGenFile.ALGORITHM);
	}
	
	
	/**
	 * profile xml file location 반환
	 * @return
	 */
	public String getProfileXMLLocation(){
		return getGeneratedXMLFileLocation(CICXMLGenFile.PROFILE);
	}
	
	/**
	 * Task의 Channel들을 확인하고, Dst & Src 가 다른 그래프에 속해 있는 경우 
	 * ChannelBtwSDFGraph 클래스 형식으로 저장하기 위한 메소드
	 * @param taskType 그래프정보를 포함하고 있는 task
	 * @param dlApplicationInfo 그래프에 대한 정보를 가지고 있는 객체
	 */
	private void setSrcAndDstGraphs(TaskType taskType, DLApplicationInformation dlApplicationInfo) {
		String taskName = taskType.getName();
		algorithmHandler.getChannels()
		.getChannel()
		.stream()
		.forEach(ch->{
			// Only the first src and dst endpoint of each channel is read. A channel whose source
			// and destination are both this task is added to both lists.
			String srcTaskName = ch.getSrc().get(0).getTask();
			String dstTaskName = ch.getDst().get(0).getTask();
			//같은 taskname 을 가진 channel의 srcPort(ouput)에 위치해 있다면, srcPort의 dstTask가 속해 있는 graph를 dstTaskInother~에 저장
			if(srcTaskName.equals(taskName))	
				dlApplicationInfo.addDstTaskInOtherGraph(new ChannelBtwSDFGraph(srcTaskName, dstTaskName));
			//같은 taskname 을 가진 channel의 dstPort(input)에 위치해 있다면, dstPort(input)의 srcTask가 속해있는 graph를 srcTaskInother~에 저장
			if(dstTaskName.equals(taskName))
				dlApplicationInfo.addSrcTaskInOtherGraph(new ChannelBtwSDFGraph(srcTaskName, dstTaskName));
		});
	}
	
	/** make List<ExternalTaskInformation>  
	 * Task List from algorithm handler
	 * TaskList 중에 ExternalTask만 배열에 저장
	 * algorithm handler를 활용하여 ExternalTaskInformation 리스트 만들기~!
	 * 
	 * extract external task param from TaskType
	 * put source, sink properties of each task to construct task graph
	 */
	private void makeExternalTaskInformationList() {
		List<ExternalTaskInformation> externalTaskInfoList = new ArrayList<>();
		for(TaskType taskType : algorithmHandler.getTaskList()) {	  
			//check external tasks
			if(!taskType.getTaskType().equals("External"))continue;
			//기존에 algorithmHandler를 활용하여 modetask를 반환. 
			ModeTaskType modeTask = algorithmHandler.findModeTaskTypeByTaskName(taskType.getName()); // mode task 객체 가져오기 
			String networkTxtName = taskType.getExternalConfig().getNetworkFile();
			String profileTxtName = taskType.getExternalConfig().getProfileFile();
			// Only the numeric period and deadline values are kept, not their metric. intValue()
			// keeps only the low 32 bits of larger BigInteger values.
			DLApplicationInformation dlApplicationInfo =
					new DLApplicationInformation(modeTask.getName(), networkTxtName, profileTxtName
							, modeTask.getPeriod().getValue().intValue()
							, modeTask.getPriority().intValue()
							, modeTask.getDeadline().getValue().intValue());
			externalTaskInfoList.add(dlApplicationInfo); // 실행할 수 있는 Task 목록 작성
			this.setSrcAndDstGraphs(taskType, dlApplicationInfo);
		}
		// The field is replaced only after the whole list is built, so a failure partway through
		// leaves the previous value.
		this.externalTaskInfoList = externalTaskInfoList;
	}

	/**
	 * xml file location 반환
	 * inclue mapping, architecture, configuration
	 * @param fileType
	 * @return
	 */
	private String getGeneratedXMLFileLocation(CICXMLGenFile fileType){
		// Directory, "/", base name and the file type's suffix are joined. For example, "out" and
		// "app" give "out/app" followed by the suffix.
		return targetDirectory + "/" + baseFileName +
				fileType.getFileSuffix();
	}
	/**
	 * information.xml file의 location 반환
	 * @return
	 */
	public String getInformationFileLocation(){
		// No separator is inserted, so the directory must end with one. For example, "sdf3/" gives
		// "sdf3/information.xml".
		return convertedSDF3XMLDirectory + "information.xml";
	}
	
	// self-defined getters
	public CICAlgorithmXMLHandler getAlgorithmHandler() {
		return algorithmHandler;
	}

	public CICArchitectureXMLHandler getArchitectureHandler() {
		return architectureHandler;
	}
	
	public CICMappingXMLHandler getMappingHandler() {
		return mappingHandler;
	}

	/** External Task 정보 반환
	 * @return
	 */
	public List<ExternalTaskInformation> getExternalTaskInfoList() {
		return externalTaskInfoList;
	}
	
	/**
	 * @return loop index task name 하고 loop count를 저장하는 map 객체
	 */
	public Map<String, Integer> getLoopCounts() {
		return loopCounts;
	}
	
	/**
	 * loop count를 저장하고 있는 setter
	 * @param loopCounts
	 */
	public void setLoopCounts(Map<String, Integer> loopCounts) {
		this.loopCounts = loopCounts;
	}
	
	/** parent task 이름 반환
	 * @param taskName
	 * @return
	 */
	public String getParentTaskName(String taskName) {
		TaskType taskType = algorithmHandler.findTaskByName(taskName);
		// Throws NullPointerException if findTaskByName returns null.
		return taskType.getParentTask();
	}
	
	/** remappableSigleTasks
	 * @return
	 */
	public Map<String, List<String>> getRemappableSingleTasksPerApp() {
		return remappableSingleTasksPerApp;
	}

	//setter for remappable single tasks
	public void setRemappableSingleTasksPerApp(SADF sadfg) {
		// Keys are SDF graph names and values are actor toString() results. An existing graph name
		// is overwritten, and entries for graphs missing from sadfg are kept.
		for(SDFGraph sdf : sadfg.getGraphs()) {
			List<String> actorList = new ArrayList<>();
			for(Actor actor : sdf.getActorList()) {
				actorList.add(actor.toString());
			}
			remappableSingleTasksPerApp.put(sdf.getSdfName(), actorList);
		}
	}

	
}
