/*
 * Holds a set of SADF application graphs keyed by application name, together with the target
 * architecture, task-graph information, per-application libraries and the mapping base
 * information. The two constructors that take a target directory both call makeSADFSet. It reads
 * the architecture and profile XML, parses every application's mode graphs from SDF3 files, loads
 * external tasks, and then builds mapping base information from each application's actors.
 * Processor-index mappings are turned into processor ids through the architecture and stored on
 * matching actors. Clustered graphs are kept in separate external and non-external lists. clone
 * copies the containers but shares the graphs and information objects.
 */
package model.app;

import builder.Builder;

import data_structure.Constants;
import data_structure.Library;

import hopes.cic.xml.CICAlgorithmType;
import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.MappingSetType;
import hopes.cic.xml.MappingTaskType;
import hopes.cic.xml.ModeTaskType;
import hopes.cic.xml.ModeType;
import hopes.cic.xml.handler.CICMappingXMLHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import model.app.externaltask.ExternalTaskInformation;
import model.app.handler.SDF3ReadHandler;
import model.architecture.GenericArch;

import dorverio.DLApplicationLoader;
import dorverio.ExternalTaskLoader;

public class SADFSet implements Cloneable {
    /**
     * A TreeMap once built by makeSADFList or clone, so iteration follows application names in
     * sorted order.
     */
    private Map<String, SADF> sadfgs;   //SADF graph set; App name -> SADF graph
    private GenericArch arch;
    private TaskGraphInformation taskGraphInfo;
    private Map<String, List<Library>> libraries; //Library per application

    /**
     * These lists are only filled by the add methods and are read back, external list first, by
     * getClusteredSadfList.
     */
    private List<SADF> externalClusteredSadfList;
    private List<SADF> nonExternalClusteredSadfList;

    private MappingBaseInformation mappingBaseInformation;

    /**
     * Latency per application name; isSingleApplication depends only on how many entries this map
     * holds.
     */
    private Map<String, Long> applicationBasedLatencyMap;

    /**
     * sadfgs, libraries and mappingBaseInformation stay null here until init, makeSADFList or
     * setMappingBaseInformation assigns them.
     */
    public SADFSet() {
        taskGraphInfo = new TaskGraphInformation();
        arch = new GenericArch();
        externalClusteredSadfList = new ArrayList<>();
        nonExternalClusteredSadfList = new ArrayList<>();
        applicationBasedLatencyMap = new HashMap<>();
    }

    /**
     * Loads only the architecture XML: no profile is read and no graphs are built.
     */
    public SADFSet(String architectureXML) {
        this();

        this.arch = new GenericArch();
        this.arch.readFromArchitectureXML(architectureXML);
    }

    public SADFSet(String targetDirectory, String baseFileName, String convertedSDF3XMLDirectory,
                   Map<String, Integer> loopCounts, Map<String, MappingProcessorIdType> fixedMappings) {
        makeSADFSet(targetDirectory, baseFileName, convertedSDF3XMLDirectory,
                new TaskGraphInformation(targetDirectory, baseFileName, convertedSDF3XMLDirectory, loopCounts));
        // This must follow makeSADFSet, because mappingBaseInformation is only created at the end
        // of that call.
        mappingBaseInformation.setNonRemappableTaskMapping(fixedMappings);
    }

    public SADFSet(String targetDirectory, String baseFileName, String convertedSDF3XMLDirectory,
                   TaskGraphInformation taskGraphInformation) {
        makeSADFSet(targetDirectory, baseFileName, convertedSDF3XMLDirectory, taskGraphInformation);
        // Instead of fixed mappings, each actor's processors are taken from the mapping XML.
        setActorMappedProcessorByXML();

    }

    /**
     * taskGraphInfo must be assigned first because makeSADFList reads its algorithm and loop
     * counts, and loadExternalTask reads its mapping handler. External tasks are loaded after the
     * graph map exists, and the loader receives this set.
     */
    public void makeSADFSet(String targetDirectory, String baseFileName, String convertedSDF3XMLDirectory, TaskGraphInformation taskGraphInformation) {
        this.taskGraphInfo = taskGraphInformation;

        this.arch = new GenericArch();
        this.arch.readFromArchitectureXML(this.taskGraphInfo.getArchitectureXMLLocation());
        this.arch.readFromProfileXML(this.taskGraphInfo.getProfileXMLLocation());

        makeSADFList(convertedSDF3XMLDirectory, "information.xml");
        loadExternalTask();

        // Clustered lists and latencies are reset so a repeated call starts empty.
        this.externalClusteredSadfList = new ArrayList<>();
        this.nonExternalClusteredSadfList = new ArrayList<>();

        this.applicationBasedLatencyMap = new HashMap<>();

        // Gives each application name the actors of all its mode graphs, so an actor present in
        // several modes appears once per mode.
        final Map<String, List<Actor>> actorsPerSubGraph = this.sadfgs.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, it -> this.getAllActors(Collections.singletonList(it.getValue()))));
        this.mappingBaseInformation = new MappingBaseInformation(actorsPerSubGraph, this.arch, taskGraphInformation);
    }

    public Map<String, SADF> getSadfgs() {
        return this.sadfgs;
    }

    /**
     * Replaces the three references without copying them; taskGraphInfo and mappingBaseInformation
     * are left as they were.
     */
    public void init(Map<String, SADF> sadfgs, Map<String, List<Library>> libraries, GenericArch arch) {
        this.sadfgs = sadfgs;
        this.libraries = libraries;
        this.arch = arch;
    }

    public void makeSADFList(String inputPath, String infoFile) {
        Builder builder = new Builder();

        this.sadfgs = new TreeMap<>();
        this.libraries = new HashMap<>();
        // getLibraries returns the map created just above, so the builder fills this set's own
        // library map.
        builder.parseSDF3Files(inputPath, infoFile, this.sadfgs, getLibraries());

        CICAlgorithmType mAlgorithm = this.taskGraphInfo.getAlgorithmHandler().getAlgorithm();
        for (SADF sadfg : sadfgs.values()) {
            Iterator<String> modes = sadfg.getFileInfo().keySet().iterator();
            while (modes.hasNext()) {
                String modeName = modes.next();
                String filePath = sadfg.getFileInfo().get(modeName);

                SDF3ReadHandler sdf3ReadHandler = new SDF3ReadHandler();
                SDFGraph sdfg = sdf3ReadHandler.makeSDFGraph(filePath);
                sdfg.setLoopCounts(this.taskGraphInfo.getLoopCounts());
                // setModeName also stamps a Mode on each actor, so it must come after the graph's
                // actors have been read.
                sdfg.setModeName(modeName);
                setActorPrio(sdfg, modeName);
                sadfg.getGraphs().add(sdfg);
            }

            // Node list, code size and sharing count are built only after every mode graph of this
            // application has been added.
            sadfg.setNodeList(builder.buildNodeList(sadfg));
            sadfg.setCodeSize(builder.buildCodeSize(inputPath, sadfg, mAlgorithm));
            sadfg.setSharingCount(builder.buildSharingCount(sadfg));
            taskGraphInfo.setRemappableSingleTasksPerApp(sadfg);
        }
        //build library part
        for (List<Library> libs : getLibraries().values()) {
            // Libraries are set up after all applications are built, since each library receives
            // the whole graph map.
            for (Library library : libs) {
                library.setupLibraryInfo(sadfgs);
            }
        }
    }

    /**
     * Finds the algorithm mode with this name and copies each task's priority to the actor of the
     * same name. Tasks with no such actor in this graph are skipped. Only the first matching mode
     * is used, and priorities stay unchanged if no mode matches.
     */
    private void setActorPrio(SDFGraph sdfg, String modeName) {
        CICAlgorithmType mAlgorithm = this.taskGraphInfo.getAlgorithmHandler().getAlgorithm();
        for (ModeType modetype : mAlgorithm.getModes().getMode()) {
            if (!modetype.getName().equals(modeName)) {
                continue;
            }

            for (ModeTaskType modetasktype : modetype.getTask()) {
                final String actorName = modetasktype.getName();
                // The cast keeps the low 32 bits, so priorities outside the int range wrap.
                final int actorPrio = (int) modetasktype.getPriority().longValue();

                if (sdfg.isActorExists(actorName)) {
                    sdfg.findActorByName(actorName).setActorPrio(actorPrio);
                }
            }

            break;
        }
    }

    private void loadExternalTask() {
        CICMappingXMLHandler mappingHandler = taskGraphInfo.getMappingHandler();
        List<ExternalTaskInformation> externalTaskInfoList = taskGraphInfo.getExternalTaskInfoList();

        // One loader built on the mapping handler is reused for every external task entry, in list
        // order.
        ExternalTaskLoader externalTaskLoader = new DLApplicationLoader(mappingHandler);
        for (ExternalTaskInformation externalTaskInfo : externalTaskInfoList) {
            externalTaskLoader.load(externalTaskInfo, this);
        }
    }

    public TaskGraphInformation getTaskGraphInfo() {
        return taskGraphInfo;
    }

    public GenericArch getArch() {
        return this.arch;
    }

    public List<SADF> getNonExternalSadfList() {
        return this.sadfgs.values().stream().filter(sadf -> !sadf.isExternalTask()).collect(Collectors.toList());
    }

    public List<SADF> getExternalSadfList() {
        return this.sadfgs.values().stream().filter(SADF::isExternalTask).collect(Collectors.toList());
    }

    /**
     * Only actors whose names are keys of actorMapping change; others keep their processors.
     * Because names are matched across all non-external applications and modes, every actor with a
     * given name gets the same mapping.
     */
    public void updateRemappableNonExtActorMappings(Map<String, List<Integer>> actorMapping) {
        final List<SADF> sadfList = getNonExternalSadfList();
        final List<Actor> mappedActors = getAllActors(sadfList).stream().filter(a -> actorMapping.keySet().contains(a.getActorName())).collect(Collectors.toList());
        mappedActors.forEach(actor -> setActorMappedProcessors(actor, actorMapping.get(actor.getActorName())));
    }

    public void updateRemappableExtActorMappings(Map<String, List<Integer>> actorMapping) {
        final List<SADF> sadfList = getExternalSadfList();
        final List<Actor> mappedActors = getAllActors(sadfList).stream().filter(a -> actorMapping.keySet().contains(a.getActorName())).collect(Collectors.toList());
        mappedActors.forEach(actor -> setActorMappedProcessors(actor, actorMapping.get(actor.getActorName())));
    }

    /**
     * The mapped-processor list is replaced with a fresh one, and each index is translated through
     * the architecture. An empty index list leaves the actor with no processors. Composite actors
     * also need mappingBaseInformation to be set, to fill their pool unit name.
     */
    private void setActorMappedProcessors(Actor actor, List<Integer> actorMapping) {
        actor.setMappedProcessors(new ArrayList<>());
        for (Integer procIndex : actorMapping) {
            actor.getMappedProcessors().add(this.arch.getMappingProcessorIdType(procIndex));
        }
        if(actor.isComposite()) {
            this.mappingBaseInformation.fillMappedPoolUnitName(actor);
        }
    }

    /**
     * Actors with no task entry in the mapping XML keep their current processors. Only the first
     * device is read, and if several mapping sets carry the default name, the last one wins.
     */
    private void setActorMappedProcessorByXML() {
        CICMappingXMLHandler mappingHandler = this.taskGraphInfo.getMappingHandler();
        getAllActors().forEach(actor -> {
            MappingTaskType mappingTaskType = mappingHandler.getTaskMappingByTaskName(actor.getActorName());
            if(mappingTaskType != null) {
                for(MappingSetType mappingSetType : mappingTaskType.getDevice().get(0).getMappingSet()) {
                    if(mappingSetType.getName().equals(Constants.DEFAULT_MAPPING_NAME)) {
                        List<MappingProcessorIdType> mappedProcessors = mappingSetType.getProcessor();
                        actor.setMappedProcessors(mappedProcessors);
                    }
                }
            }
        });
    }

    public List<Actor> getAllActors() {
        return getAllActors(this.sadfgs.values());
    }

    /**
     * Flattens applications into mode graphs and graphs into actors, keeping map order, then graph
     * order, then actor order.
     */
    public List<Actor> getAllActors(Collection<SADF> sadfList) {
        return sadfList.stream()
                .map(SADF::getGraphs)
                .flatMap(Collection::stream)
                .map(SDFGraph::getActorList)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public List<String> getRemappableNonDataParallelTaskList() {
        return this.mappingBaseInformation.getRemappableNonDataParallelTaskList();
    }

    public List<String> getRemappableNonDataParallelTaskListWithAppName(String appName){
        return this.mappingBaseInformation.getRemappableNonDataParallelTaskListPerApp(appName);
    }

    public Map<String, List<Library>> getLibraries() {
        return this.libraries;
    }

    public void addExternalClusteredSadfList(List<SADF> sadfList) {
        this.externalClusteredSadfList.addAll(sadfList);
    }

    public void addNonExternalClusteredSadfList(List<SADF> sadfList) {
        this.nonExternalClusteredSadfList.addAll(sadfList);
    }

    /**
     * Returns a new list with external clusters first; changing it does not change either internal
     * list.
     */
    public List<SADF> getClusteredSadfList() {
        List<SADF> result = new ArrayList<>();
        result.addAll(this.externalClusteredSadfList);
        result.addAll(this.nonExternalClusteredSadfList);

        return result;
    }

    public void clearNonExternalClusteredSadfList() {
        this.nonExternalClusteredSadfList.clear();
    }

    public void clearExternalClusteredSadfList() {
        this.externalClusteredSadfList.clear();
    }

    // After clustering, some channels of external clusters may connect actors in different SDF graphs. Those channels are removed.
    public void clearTemporalChannelsOnExternalClusters() {
        List<Channel> toBeRemovedChannels = new ArrayList<>();

        for (SADF sadf : this.externalClusteredSadfList) {
            for (SDFGraph sdf : sadf.getGraphs()) {
                for (Actor actor : sdf.getActorList()) {
                    // The scratch list is cleared for each actor and each direction. Removals run
                    // after the scan so that the channel list is not modified while it is being
                    // iterated.
                    toBeRemovedChannels.clear();
                    for (Channel ch : actor.getSrcChannels()) {
                        // A channel is dropped when the actor on its other end is not in this same
                        // graph's actor list.
                        if (!sdf.getActorList().contains(ch.getSrcActor())) {
                            toBeRemovedChannels.add(ch);
                        }
                    }
                    for (Channel ch : toBeRemovedChannels) {
                        actor.getSrcChannels().remove(ch);
                    }

                    toBeRemovedChannels.clear();
                    for (Channel ch : actor.getDstChannels()) {
                        if (!sdf.getActorList().contains(ch.getDstActor())) {
                            toBeRemovedChannels.add(ch);
                        }
                    }
                    for (Channel ch : toBeRemovedChannels) {
                        actor.getDstChannels().remove(ch);
                    }
                }
            }
        }
    }

    public void updateLatency(String appName, int latency) {
        // The int is widened to long, and a later call for the same application overwrites the
        // earlier value.
        this.applicationBasedLatencyMap.put(appName, (long) latency);
    }

    public Map<String, Long> getSingleApplicationLatencyMap() {
        return this.applicationBasedLatencyMap;
    }

    public boolean isSingleApplication() {
        // Counts recorded latencies, not loaded applications, so it is false until updateLatency
        // has been called for exactly one application.
        return this.applicationBasedLatencyMap.size() == 1;
    }

    public MappingBaseInformation getMappingBaseInformation() {
        return mappingBaseInformation;
    }

    public void setMappingBaseInformation(MappingBaseInformation mappingBaseInformation) {
        this.mappingBaseInformation = mappingBaseInformation;
    }

    /**
     * Keys are collected first so the map is not modified during forEach. Names in appList that
     * have no graph are ignored. Both clustered lists are emptied whatever was kept, while
     * libraries and mapping information are left untouched.
     */
    public void remainSelectedAppsOnly(List<String> appList) {
        List<String> toBeRemovedKeyList = new ArrayList<>();
        this.sadfgs.forEach((key, value) -> {
            if(!appList.contains(key)) {
                toBeRemovedKeyList.add(key);
            }
        });
        toBeRemovedKeyList.forEach(key -> this.sadfgs.remove(key));
        this.externalClusteredSadfList.clear();
        this.nonExternalClusteredSadfList.clear();
    }

    @Override
    public Object clone(){
        // Builds a new map and new lists, so adding or removing applications or clusters in the
        // clone leaves this set alone. The SADF objects, architecture, task-graph information,
        // libraries and mapping information are shared, so actor mapping updates through either
        // set are visible in both.
        SADFSet clonedSadfSet = new SADFSet();

        clonedSadfSet.sadfgs = new TreeMap<>();

        clonedSadfSet.sadfgs.putAll(this.sadfgs);
        clonedSadfSet.arch = this.arch;
        clonedSadfSet.taskGraphInfo = this.taskGraphInfo;
        clonedSadfSet.libraries = this.libraries;
        clonedSadfSet.externalClusteredSadfList.addAll(this.externalClusteredSadfList);
        clonedSadfSet.nonExternalClusteredSadfList.addAll(this.nonExternalClusteredSadfList);
        clonedSadfSet.mappingBaseInformation = this.mappingBaseInformation;
        clonedSadfSet.applicationBasedLatencyMap.putAll(this.applicationBasedLatencyMap);

        return clonedSadfSet;
    }
}
