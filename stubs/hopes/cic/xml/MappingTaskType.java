/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

/** The mapping of one task, per device. */
public class MappingTaskType {
    private final String name;
    private final List<MappingDeviceType> device;

    public MappingTaskType(Element element) {
        name = element.getAttributeValue("name");
        device = CICXMLReader.list(element, "device", MappingDeviceType::new);
    }

    public String getName() {
        return name;
    }

    public List<MappingDeviceType> getDevice() {
        return device;
    }
}
