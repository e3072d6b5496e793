/*
 * Models one dataflow actor. It is built from an XML actor element or from a bare name, and
 * channels add themselves to its incoming and outgoing lists. Timing and mapping data are
 * delegated to a MappingInfo, with the min and max execution-time getters adding commTime on top.
 * A firing simulation runs in this order: initRunRate loads the remaining firings from
 * actorRunRate, then isFireable checks those firings and the input tokens, then fire moves tokens
 * on the linked channels. Clustering state is kept in the composite flag, the sub-actor list and
 * the original names.
 */
package model.app;

import hopes.cic.xml.MappingProcessorIdType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.architecture.Tuple;

import org.jdom2.Element;

public class Actor {

    private String actorName;
    private int actorDP = 1;
    /**
     * Stays null for actors built by name; the XML constructor sets it, and an absent intState
     * becomes false because parseBoolean(null) is false.
     */
    private Boolean actorIS;
    private int actorPrio;
    /**
     * Configured firing count, null until set; initRunRate unboxes it, so calling that first
     * throws NullPointerException.
     */
    private Integer actorRunRate;
    private String actorRunPeriod;
    private Mode mode;
    private boolean dataDriven;
    private List<ActorPort> portList = new ArrayList<>();
    /**
     * Holds channels whose destination is this actor, that is, its inputs; dstChannels holds the
     * channels it feeds. The Channel XML constructor fills both lists.
     */
    private List<Channel> srcChannels = new ArrayList<>();
    private List<Channel> dstChannels = new ArrayList<>();
    public MappingInfo mappingInfo = new MappingInfo();


    private int commTime;
    /**
     * Remaining firings in the current simulation round; fire decrements it, and isFireable
     * refuses at zero or below.
     */
    public int runRate;

    private boolean compositeActor = false;
    private int clusteredTasksMaxExecTime;

    private List<Tuple<Integer, Integer>> subActorList;
    private List<String> originalActorNamesBeforeClustering = new ArrayList<>(); // contains all the original names of sub actors inside this actor

    public Actor(String actorName) {
        this.actorName = actorName;
    }
    /**
     * Ports are parsed before setType because an unspecified type is inferred from them. Absent dp
     * and prio default to 1, and absent runPeriod to "1us"; otherwise the unit is appended, so
     * "10" with "ms" gives "10ms". composite is true whenever the attribute exists, whatever its
     * value.
     */
    public Actor(Element actorElement) {
        this(actorElement.getAttributeValue("name"));
        portList = actorElement.getChildren("port").stream().map(ActorPort::new).collect(Collectors.toList());
        String dataParallelismFactor = actorElement.getAttributeValue("dp");
        actorDP = dataParallelismFactor == null ? 1 : Integer.parseInt(dataParallelismFactor);

        String priority = actorElement.getAttributeValue("prio");
        actorPrio = priority == null ? 1 : Integer.parseInt(priority);

        String internalState = actorElement.getAttributeValue("intState");
        actorIS = Boolean.parseBoolean(internalState);
        String runPeriod = actorElement.getAttributeValue("runPeriod");
        actorRunPeriod = runPeriod == null ? "1us" : runPeriod + actorElement.getAttributeValue("runPeriodUnit");
        String specifiedType = actorElement.getAttributeValue("type");
        setType(specifiedType);
        compositeActor = actorElement.getAttribute("composite") != null;
    }

    /**
     * Only the exact strings "time_driven" and "data_driven" are honoured; any other value, or
     * none, makes the actor data-driven exactly when it has at least one "in" port.
     */
    private void setType(String type) {
        if (type != null && type.equals("time_driven"))
            dataDriven = false;
        else if (type != null && type.equals("data_driven"))
            dataDriven = true;
        else {
            dataDriven = hasInputActorPort();
        }
    }
    public boolean hasInputActorPort() {
        for (ActorPort port: portList)
            if (port.getPortType().equals("in"))
                return true;
        return false;
    }
    public int getInActorPortNum() {
        return (int) portList.stream().filter(p -> p.getPortType().equals("in")).count();
    }
    public int getOutActorPortNum() {
        return (int) portList.stream().filter(p -> p.getPortType().equals("out")).count();
    }

    /**
     * Returns the first port with that name, so with duplicate names the later ones are never
     * found; an unknown name throws instead of returning null.
     */
    public ActorPort findPortByName(String portName) {
        for (ActorPort port: portList) {
            if (port.getPortName().equals(portName)) {
                return port;
            }
        }
        throw new IllegalArgumentException("Error : no port named " + portName + " exists in actor " + actorName);
    }

    public boolean isDataDriven() {
        return dataDriven;
    }
    public void setDataDriven(boolean dataDriven) {
        this.dataDriven = dataDriven;
    }

    /**
     * Adds communication time to MappingInfo's bound, so a min of 5 with commTime 2 gives 7; the
     * pool-specific overloads below do the same.
     */
    public Integer getMinExecTime() {
        return mappingInfo.getMinExecTime() + commTime;
    }

    public Integer getMaxExecTime() {
        return mappingInfo.getMaxExecTime() + commTime;
    }

    public int getMinExecTime(String poolName) {
        return mappingInfo.getMinExecTime(poolName) + commTime;
    }

    public int getMaxExecTime(String poolName) {
        return mappingInfo.getMaxExecTime(poolName) + commTime;
    }

    public List<ActorPort> getPortList() {
        return portList;
    }
    public void setPortList(ArrayList<ActorPort> portList) {
        this.portList = portList;
    }
    // Exec Time
    public Integer getExecTime() {
        // Unlike the min and max getters, this returns MappingInfo's value without commTime.
        return mappingInfo.getExecTime();
    }

    public Integer getExecTime(String procName) {
        return mappingInfo.getExecTime(procName);
    }

    public int getCommTime() {

        return commTime;
    }

    public Map<String, Integer> getExecTimeMap() {
        return mappingInfo.getProcExecTimeMap();
    }
    /**
     * Replaces the whole map with a one-entry map, dropping times for other processors;
     * addExecTime keeps the others.
     */
    public void setExecTimeMap(String procName, Integer execTime) {
        Map<String, Integer> procExecTimeMap = new HashMap<>();
        procExecTimeMap.put(procName, execTime);
        mappingInfo.setProcExecTimeMap(procExecTimeMap);
    }


    public void addExecTime(String procName, Integer execTime) {
        mappingInfo.getProcExecTimeMap().put(procName, execTime);

    }
    public void addExecTimeBound(String procName, Tuple<Integer, Integer> execTimeBound) {
        mappingInfo.getProcExecTimeBound().put(procName, execTimeBound);
    }
    /**
     * Like setExecTimeMap, this discards the bounds of every other processor, while
     * addExecTimeBound only adds or overwrites one entry.
     */
    public void setExecTimeBound(String procName, Tuple<Integer, Integer> execTimeBound) {
        Map<String, Tuple<Integer, Integer>> procExecTimeBound = new HashMap<>();
        procExecTimeBound.put(procName, execTimeBound);
        mappingInfo.setExecTimeBound(procExecTimeBound);
    }
    /**
     * A single measured time is recorded as both the time and a degenerate bound (t, t).
     */
    public void addExecTimeWithBound(String procName, int execTime) {
        addExecTime(procName, execTime);
        Tuple<Integer, Integer> execTimeBound = new Tuple<>(execTime,execTime);
        addExecTimeBound(procName, execTimeBound);
    }

    // get, set mapping Processor
    public List<MappingProcessorIdType> getMappedProcessors() {
        return mappingInfo.getMappedProcessors();
    }
    public void setMappedProcessors(List<MappingProcessorIdType> mappedProcessors) {
        mappingInfo.setMappedProcessors(mappedProcessors);
    }
    /**
     * Replaces the mapping with exactly one processor in the given pool at the given local index.
     */
    public void setMappedProcessors(String poolName, BigInteger localIndex) {
        MappingProcessorIdType mappedProc = new MappingProcessorIdType();
        mappedProc.setPool(poolName);
        mappedProc.setLocalId(localIndex);
        setMappedProcessors(Arrays.asList(mappedProc));
    }


    public int getClusteredTasksMaxExecTime() {
        return clusteredTasksMaxExecTime;
    }

    public void setClusteredTasksMaxExecTime(int clusteredTasksMaxExecTime) {
        this.clusteredTasksMaxExecTime = clusteredTasksMaxExecTime;
    }


    // firing
    public int getRunRate() { return runRate;}
    public void setRunRate(int runRate) {this.runRate = runRate;}
    public void initRunRate() {this.runRate = actorRunRate;}
    public boolean isRunRateNotZero() {return this.runRate > 0;}
    /**
     * Does not check fireability itself: it consumes each input channel's destination-port rate
     * and adds each output channel's source-port rate, so an input holding 3 tokens at rate 2
     * drops to 1. Call isFireable first or counts can go negative.
     */
    public void fire() {
        this.runRate--;
        for (Channel srcChannel: srcChannels) {
            srcChannel.setToken( srcChannel.getToken() - srcChannel.getChanDstPort().getPortRate() );
        }
        for (Channel dstChannel: dstChannels) {
            dstChannel.setToken( dstChannel.getToken() + dstChannel.getChanSrcPort().getPortRate() );
        }
    }
    /**
     * An actor with no input channels is limited only by its remaining firings.
     */
    public boolean isFireable() {
        if (this.runRate <= 0) {return false;}
        for (Channel srcChannel: srcChannels) {
            if (srcChannel.getToken() < srcChannel.getChanDstPort().getPortRate() ) {
                return false;
            }
        }
        return true;
    }
    public boolean isTimeDriven() {return !dataDriven;}

    // getters & setters
    public String getActorName() {
        return actorName;
    }
    public void setActorName(String actorName) {
        this.actorName = actorName;
    }
    public Integer getActorDP() {
        return actorDP;
    }
    public void setActorDP(Integer actorDP) {
        this.actorDP = actorDP;
    }
    public Boolean getActorIS() {
        return actorIS;
    }
    public void setActorIS(Boolean actorIS) {
        this.actorIS = actorIS;
    }
    public Integer getActorPrio() {
        return actorPrio;
    }
    public void setActorPrio(Integer actorPrio) {
        this.actorPrio = actorPrio;
    }
    public Integer getActorRunRate() {
        return actorRunRate;
    }
    public void setActorRunRate(Integer actorRunRate) {
        this.actorRunRate = actorRunRate;
    }
    public String getActorRunPeriod() {
        return actorRunPeriod;
    }
    public void setActorRunPeriod(String actorRunPeriod) {
        this.actorRunPeriod = actorRunPeriod;
    }
    public List<Channel> getSrcChannels() {
        return srcChannels;
    }
    public List<Channel> getDstChannels() {
        return dstChannels;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return actorName;
    }

    public void setCommTime(int commTime) {
        this.commTime = commTime;
    }
    public void addCommTime(int commTime) {
        this.commTime += commTime;
    }
    public void markComposite() {
        compositeActor = true;
    }
    public boolean isComposite() {
        return compositeActor;
    }

    public void setMappedPoolUnitName(String combinedName)
    {
        mappingInfo.setMappedPoolUnitName(combinedName);
    }

    public String getMappedPoolUnitName() {
        return mappingInfo.getMappedPoolUnitName();
    }

    public boolean isMappingFixed() {
        return mappingInfo.isMappingFixed();
    }

    public void setMappingIsFixed() {
        mappingInfo.setMappingAsFixed();
    }
    public boolean hasExitExport() {
        int nrOfExitPorts = (int) portList.stream().filter(actorPort -> actorPort.getPortType().equals("out")).count();

        // For example, 2 out ports with 1 outgoing channel gives true.
        return dstChannels.size() < nrOfExitPorts; // since ports are beyond channels, insufficient channels indicate existence of exit export
    }
    public boolean hasEntryExport() {
        int nrOfEntryPorts = (int) portList.stream().filter(actorPort -> actorPort.getPortType().equals("in")).count();

       return srcChannels.size() < nrOfEntryPorts; // same rationale as in the previous method
    }
    public void addExitExportPort() {
        addExportPort("out");
    }
    public void addEntryExportPort() {
        addExportPort("in");
    }
    /**
     * Each call appends another port named "placeHolder" with rate 1, which raises the matching
     * port count; findPortByName only ever finds the first placeholder.
     */
    private void addExportPort(String type) {
        ActorPort port = new ActorPort("placeHolder");
        port.setPortType(type);
        port.setPortRate(1);
        portList.add(port);
    }

    /**
     * Exports only the name and the configured run rate; ports, channels and timing are omitted.
     */
    public Map<String, Object> toSimplifiedYaml() {
        Map<String, Object> result = new HashMap<>();
        result.put("actorName", actorName);
        result.put("actorRunRate", actorRunRate);
        return result;

    }
    /**
     * subActorList stays null until this runs, so addToSubActorList or a getter user before it
     * hits null.
     */
    public void initSubActorList() {
        subActorList = new ArrayList<>();
    }

    public void addToSubActorList(Tuple<Integer, Integer> tup) {
        subActorList.add(tup);
    }

    public List<Tuple<Integer, Integer>> getSubActorList() {
        return subActorList;
    }
    public List<String> getOriginalActorNamesBeforeClustering() {
        return originalActorNamesBeforeClustering;
    }
}
