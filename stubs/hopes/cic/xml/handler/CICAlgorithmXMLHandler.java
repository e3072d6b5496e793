/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml.handler;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.CICAlgorithmType;
import hopes.cic.xml.CICXMLReader;
import hopes.cic.xml.ChannelListType;
import hopes.cic.xml.ModeTaskType;
import hopes.cic.xml.TaskType;

import java.util.List;
import java.util.stream.Collectors;

/** Loads an algorithm file and answers task and mode task lookups over what it read. */
public class CICAlgorithmXMLHandler {
    private CICAlgorithmType algorithm;

    public void loadXMLfileToHandler(String path) throws CICXMLException {
        algorithm = CICXMLReader.read(path, "CIC_Algorithm", CICAlgorithmType::new);
    }

    public CICAlgorithmType getAlgorithm() {
        return algorithm;
    }

    public List<TaskType> getTaskList() {
        return algorithm.getTasks().getTask();
    }

    public ChannelListType getChannels() {
        return algorithm.getChannels();
    }

    public TaskType findTaskByName(String name) {
        return getTaskList().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }

    public ModeTaskType findModeTaskTypeByTaskName(String name) {
        return findModeTaskTypeByTaskNameFirst(name);
    }

    /** The first mode task of that name, modes in file order; null when none. */
    public ModeTaskType findModeTaskTypeByTaskNameFirst(String name) {
        return algorithm.getModes().getMode().stream()
                .flatMap(mode -> mode.getTask().stream())
                .filter(t -> t.getName().equals(name))
                .findFirst().orElse(null);
    }

    /** The mode tasks of that name in the first mode. */
    public List<ModeTaskType> findModeTaskTypeListByTaskNameInFirstIndex(String name) {
        return algorithm.getModes().getMode().stream().limit(1)
                .flatMap(mode -> mode.getTask().stream())
                .filter(t -> t.getName().equals(name))
                .collect(Collectors.toList());
    }
}
