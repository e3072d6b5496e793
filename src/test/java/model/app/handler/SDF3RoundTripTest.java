/*
 * Round-trips CIC project data through SDF3 and checks what comes back. The three handlers are
 * shared by all tests and are loaded once from the example files before any test runs.
 * writeAndRead keeps the tasks whose parent task is the named graph and has SDF3WriteHandler build
 * a document for one mode. It writes that document into the test's temporary folder and parses it
 * back with SDF3ReadHandler. The tests then check actors, ports, channels, times and repetition
 * counts, which tasks the writer drops per mode, the consistency and deadlock checks on hand-built
 * graphs, and the error for a missing file.
 */
package model.app.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hopes.cic.xml.TaskType;
import hopes.cic.xml.handler.CICAlgorithmXMLHandler;
import hopes.cic.xml.handler.CICMappingXMLHandler;
import hopes.cic.xml.handler.CICProfileXMLHandler;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.app.Actor;
import model.app.Channel;
import model.app.SDFGraph;

import org.apache.crimson.tree.XmlDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Writes modes of the example project to SDF3, reads them back and checks the graphs. */
class SDF3RoundTripTest {

	private static final CICAlgorithmXMLHandler algorithm = new CICAlgorithmXMLHandler();
	private static final CICMappingXMLHandler mapping = new CICMappingXMLHandler();
	private static final CICProfileXMLHandler profile = new CICProfileXMLHandler();

	/**
	 * JUnit injects a fresh temporary folder for each test, so SDF3 files written by one test
	 * never reach another.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void loadHandlers() throws Exception {
		// The paths are relative, so the tests must run with the project root as the working
		// directory.
		algorithm.loadXMLfileToHandler("example/demo_algorithm.xml");
		mapping.loadXMLfileToHandler("example/demo_mapping.xml");
		profile.loadXMLfileToHandler("example/demo_profile.xml");
	}

	/**
	 * Only the direct children of the named graph reach the writer, and the file name joins graph
	 * and mode: Camera and Default give Camera_Default.xml.
	 */
	private SDFGraph writeAndRead(String graphName, String modeName) throws Exception {
		List<TaskType> tasks = algorithm.getTaskList().stream()
				.filter(t -> graphName.equals(t.getParentTask())).collect(Collectors.toList());
		// The result is cast to Crimson's XmlDocument because that type offers
		// write(OutputStream); the cast throws if the writer returns another document type.
		XmlDocument document = (XmlDocument) new SDF3WriteHandler(algorithm, mapping, profile)
				.makeSDF3xmlfile(graphName, modeName, tasks);
		String path = dir.resolve(graphName + "_" + modeName + ".xml").toString();
		// try-with-resources closes the stream before the reader opens the file, so the reader
		// sees all of it.
		try (OutputStream out = new FileOutputStream(path)) {
			document.write(out);
		}
		return new SDF3ReadHandler().makeSDFGraph(path);
	}

	@Test
	void roundTripKeepsActorsPortsChannelsAndTimes() throws Exception {
		SDFGraph graph = writeAndRead("Camera", "Default");

		assertEquals("Camera", graph.getSdfName());
		assertEquals(1, graph.sdfPrio);
		// A list is compared, so the actors must come back in the order they were written, not
		// merely as the same set.
		assertEquals(List.of("cam_src", "cam_proc", "cam_loop", "cam_sink"),
				graph.getActorList().stream().map(Actor::getActorName).collect(Collectors.toList()));
		Actor src = graph.findActorByName("cam_src");
		Actor proc = graph.findActorByName("cam_proc");
		assertEquals(2, proc.getActorPrio());
		assertEquals("5ms", proc.getActorRunPeriod());
		assertTrue(src.isTimeDriven());
		assertTrue(proc.isDataDriven());
		assertTrue(proc.getActorIS());
		assertEquals(3, proc.findPortByName("in").getPortRate());
		assertEquals("in", proc.findPortByName("ack").getPortType());

		// The two initial tokens on this backward channel matter: the cycle test below shows that
		// a loop without them is reported as deadlocked.
		Channel feedback = graph.findChannelByName("ch3");
		assertEquals("cam_sink -> cam_proc", feedback.getChannelConnectionName());
		assertEquals(2, feedback.getChanInitDelay());
		assertFalse(feedback.equals(new Channel("ch3"))); // a channel with no actors yet
		assertEquals(4, graph.findChannelByName("ch0").getChanTokenSize());
		assertEquals(24, graph.findChannelByName("ch0").getChanSize());

		// getExecTime gives one time per pool (300), while the bound map keeps the lower and upper
		// bounds as x and y (250 and 400).
		assertEquals(300, src.getExecTime("CPU_pool"));
		assertEquals(250, src.mappingInfo.getProcExecTimeBound().get("CPU_pool").getX());
		assertEquals(400, src.mappingInfo.getProcExecTimeBound().get("CPU_pool").getY());
		assertEquals(400, proc.getExecTime("GPU_pool"));

		// rates 2 and 3 on cam_src -> cam_proc
		assertEquals(3, src.getActorRunRate());
		// Balance on that channel: 3 firings producing 2 tokens each equal 2 firings consuming 3
		// each, which is 6 tokens per iteration.
		assertEquals(2, proc.getActorRunRate());
		assertEquals(3 + 2 + 2, graph.getTotalTasks());
		assertTrue(graph.isConsistent());
		assertTrue(graph.isDeadlockFree());
	}

	@Test
	void writerLeavesOutUnratedAndUnmappedTasksAndMarksTheRest() throws Exception {
		SDFGraph camera = writeAndRead("Camera", "Default");
		assertFalse(camera.isActorExists("cam_debug")); // no mapping
		assertEquals(4, camera.getChannelList().size());
		assertEquals(2, camera.findActorByName("cam_proc").getActorDP()); // two Default processors
		assertEquals(1, camera.findActorByName("cam_src").getActorDP());
		assertEquals(Map.of("virtual", 1), camera.findActorByName("cam_sink").getExecTimeMap()); // no profile
		assertTrue(camera.findActorByName("cam_loop").isComposite()); // Loop with a subgraph
		assertFalse(camera.findActorByName("cam_proc").isComposite());

		// Both Radio results come from the same graph, so the differences between Idle and Active,
		// such as 1 channel against 3, come only from the mode.
		SDFGraph idle = writeAndRead("Radio", "Idle");
		assertFalse(idle.isActorExists("rx_decode")); // rate 0 in Idle, no Default rate
		assertEquals(1, idle.getChannelList().size());
		assertEquals(150, idle.findActorByName("rx_src").getExecTime("CPU_pool")); // Default profile

		SDFGraph active = writeAndRead("Radio", "Active");
		assertTrue(active.isActorExists("rx_decode"));
		assertEquals(200, active.findActorByName("rx_src").getExecTime("CPU_pool")); // Active profile
		assertEquals(3, active.getChannelList().size());
	}

	/**
	 * Puts an actor straight into the graph's list with a run rate set by hand, so these tests
	 * choose the repetition counts instead of deriving them.
	 */
	private static Actor actor(SDFGraph graph, String name, int runRate) {
		Actor actor = new Actor(name);
		actor.setActorRunRate(runRate);
		graph.getActorList().add(actor);
		return actor;
	}

	@Test
	void checksFindUnbalancedRatesAndDeadlock() {
		// The chain a->b->c with run rates 1, 2, 1 passes the check; after the extra a->c channel,
		// rate 2 on c's port_2 must break it while a and c each fire once.
		SDFGraph unbalanced = new SDFGraph();
		Actor a = actor(unbalanced, "a", 1);
		Actor b = actor(unbalanced, "b", 2);
		Actor c = actor(unbalanced, "c", 1);
		unbalanced.makeChannel(a, b);
		unbalanced.makeChannel(b, c);
		assertTrue(unbalanced.isConsistent());
		unbalanced.makeChannel(a, c);
		c.findPortByName("port_2").setPortRate(2);
		assertFalse(unbalanced.isConsistent());

		// Each of the two actors waits for the other with no initial tokens: the rates balance, so
		// the graph is consistent, but neither actor can fire first.
		SDFGraph cycle = new SDFGraph();
		Actor x = actor(cycle, "x", 1);
		Actor y = actor(cycle, "y", 1);
		cycle.makeChannel(x, y);
		cycle.makeChannel(y, x);
		assertTrue(cycle.isConsistent());
		assertFalse(cycle.isDeadlockFree());
		// The same object that was added comes back, and an unknown name throws
		// IllegalArgumentException instead of giving null.
		assertEquals(x, cycle.findActorByName("x"));
		assertThrows(IllegalArgumentException.class, () -> cycle.findActorByName("z"));
	}

	@Test
	void missingFileFailsNamingIt() {
		// Any RuntimeException passes, as long as its message contains the path that was asked
		// for.
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> new SDF3ReadHandler().makeSDFGraph("example/sdf3/Nothing_Here.xml"));
		assertTrue(e.getMessage().contains("example/sdf3/Nothing_Here.xml"));
	}
}
