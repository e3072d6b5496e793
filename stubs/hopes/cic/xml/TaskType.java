/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

/** One task: taskType is a word such as "Computational", "Loop" or "External". */
public class TaskType {
    private final String name;
    private final String file;
    private final String taskType;
    private final String parentTask;
    private final RunConditionType runCondition;
    private final String hasSubGraph;
    private final YesNoType hasInternalStates;
    private final List<TaskPortType> port;
    private final ExternalConfigType externalConfig;

    public TaskType(Element element) {
        name = element.getAttributeValue("name");
        file = element.getAttributeValue("file");
        taskType = element.getAttributeValue("taskType", "Computational");
        parentTask = element.getAttributeValue("parentTask");
        runCondition = CICXMLReader.word(RunConditionType.class, element.getAttributeValue("runCondition", "data_driven"));
        hasSubGraph = CICXMLReader.word(YesNoType.class, element.getAttributeValue("hasSubGraph", "No")).toString();
        hasInternalStates = CICXMLReader.word(YesNoType.class, element.getAttributeValue("hasInternalStates", "No"));
        port = CICXMLReader.list(element, "port", TaskPortType::new);
        Element config = element.getChild("externalConfig");
        externalConfig = config == null ? null : new ExternalConfigType(config);
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getParentTask() {
        return parentTask;
    }

    public RunConditionType getRunCondition() {
        return runCondition;
    }

    public String getHasSubGraph() {
        return hasSubGraph;
    }

    public YesNoType getHasInternalStates() {
        return hasInternalStates;
    }

    public List<TaskPortType> getPort() {
        return port;
    }

    public ExternalConfigType getExternalConfig() {
        return externalConfig;
    }
}
