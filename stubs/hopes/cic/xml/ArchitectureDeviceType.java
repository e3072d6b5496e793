/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import org.jdom2.Element;

public class ArchitectureDeviceType {
    private final ArchitectureElementListType elements;

    public ArchitectureDeviceType(Element element) {
        elements = new ArchitectureElementListType(element.getChild("elements"));
    }

    public ArchitectureElementListType getElements() {
        return elements;
    }
}
