/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class TaskPortType {
    private final String name;
    private final PortDirectionType direction;
    private final List<TaskRateType> rate;

    public TaskPortType(Element element) {
        name = element.getAttributeValue("name");
        direction = CICXMLReader.word(PortDirectionType.class, element.getAttributeValue("direction"));
        rate = CICXMLReader.list(element, "rate", TaskRateType::new);
    }

    public String getName() {
        return name;
    }

    public PortDirectionType getDirection() {
        return direction;
    }

    public List<TaskRateType> getRate() {
        return rate;
    }
}
