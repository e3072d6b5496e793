/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class ArchitectureDeviceListType {
    private final List<ArchitectureDeviceType> device;

    public ArchitectureDeviceListType(Element element) {
        device = CICXMLReader.list(element, "device", ArchitectureDeviceType::new);
    }

    public List<ArchitectureDeviceType> getDevice() {
        return device;
    }
}
