/*
 * Tests SADFSet on the example project and on small hand-built inputs. The first test checks what
 * loading yields: application order, modes, frequencies, constraints, sharing counts, per-mode
 * priorities, code sizes, libraries and mappings. Later tests cover fixed mappings given to the
 * constructor, what MappingBaseInformation derives, remapping by global processor id, clustering
 * and cloning. They also cover execution times with their bounds, unit conversion of constraints
 * and fraction parsing. The helpers load the set with the same arguments as Example and reach an
 * actor through application, mode name and actor name.
 */
package model.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import builder.Builder;

import data_structure.Library;

import hopes.cic.xml.MappingProcessorIdType;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.architecture.GenericArch;
import model.architecture.Tuple;

import org.junit.jupiter.api.Test;

/** Loads the example CIC project and works on the set it gives. */
class SADFSetTest {

    private static final String DIR = "example";
    private static final String SDF3 = "example/sdf3/";

    private static SADFSet load() {
        return new SADFSet(DIR, "demo", SDF3, new TaskGraphInformation(DIR, "demo", SDF3));
    }

    /**
     * getGraphByModeName throws a RuntimeException for an unknown mode, so a wrong mode fails here
     * instead of giving null.
     */
    private static Actor actor(SADFSet set, String app, String mode, String name) {
        return set.getSadfgs().get(app).getGraphByModeName(mode).findActorByName(name);
    }

    /**
     * Joins pool name and local id in mapped order; GPU_pool with local id 1 gives "GPU_pool1".
     */
    private static List<String> pools(Actor actor) {
        return actor.getMappedProcessors().stream().map(p -> p.getPool() + p.getLocalId()).collect(Collectors.toList());
    }

    @Test
    void loadsTheExampleProject() {
        SADFSet set = load();

        // The key set is copied into a list, so the map must iterate in this order, not just hold
        // these keys.
        assertEquals(List.of("Camera", "DLNet", "Radio"), List.copyOf(set.getSadfgs().keySet()));
        SADF radio = set.getSadfgs().get("Radio");
        assertEquals(List.of("rx_src", "rx_decode", "rx_sink"), radio.getGraphs().stream()
                .filter(g -> g.getModeName().equals("Active")).findFirst().get()
                .getActorList().stream().map(Actor::getActorName).collect(Collectors.toList()));
        assertEquals(0.8, radio.getFrequency().get("Idle"));
        // A constraint is a Tuple of value and unit string; the fraction written in the project is
        // parsed to 0.25.
        assertEquals(0.25, radio.getThroughputConstraints().get(0).getX()); // "1/4"
        assertArrayEquals(new String[] { "Idle", "Active" }, radio.getTransitionList().get(0));
        assertEquals(Map.of("rx_src", 2, "rx_decode", 1, "rx_sink", 2), radio.getSharingCount());
        assertEquals(3, radio.getNodeList().size());

        // priorities come from the algorithm's matching mode, not from the SDF3 files
        assertEquals(4, actor(set, "Radio", "Active", "rx_src").getActorPrio());
        assertEquals(7, actor(set, "Radio", "Idle", "rx_src").getActorPrio());
        // Each mode has its own actor object for rx_src, and that object reports its own mode.
        assertEquals("Idle", actor(set, "Radio", "Idle", "rx_src").getMode().toString());

        SADF camera = set.getSadfgs().get("Camera");
        assertEquals(20000.0, SADF.calculateLatencyValue(camera.getLatencyConstraints().get(0)));
        assertEquals(184, camera.getCodeSize().get("cam_src")); // example/cam_src.cic
        // Code size follows the Library rule: a task file's byte length, 184 here, or 1 when no
        // file exists.
        assertEquals(1, camera.getCodeSize().get("cam_loop")); // no file

        Library imgproc = set.getLibraries().get("cam_proc").get(0); // example/imgproc.cic, 111 bytes
        // Only Camera's graphs hold an actor named cam_proc, the library's parent task, so Camera
        // is its only user.
        assertEquals("imgproc #0 (task cam_proc, level 1, 111 bytes, used by [Camera])", imgproc.toString());

        assertEquals(List.of("CPU_pool0", "CPU_pool1"), pools(actor(set, "Camera", "Default", "cam_proc")));
        assertEquals(List.of("GPU_pool1"), pools(actor(set, "Radio", "Active", "rx_decode")));
        // rx_decode is missing from Radio's remappable list, and the external DLNet_conv1 is
        // missing from the whole list.
        assertEquals(List.of("rx_src", "rx_sink"), set.getRemappableNonDataParallelTaskListWithAppName("Radio"));
        assertTrue(set.getRemappableNonDataParallelTaskList().contains("cam_src"));
        assertFalse(set.getRemappableNonDataParallelTaskList().contains("DLNet_conv1"));
    }

    @Test
    void missingProjectFileFails() {
        // An unknown base name makes TaskGraphInformation fail while loading the project files.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new TaskGraphInformation(DIR, "nothing", SDF3));
        assertEquals("Error : cannot load XML files.", e.getMessage());
    }

    @Test
    void fixedMappingsLeaveTheRemappableList() {
        MappingProcessorIdType gpu1 = new MappingProcessorIdType();
        gpu1.setPool("GPU_pool");
        gpu1.setLocalId(BigInteger.ONE);
        // This constructor takes loop counts and fixed mappings by task name instead of a
        // TaskGraphInformation.
        SADFSet set = new SADFSet(DIR, "demo", SDF3, Map.of("cam_loop", 3), Map.of("cam_src", gpu1));

        assertFalse(set.getRemappableNonDataParallelTaskList().contains("cam_src"));
        assertTrue(set.getRemappableNonDataParallelTaskList().contains("cam_proc"));
        Actor src = actor(set, "Camera", "Default", "cam_src");
        assertEquals(List.of("GPU_pool1"), pools(src));
        assertTrue(src.isMappingFixed());
        // The fixed local id becomes a global processor id: CPU_pool's two processors take 0 and
        // 1, so GPU_pool starts at 2 and its local id 1 is 3.
        assertEquals(List.of(3), set.getMappingBaseInformation().getNonRemappableTaskMapping().get("cam_src"));
        assertEquals(Map.of("cam_loop", 3), set.getSadfgs().get("Camera").getGraphs().get(0).getLoopCounts());
    }

    @Test
    void mappingInformationFindsUnusableProcessorsAndHomogeneousPools() {
        SADFSet set = load();
        MappingBaseInformation info = set.getMappingBaseInformation();
        // The ids are global, so 2 and 3 are GPU_pool's two processors; cam_proc can use every
        // processor.
        assertEquals(List.of(2, 3), info.getNonMappableProcessors("cam_src")); // 99999999 on GPU_pool
        assertEquals(List.of(), info.getNonMappableProcessors("cam_proc"));

        GenericArch arch = new GenericArch();
        arch.addPool("A", "p", true);
        arch.addPool("B", "p", true);
        arch.addPool("C", "p", true);
        Actor first = new Actor("first");
        first.addExecTime("A", 200);
        first.addExecTime("B", 300);
        first.addExecTime("C", 200);
        Actor second = new Actor("second");
        second.addExecTime("A", 1000);
        second.addExecTime("B", 1000);
        second.addExecTime("C", 1000);
        MappingBaseInformation pools = new MappingBaseInformation(Map.of("app", List.of(first, second)), arch,
                set.getTaskGraphInfo());
        first.setMappedProcessors("C", BigInteger.ZERO);
        pools.fillMappedPoolUnitName(first);
        // Mapped to C, the actor's unit name is "A;C": A and C both take 200 while B takes 300.
        // Mapped to B, the name is "B" alone.
        assertEquals("A;C", first.getMappedPoolUnitName());
        first.setMappedProcessors("B", BigInteger.ZERO);
        pools.fillMappedPoolUnitName(first);
        assertEquals("B", first.getMappedPoolUnitName());
    }

    @Test
    void remapsActorsAndKeepsClusters() throws Exception {
        SADFSet set = load();
        // Ids are global, so 3 is GPU_pool1. The non-external update leaves DLNet_conv1 alone; the
        // external update below moves it to ids 0 and 1, both CPU processors.
        set.updateRemappableNonExtActorMappings(Map.of("cam_loop", List.of(3), "DLNet_conv1", List.of(1)));
        Actor loop = actor(set, "Camera", "Default", "cam_loop");
        assertEquals(List.of("GPU_pool1"), pools(loop));
        assertEquals("GPU_pool", loop.getMappedPoolUnitName()); // composite
        Actor conv1 = actor(set, "DLNet", "Default", "DLNet_conv1");
        assertEquals(List.of("GPU_pool0"), pools(conv1)); // external: left alone
        set.updateRemappableExtActorMappings(Map.of("DLNet_conv1", List.of(0, 1)));
        assertEquals(List.of("CPU_pool0", "CPU_pool1"), pools(conv1));

        SADF dl = set.getSadfgs().get("DLNet");
        SADF camera = set.getSadfgs().get("Camera");
        set.addNonExternalClusteredSadfList(List.of(camera));
        set.addExternalClusteredSadfList(set.getExternalSadfList());
        // The external cluster was added second but comes first in the combined list.
        assertEquals(List.of(dl, camera), set.getClusteredSadfList());

        Actor data = actor(set, "DLNet", "Default", "DLNet_data");
        // A temporary channel from Camera's cam_sink into DLNet_data; clearing removes all of
        // data's incoming channels but keeps its outgoing ones.
        Channel crossing = new Channel("crossing");
        crossing.setSrcActor(actor(set, "Camera", "Default", "cam_sink"));
        crossing.setDstActor(data);
        data.getSrcChannels().add(crossing);
        int inner = data.getDstChannels().size();
        set.clearTemporalChannelsOnExternalClusters();
        assertEquals(List.of(), data.getSrcChannels());
        assertEquals(inner, data.getDstChannels().size());

        set.updateLatency("Camera", 1500);
        assertTrue(set.isSingleApplication());
        // Trimming the clone changes only the clone: the original keeps three applications and two
        // clusters. Both sets still hold the same Camera object, and the latency set before
        // cloning carries over.
        SADFSet copy = (SADFSet) set.clone();
        copy.remainSelectedAppsOnly(List.of("Camera"));
        assertEquals(List.of("Camera"), List.copyOf(copy.getSadfgs().keySet()));
        assertEquals(List.of(), copy.getClusteredSadfList());
        assertEquals(3, set.getSadfgs().size());
        assertEquals(2, set.getClusteredSadfList().size());
        assertSame(camera, copy.getSadfgs().get("Camera"));
        assertEquals(1500L, copy.getSingleApplicationLatencyMap().get("Camera"));

        SADF cameraCopy = (SADF) camera.clone();
        // SADF.clone copies the list of graphs but shares the graphs themselves.
        assertNotSame(camera.getGraphs(), cameraCopy.getGraphs());
        assertSame(camera.getGraphs().get(0), cameraCopy.getGraphs().get(0));
    }

    @Test
    void executionTimesFollowTheMappedProcessor() {
        SADFSet set = load();
        Actor src = actor(set, "Camera", "Default", "cam_src");
        assertEquals(300, src.getExecTime());
        src.addCommTime(5);
        // After a communication time of 5 is added, the test expects bounds of 255 and 405.
        assertEquals(255, src.getMinExecTime());
        assertEquals(405, src.getMaxExecTime());
        // Bounds are only given for a pool the actor is mapped to, and cam_src is not on GPU_pool.
        RuntimeException notMapped = assertThrows(RuntimeException.class, () -> src.getMinExecTime("GPU_pool"));
        assertTrue(notMapped.getMessage().contains("not mapped to GPU_pool"));

        Actor proc = actor(set, "Camera", "Default", "cam_proc");
        // cam_proc, mapped to two CPU processors, gives no execution time without a pool name.
        assertEquals("Error : need to specify mapped processor.",
                assertThrows(RuntimeException.class, proc::getExecTime).getMessage());
        assertEquals(1000, proc.getMinExecTime("CPU_pool"));
        // Scaling GPU_pool by 0.5 gives an execution time of 200 and a minimum bound of 175 there,
        // while CPU_pool's time reads 1200.
        proc.mappingInfo.updateExecTimeByRatio(List.of("GPU_pool"), List.of(0.5));
        assertEquals(200, proc.getExecTime("GPU_pool"));
        assertEquals(175, proc.mappingInfo.getProcExecTimeBound().get("GPU_pool").getX());
        assertEquals(1200, proc.getExecTime("CPU_pool"));
    }

    @Test
    void constraintsAndGraphQueries() {
        SADFSet set = load();
        SADF radio = set.getSadfgs().get("Radio");
        SADF camera = set.getSadfgs().get("Camera");
        // Throughput is turned into events per microsecond: 30 per second becomes 30 / 1,000,000 =
        // 0.00003.
        assertEquals(0.00003, SADF.calculateThroughputValue(new Tuple<>(30., "1/s")), 1e-12);
        assertEquals(0.00025, SADF.calculateThroughputValue(radio.getThroughputConstraints().get(0)), 1e-12);
        assertEquals(2.0, SADF.calculateLatencyValue(new Tuple<>(2., "us")));
        // Latency is turned into microseconds: 2 seconds become 2,000,000.
        assertEquals(2000000.0, SADF.calculateLatencyValue(new Tuple<>(2., "sec")));
        assertEquals(1, radio.getGraphByModeName("Idle").getActorList().get(0).getActorRunRate());
        assertThrows(RuntimeException.class, () -> radio.getGraphByModeName("Sleep"));
        assertTrue(radio.isMTMTask());
        assertFalse(camera.isMTMTask());
        // Radio counts as MTM and Camera does not; a fresh SADF named "empty" throws
        // IllegalArgumentException instead of answering.
        assertThrows(IllegalArgumentException.class, () -> new SADF("empty").isMTMTask());
        assertEquals(7, camera.getTotalTasks()); // 3 + 2 + 2, the composite loop left out
        assertEquals(0.05, camera.getThroughputConstraints().get(0).getX(), 1e-12); // "1/20"

        Builder builder = new Builder();
        // parseFraction reads a plain number or one "a/b" fraction; a second slash is refused.
        assertEquals(3.0, builder.parseFraction("3"));
        assertEquals(0.25, builder.parseFraction("1/4"));
        assertThrows(IllegalArgumentException.class, () -> builder.parseFraction("1/2/3"));
    }
}
