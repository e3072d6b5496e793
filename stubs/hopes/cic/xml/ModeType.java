/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class ModeType {
    private final String name;
    private final List<ModeTaskType> task;

    public ModeType(Element element) {
        name = element.getAttributeValue("name");
        task = CICXMLReader.list(element, "task", ModeTaskType::new);
    }

    public String getName() {
        return name;
    }

    public List<ModeTaskType> getTask() {
        return task;
    }
}
