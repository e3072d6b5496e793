/*
 * Checks the deep-learning external task of the example project. Loading the project through
 * SADFSet must give a data-dependent external application, DLNet, with one Default mode graph.
 * That graph's timing, priority, mapping, ports and channels are compared with fixed values. A
 * second test checks how ports are named. A third feeds DLApplicationLoader a missing network
 * file, a missing profile file and a non-DL task, and checks each error message.
 */
package dorverio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hopes.cic.xml.handler.CICMappingXMLHandler;

import java.util.List;
import java.util.stream.Collectors;

import model.app.Actor;
import model.app.ActorPort;
import model.app.Channel;
import model.app.SADF;
import model.app.SADFSet;
import model.app.SDFGraph;
import model.app.TaskGraphInformation;
import model.app.externaltask.DLApplicationInformation;
import model.app.externaltask.ExternalTaskInformation;

import org.junit.jupiter.api.Test;

/** The example project's external deep-learning task, DLNet. */
class DLApplicationLoaderTest {

    @Test
    void loadsTheExampleNetworkAsAnExternalGraph() {
        SADFSet set = new SADFSet("example", "demo", "example/sdf3/",
                new TaskGraphInformation("example", "demo", "example/sdf3/"));
        SADF dl = set.getSadfgs().get("DLNet");

        assertTrue(dl.isExternalTask());
        assertEquals("data-dependent", dl.getGraphType());
        assertEquals(30000.0, dl.getLatencyConstraints().get(0).getX());
        assertEquals("us", dl.getLatencyConstraints().get(0).getY());
        SDFGraph graph = dl.getGraphByModeName("Default");
        // Period and deadline are both 33000, and conv1's run period below is that period written
        // with its unit, "33000us".
        assertEquals(33000, graph.sdfPeriod);
        assertEquals(33000, graph.sdfDeadline);
        assertEquals(3, graph.sdfPrio);
        // DLNet's input comes from Camera's cam_sink, a task of another graph.
        assertEquals("cam_sink", graph.getSrcTasksInOtherGraph().get(0).getSrcActorName());

        assertEquals(List.of("DLNet_data", "DLNet_conv1", "DLNet_conv2", "DLNet_pool1", "DLNet_concat"),
                graph.getActorList().stream().map(Actor::getActorName).collect(Collectors.toList()));
        Actor conv1 = graph.findActorByName("DLNet_conv1");
        assertEquals(1, conv1.getActorPrio());
        assertEquals(1, conv1.getActorRunRate());
        assertEquals("33000us", conv1.getActorRunPeriod());
        assertEquals("GPU_pool", conv1.getMappedProcessors().get(0).getPool());
        // Without an argument the execution time is the one on the mapped pool, GPU_pool, so 900
        // and not the CPU_pool figure of 4000; the maximum bound there is 900 as well.
        assertEquals(900, conv1.getExecTime());
        assertEquals(4000, conv1.getExecTime("CPU_pool"));
        assertEquals(900, conv1.getMaxExecTime());
        // conv1 is data-driven, while the source actor DLNet_data is not.
        assertTrue(conv1.isDataDriven());
        assertFalse(graph.findActorByName("DLNet_data").isDataDriven());
        assertEquals(5, graph.getChannelList().size());
        assertTrue(graph.isConsistent());
        assertTrue(graph.isDeadlockFree());
    }

    @Test
    void portsAreNumberedPerDirection() {
        SADFSet set = new SADFSet("example", "demo", "example/sdf3/",
                new TaskGraphInformation("example", "demo", "example/sdf3/"));
        SDFGraph graph = set.getSadfgs().get("DLNet").getGraphs().get(0);

        Actor conv1 = graph.findActorByName("DLNet_conv1"); // feeds conv2 and pool1
        // Port names are sorted before comparing, so the list order does not matter; conv1, with
        // one input and two outputs, gets in0, out0 and out1, the numbering restarting for each
        // direction.
        assertEquals(List.of("in0", "out0", "out1"),
                conv1.getPortList().stream().map(ActorPort::getPortName).sorted().collect(Collectors.toList()));
        List<ActorPort> outPorts = conv1.getDstChannels().stream().map(Channel::getChanSrcPort).collect(Collectors.toList());
        // Each of conv1's two outgoing channels has its own source port rather than sharing one.
        assertNotEquals(outPorts.get(0), outPorts.get(1));
        Actor concat = graph.findActorByName("DLNet_concat"); // fed by conv2 and pool1
        assertEquals(List.of("in0", "in1"),
                concat.getPortList().stream().map(ActorPort::getPortName).sorted().collect(Collectors.toList()));
    }

    @Test
    void badInputFails() throws Exception {
        CICMappingXMLHandler mapping = new CICMappingXMLHandler();
        mapping.loadXMLfileToHandler("example/demo_mapping.xml");
        // The loader only needs the mapping handler, read here from the example's
        // demo_mapping.xml.
        DLApplicationLoader loader = new DLApplicationLoader(mapping);

        // Each bad case breaks one input: here the network path points to a missing file while the
        // profile path is valid; the three numbers are period, priority and deadline.
        DLApplicationInformation noNetwork = new DLApplicationInformation("DLNet", "example/dlnet/none.prototxt",
                "example/dlnet/profile.xml", 10, 1, 10);
        assertEquals("Error : cannot parse network file.",
                assertThrows(RuntimeException.class, () -> loader.load(noNetwork, new SADFSet())).getMessage());

        DLApplicationInformation noProfile = new DLApplicationInformation("DLNet", "example/dlnet/network.prototxt",
                "example/dlnet/none.xml", 10, 1, 10);
        assertEquals("Error : unable to read profile file.",
                assertThrows(RuntimeException.class, () -> loader.load(noProfile, new SADFSet())).getMessage());

        // An anonymous ExternalTaskInformation that is not a DLApplicationInformation is refused
        // with its own message.
        ExternalTaskInformation other = new ExternalTaskInformation(10, 1, 10) { };
        assertEquals("Error : invalid externalTask input",
                assertThrows(RuntimeException.class, () -> loader.load(other, new SADFSet())).getMessage());
    }
}
