/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class TaskListType {
    private final List<TaskType> task;

    public TaskListType(Element element) {
        task = CICXMLReader.list(element, "task", TaskType::new);
    }

    public List<TaskType> getTask() {
        return task;
    }
}
