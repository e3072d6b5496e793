/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml.handler;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.CICXMLReader;
import hopes.cic.xml.MappingTaskType;

import java.util.ArrayList;
import java.util.List;

/** Loads a mapping file: one entry per mapped task. */
public class CICMappingXMLHandler {
    private List<MappingTaskType> tasks = new ArrayList<>();

    public void loadXMLfileToHandler(String path) throws CICXMLException {
        tasks = CICXMLReader.read(path, "CIC_Mapping", root -> CICXMLReader.list(root, "task", MappingTaskType::new));
    }

    /** Null when the task has no mapping. */
    public MappingTaskType getTaskMappingByTaskName(String name) {
        return tasks.stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }
}
