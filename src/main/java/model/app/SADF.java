/*
 * Describes one application graph as a list of SDFGraph modes, together with transitions,
 * throughput and latency constraints, file info, and per-name frequency, sharing count and code
 * size maps. Static helpers convert constraint values by their unit strings. clone copies the
 * graph list but shares every other field with the original.
 */
package model.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import model.architecture.Tuple;

public class SADF implements Cloneable {

	private String graphName;
	private String graphType;
	private boolean isExternalTask;
	
	/**
	 * Each Tuple pairs a numeric value with a unit string read by the calculate methods.
	 */
	private ArrayList<Tuple<Double, String>> throughputConstraints, latencyConstraints;
	private double currentThroughputConstraint;
	private HashMap<String, String> fileInfo;
	private List<SDFGraph> sdfGraphs;
	private ArrayList<String[]> transitionList;
	private ArrayList<String> nodeList;
	private HashMap<String, Double> frequency;
	private HashMap<String, Integer> sharingCount;
	private HashMap<String, Integer> codeSize;
	private boolean isStaticTransition;
	private ArrayList<String[]> staticTransition;

	/**
	 * graphType, nodeList, sharingCount, codeSize and staticTransition stay null until their
	 * setters run. currentThroughputConstraint starts at 0.
	 */
	public SADF(String name){
		graphName = name;
		fileInfo = new HashMap<>();
		throughputConstraints = new ArrayList<>();
		latencyConstraints = new ArrayList<>();
		sdfGraphs = new ArrayList<>();
		transitionList = new ArrayList<>();
		frequency = new HashMap<>();
		isExternalTask = false;
	}
	
	public void setName(String name) {
		graphName = name;
	}
	
	public String getName() {
		return graphName;
	}

	public String getGraphType() {
		return graphType;
	}
	
	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public boolean isExternalTask() {
		return isExternalTask;
	}

	public void setExternalTask(boolean isExternalTask) {
		this.isExternalTask = isExternalTask;
	}

	public ArrayList<Tuple<Double, String>> getThroughputConstraints(){
		return throughputConstraints;
	}

	public ArrayList<Tuple<Double, String>> getLatencyConstraints(){
		return latencyConstraints;
	}
	
	public double getCurrentThroughputConstraint() {
		return currentThroughputConstraint;
	}

	public List<SDFGraph> getGraphs(){
		return sdfGraphs;
	}
	
	/**
	 * Mode names must be unique among the graphs. Zero or several matches throw instead of
	 * returning.
	 */
	public SDFGraph getGraphByModeName(String modeName) {
		List<SDFGraph> resultList = sdfGraphs.stream()
				.filter(sdf -> sdf.getModeName().equals(modeName))
				.collect(Collectors.toList());
		
		if(resultList==null || resultList.size()==0)
			throw new RuntimeException("Error : no graph with mode " + modeName + "exists");
		else if(resultList.size()>1)
			throw new RuntimeException("Error : more than one graph with mode " + modeName + "exists");
		return resultList.get(0);
	}
	
	public List<Mode> getModeList(){
		// Builds new Mode objects on each call, one per graph, in list order, keeping duplicates.
		List<Mode> resultList = sdfGraphs.stream()
			.map(sdf -> sdf.getModeName())
			.map(modeName -> new Mode(modeName))
			.collect(Collectors.toList());
		return resultList;
	}

	public HashMap<String, String> getFileInfo() {
		return fileInfo;
	}

	public ArrayList<String[]> getTransitionList() {
		return transitionList;
	}

	public HashMap<String, Double> getFrequency() {
		return frequency;
	}
	
	public void setCurrentThroughputConstraint(double cons) {
		currentThroughputConstraint = cons;
	}
	
	public void setNodeList(ArrayList<String> nodes) {
		nodeList = nodes;
	}
	
	public void setSharingCount(HashMap<String, Integer> cnt) {
		sharingCount = cnt;
	}
	
	public void setCodeSize(HashMap<String, Integer> size) {
		codeSize = size;
	}
	
	public void setTransitionList(ArrayList<String[]> transInfo) {
		transitionList = transInfo;
	}
	
	public void setFrequency(HashMap<String, Double> freq) {
		frequency=freq;
	}
	
	public void setIsStaticTransition(boolean val) {
		isStaticTransition = val;
	}
	
	public void setStaticTransition(ArrayList<String[]> staticTrans) {
		staticTransition = staticTrans;
	}
	
	public ArrayList<String> getNodeList() {
		return nodeList;
	}
	
	public HashMap<String, Integer> getSharingCount() {
		return sharingCount;
	}
	
	public HashMap<String, Integer> getCodeSize(){
		return codeSize;
	}
	
	public boolean getIsStaticTransition() {
		return isStaticTransition;
	}
	
	public ArrayList<String[]> getStaticTransition() {
		return staticTransition;
	}

	public String toString(){
		return graphName;
	}

	public static Double calculateThroughputValue( Tuple<Double, String> throughputConstraint ){

		// Converts a rate to a per-microsecond value. For example, 2000 "1/s" gives 2000/1000/1000
		// = 0.002, and 5 "1/ms" gives 0.005. Microsecond units and any unlisted unit pass through
		// unchanged. A null unit fails, because a switch on a null String throws.
		switch( throughputConstraint.getY() ){
		case "1/s": case "1/sec":
			return throughputConstraint.getX()/1000/1000;
		case "1/ms": case "1/msec":
			return throughputConstraint.getX()/1000;
		case "1/us": case "1/usec":
		default:
			return throughputConstraint.getX();
		}

	}

	/**
	 * Converts to microseconds. For example, 2 "ms" gives 2000. "s" and "sec" are scaled for seconds;
	 * any other unlisted unit is returned unchanged.
	 */
	public static Double calculateLatencyValue( Tuple<Double, String> latencyConstraint){

		switch( latencyConstraint.getY() ){
		case "s": case "sec":
			return latencyConstraint.getX()*1000*1000;
		case "ms": case "msec":
			return latencyConstraint.getX()*1000;
		case "us": case "usec":
		default:
			return latencyConstraint.getX();
		}
	}
	
	public boolean isMTMTask() {
		// An empty graph list is an error. One graph means a single mode (false), and more than
		// one means true.
		if(getGraphs().size() == 0) 
			throw new IllegalArgumentException("Error : sadf contains no SDFGraph.");
		else if(getGraphs().size() == 1) 
			return false;
		else 
			return true;
	}
	
    @Override
    public Object clone() throws CloneNotSupportedException { 
        SADF sadf = (SADF)super.clone(); 
        // The new list still holds the same SDFGraph objects, and the maps and other lists are
        // shared with the original.
        sadf.sdfGraphs = new ArrayList<SDFGraph>(sdfGraphs);
        return sadf;
    }

	public int getTotalTasks() {
		// Adds up the task counts of every mode graph.
		return sdfGraphs.stream()
				.mapToInt(SDFGraph::getTotalTasks)
				.sum();
	}
	
}
