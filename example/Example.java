/*
 * Loads a CIC project into an SADFSet and prints what it holds. For each application it prints the
 * graph type, modes and constraints. For each mode graph it prints the consistency and deadlock
 * checks, and for each actor its priority, first mapped processor and execution time there. Last
 * come the architecture's pool names, the remappable tasks and the libraries.
 */
import java.util.Arrays;

import model.app.Actor;
import model.app.SADF;
import model.app.SADFSet;
import model.app.SDFGraph;
import model.app.TaskGraphInformation;

/**
 * Loads the example CIC project (the folder given, "example" by default) and prints what the
 * library made of it. Run from the repository root after the build; see README.md.
 */
public class Example {
    public static void main(String[] args) {
        // The first argument, if any, replaces the project folder; the SDF3 files are read from
        // its sdf3 subfolder.
        String dir = args.length > 0 ? args[0] : "example";
        String sdf3Dir = dir + "/sdf3/";
        SADFSet set = new SADFSet(dir, "demo", sdf3Dir, new TaskGraphInformation(dir, "demo", sdf3Dir));

        System.out.println();
        for (SADF app : set.getSadfgs().values()) {
            System.out.println(app.getName() + ": " + app.getGraphType() + (app.isExternalTask() ? " (external)" : "")
                    + ", modes " + app.getModeList());
            app.getThroughputConstraints().forEach(c -> System.out.println("  throughput " + SADF.calculateThroughputValue(c) + " per us"));
            app.getLatencyConstraints().forEach(c -> System.out.println("  latency " + SADF.calculateLatencyValue(c) + " us"));
            for (SDFGraph graph : app.getGraphs()) {
                System.out.println("  mode " + graph.getModeName() + ": consistent " + graph.isConsistent()
                        + ", deadlock free " + graph.isDeadlockFree());
                for (Actor actor : graph.getActorList()) {
                    // Only the first mapped processor is shown, so an actor on several processors,
                    // such as cam_proc on two CPUs, prints just one; that processor's pool also
                    // picks which execution time is printed.
                    String pool = actor.getMappedProcessors().get(0).getPool();
                    System.out.println("    " + actor + " prio " + actor.getActorPrio() + " on " + pool + " "
                            + actor.getMappedProcessors().get(0).getLocalId() + ", exec time " + actor.getExecTime(pool));
                }
            }
        }
        System.out.println("pools: " + Arrays.toString(set.getArch().getPoolNames()));
        System.out.println("remappable tasks: " + set.getRemappableNonDataParallelTaskList());
        System.out.println("libraries: " + set.getLibraries());
    }
}
