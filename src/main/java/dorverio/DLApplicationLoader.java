/*
 * Turns a deep-learning application description into one SADF entry of an SADFSet. load reads a
 * text-format protobuf network and a profile XML, and takes producer-to-consumer edges from each
 * layer's bottom list. Each profiled layer is paired with the processor from the default mapping
 * set of the shared mapping handler. From these it builds an SDFGraph whose actors are layers,
 * with rate-1 ports and one channel per edge, then wraps it in an SADF with a latency constraint.
 * Every layer name is prefixed with the task name and an underscore, so mapping and profile
 * lookups must use that same prefixed form.
 */
package dorverio;

import com.google.protobuf.TextFormat;

import data_structure.Constants;

import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.MappingSetType;
import hopes.cic.xml.MappingTaskType;
import hopes.cic.xml.ProfileTaskType;
import hopes.cic.xml.ProfileType;
import hopes.cic.xml.handler.CICMappingXMLHandler;
import hopes.cic.xml.handler.CICProfileXMLHandler;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.app.Actor;
import model.app.ActorPort;
import model.app.Mode;
import model.app.SADF;
import model.app.SADFSet;
import model.app.SDFGraph;
import model.app.externaltask.DLApplicationInformation;
import model.app.externaltask.ExternalTaskInformation;
import model.architecture.Tuple;

import performanceEstimation.dlApplication.network.DLApplicationNetwork;

/**
 * Accepts only DLApplicationInformation; load rejects any other ExternalTaskInformation with a
 * RuntimeException.
 */
public class DLApplicationLoader implements ExternalTaskLoader {

    /**
     * Mapping result queried per layer in parseProfile; it must already hold a task mapping for
     * every prefixed layer name that appears in the profile.
     */
    private CICMappingXMLHandler mappingHandler;

    public DLApplicationLoader(CICMappingXMLHandler mappingHandler) {
        this.mappingHandler = mappingHandler;
    }

    /**
     * The SADF is built before the put, so makeNewSADF can still see any existing entry under the
     * same name and copy its graph type; the put then replaces that entry.
     */
    @Override
    public void load(ExternalTaskInformation externalTaskInfo, SADFSet sadfSet) {
        if (!(externalTaskInfo instanceof DLApplicationInformation)) {
            throw new RuntimeException("Error : invalid externalTask input");
        }

        DLApplicationInformation information = (DLApplicationInformation) externalTaskInfo;
        SDFGraph sdf = makeNewSDFGraph(information);
        SADF sadf = makeNewSADF(sadfSet, information, sdf);

        sadfSet.getSadfgs().put(information.getName(), sadf);
    }

    private void parseNetwork(String taskName,
            DLApplicationNetwork.NetParameter np,
            List<String> layerNameList,
            Map<String, List<String>> channelMap) {

        // Task "net" and layer "conv1" give "net_conv1"; bottoms get the same prefix so their
        // names match actor names later.
        String layerNamePrefix = taskName + "_";

        for (DLApplicationNetwork.LayerParameter layerParameter : np.getLayerList()) {
            String layerName = layerParameter.getName();
            layerNameList.add(layerNamePrefix + layerName);

            if (layerParameter.getBottomCount() > 0) {
                // Each bottom is a producer: bottom "data" of layer "conv1" in task "net" adds
                // "net_conv1" to channelMap["net_data"]. A bottom listed twice yields two entries
                // and so two channels.
                for (String bottomLayerName : layerParameter.getBottomList()) {

                    if (channelMap.containsKey(layerNamePrefix + bottomLayerName)) {
                        channelMap.get(layerNamePrefix + bottomLayerName).add(layerNamePrefix + layerName);
                    } else {
                        List<String> dstLayerList = new ArrayList<>();
                        dstLayerList.add(layerNamePrefix + layerName);
                        channelMap.put(layerNamePrefix + bottomLayerName, dstLayerList);
                    }
                }
            }
        }
    }

    private void parseProfile(CICProfileXMLHandler profileHandler,
            String taskName,
            Map<String, Tuple<MappingProcessorIdType, Integer>> mappingMap) {

        String layerNamePrefix = taskName + "_";

        for (ProfileTaskType layer : profileHandler.getTaskList()) {
            String layerName = layerNamePrefix + layer.getName();

            MappingTaskType mappingTaskType = mappingHandler.getTaskMappingByTaskName(layerName);

            MappingProcessorIdType mappedProcessor = null;

            // Only the first device of the mapping is checked; if several sets carry the default
            // mapping name the last one wins, and its first processor is taken.
            for (MappingSetType mappingSetType : mappingTaskType.getDevice().get(0).getMappingSet()) {
                if (mappingSetType.getName().equals(Constants.DEFAULT_MAPPING_NAME)) {
                    mappedProcessor = mappingSetType.getProcessor().get(0);
                }
            }

            int execTime = getLayerExecTime(mappedProcessor.getPool(), layer);

            // Clamped to at least 1 again, because getLayerExecTime returns 0 when the profile
            // lookup fails.
            Tuple<MappingProcessorIdType, Integer> execTimeMap = new Tuple<>(mappedProcessor, Math.max(execTime, 1));

            mappingMap.put(layerName, execTimeMap);
        }
    }

    /**
     * Returns the first-mode profile value for the pool, raised to at least 1; any lookup failure
     * is printed and yields 0 instead of propagating.
     */
    private int getLayerExecTime(String mappedProcessorPoolName, ProfileTaskType layer) {
        int execTime = 0;
        try {
            execTime = Math.max(getProcessorAverageExecTime(layer, mappedProcessorPoolName), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return execTime;
    }

    private int getProcessorAverageExecTime(ProfileTaskType layer, String processorType) {
        // Uses only the first mode and takes the first profile whose processor type is a substring
        // of the pool name; with no match, get() throws NoSuchElementException, which
        // getLayerExecTime catches.
        ProfileType pt = layer.getMode().get(0).getProfile().stream()
                .filter(p -> processorType.contains(p.getProcessorType())).findFirst().get();

        return pt.getValue().intValue();
    }

    private DLApplicationNetwork.NetParameter readNetwork(DLApplicationInformation information) {

        // Create a new builder
        DLApplicationNetwork.NetParameter.Builder netBuilder = DLApplicationNetwork.NetParameter.newBuilder();

        // read network file
        try (FileInputStream networkTxtFile = new FileInputStream(information.getNetworkFile())) {
            // The network file is parsed as protobuf text format, not binary; merge fills the
            // builder in place before build.
            InputStreamReader netReader = new InputStreamReader(networkTxtFile, "ASCII");

            TextFormat.merge(netReader, netBuilder);

        } catch (Exception e) {
            // Any open, read or parse error ends the load with this message.
            throw new RuntimeException("Error : cannot parse network file.");
        }

        return netBuilder.build();
    }

    private CICProfileXMLHandler readProfile(DLApplicationInformation information) {
        CICProfileXMLHandler profileHandler = new CICProfileXMLHandler();

        try {
            profileHandler.loadXMLfileToHandler(information.getProfileFile());

        } catch (Exception e) {
            throw new RuntimeException("Error : unable to read profile file.");
        }

        return profileHandler;
    }

    /**
     * Order matters: actors must exist before makePortsAndChannels, which finds them by name to
     * attach ports and channels.
     */
    private SDFGraph makeNewSDFGraph(DLApplicationInformation information) {
        String sdfName = information.getName();

        Map<String, List<String>> channelMap = new HashMap<>();
        Map<String, Tuple<MappingProcessorIdType, Integer>> mappingMap = new HashMap<>();
        List<String> layerNameList = new ArrayList<>();

        DLApplicationNetwork.NetParameter network = readNetwork(information);
        CICProfileXMLHandler profileHandler = readProfile(information);

        parseNetwork(sdfName, network, layerNameList, channelMap);
        parseProfile(profileHandler, sdfName, mappingMap);

        SDFGraph newSDF = new SDFGraph();
        newSDF.setSdfName(sdfName);
        newSDF.sdfPeriod = information.getPeriod();
        // The deadline is set equal to the period.
        newSDF.sdfDeadline = information.getPeriod();
        newSDF.sdfPrio = information.getPriority();
        newSDF.sdfMaxII = 10000000;
        newSDF.setModeName(Constants.DEFAULT_MODE);
        newSDF.srcTasksInOtherGraph.addAll(information.getSrcTaskInOtherGraph());
        newSDF.dstTasksInOtherGraph.addAll(information.getDstTaskInOtherGraph());

        makeActors(sdfName, profileHandler, newSDF, layerNameList, mappingMap, information.getPeriod());
        makePortsAndChannels(newSDF, channelMap);

        return newSDF;
    }

    private SADF makeNewSADF(SADFSet sadfSet, DLApplicationInformation information, SDFGraph sdf) {
        String taskName = information.getName();

        SADF newSADF = new SADF(taskName);

        newSADF.setExternalTask(true);
        newSADF.getGraphs().add(sdf);
        // deadlineConst becomes a double latency bound given in microseconds.
        Tuple<Double, String> constraint = new Tuple<>((double) information.getDeadlineConst(), "us");
        newSADF.getLatencyConstraints().add(constraint);

        // Keeps the graph type of an entry already registered under this task name; otherwise the
        // graph is marked data-dependent.
        if (sadfSet.getSadfgs().containsKey(taskName)) {
            newSADF.setGraphType(sadfSet.getSadfgs().get(taskName).getGraphType());
        } else {
            newSADF.setGraphType("data-dependent");
        }

        return newSADF;
    }

    private void makeActors(String sdfName,
            CICProfileXMLHandler profileHandler,
            SDFGraph newSDF, List<String> layerNameList,
            Map<String, Tuple<MappingProcessorIdType, Integer>> mappingMap,
            int dlAppRunPeriod) {

        // Actors follow network layer order; mappingMap needs an entry for every network layer, so
        // each layer needs a profile task with the same name.
        for (String layerName : layerNameList) {

            Actor actor = new Actor(layerName);

            MappingProcessorIdType mappedProcessor = mappingMap.get(layerName).getX();

            actor.setMappedProcessors(Arrays.asList(mappedProcessor));

            // set execution time
            for (ProfileTaskType layer : profileHandler.getTaskList()) {

                // Every processor type of the first mode is recorded, not only the mapped one,
                // using raw profile values with equal lower and upper bounds.
                if (layerName.contentEquals(sdfName + "_" + layer.getName())) {

                    for (ProfileType p : layer.getMode().get(0).getProfile()) {
                        int execTime = p.getValue().intValue();

                        Tuple<Integer, Integer> execTimeBound = new Tuple<>(execTime, execTime);

                        actor.addExecTime(p.getProcessorType(), execTime);
                        actor.addExecTimeBound(p.getProcessorType(), execTimeBound);
                    }
                }
            }

            // Priority is the layer's position in network order; indexOf gives the first position
            // if a name repeats.
            actor.setActorPrio(layerNameList.indexOf(layerName));
            actor.setActorRunRate(1);
            // A period of 33 becomes the string "33us".
            actor.setActorRunPeriod(dlAppRunPeriod + "us");
            actor.setActorDP(1);
            actor.setActorIS(false);
            // Starts time-triggered; makePortsAndChannels switches any actor that receives a
            // channel to data-driven, so only layers with no producer stay false.
            actor.setDataDriven(false);
            actor.setMode(new Mode(Constants.DEFAULT_MODE));

            newSDF.getActorList().add(actor);
        }
    }

    /**
     * Adds one output port to the source and one input port to the destination, both rate 1, so
     * each channel moves one token per firing. Each port name uses the actor's port number read
     * before the new port joins its list.
     */
    private Tuple<String, String> makePorts(Actor srcActor, Actor dstActor) {
        // src
        ActorPort srcActorPort = new ActorPort("out" + srcActor.getOutActorPortNum());
        srcActorPort.setPortType("out");
        srcActorPort.setPortRate(1);

        srcActor.getPortList().add(srcActorPort);

        // dst
        ActorPort dstActorPort = new ActorPort("in" + dstActor.getInActorPortNum());
        dstActorPort.setPortType("in");
        dstActorPort.setPortRate(1);

        dstActor.getPortList().add(dstActorPort);

        return new Tuple<String, String>(srcActorPort.getPortName(), dstActorPort.getPortName());
    }

    private void makePortsAndChannels(SDFGraph newSDF, Map<String, List<String>> channelMap) {
        int channelNum = 0;

        // Channel numbers follow HashMap key order, not network order, so ch0, ch1 and so on are
        // unique but not tied to layer order.
        for (String srcLayerName : channelMap.keySet()) {

            for (String dstLayerName : channelMap.get(srcLayerName)) {

                String channelName = "ch" + channelNum++;

                Actor srcActor = newSDF.findActorByName(srcLayerName);
                Actor dstActor = newSDF.findActorByName(dstLayerName);

                Tuple<String, String> portName = makePorts(srcActor, dstActor);

                String srcPortName = portName.getX();
                String dstPortName = portName.getY();
                dstActor.setDataDriven(true);
                newSDF.makeChannel(channelName,
                        srcLayerName,
                        dstLayerName,
                        srcPortName,
                        dstPortName);
            }
        }
    }
}
