/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import org.jdom2.Element;

/** An architecture file: element types and the devices that hold elements of those types. */
public class CICArchitectureType {
    private final ArchitectureElementTypeListType elementTypes;
    private final ArchitectureDeviceListType devices;

    public CICArchitectureType(Element element) {
        elementTypes = new ArchitectureElementTypeListType(element.getChild("elementTypes"));
        devices = new ArchitectureDeviceListType(element.getChild("devices"));
    }

    public ArchitectureElementTypeListType getElementTypes() {
        return elementTypes;
    }

    public ArchitectureDeviceListType getDevices() {
        return devices;
    }
}
