/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class ProfileTaskType {
    private final String name;
    private final List<ProfileTaskModeType> mode;

    public ProfileTaskType(Element element) {
        name = element.getAttributeValue("name");
        mode = CICXMLReader.list(element, "mode", ProfileTaskModeType::new);
    }

    public String getName() {
        return name;
    }

    public List<ProfileTaskModeType> getMode() {
        return mode;
    }
}
