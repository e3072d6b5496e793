/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class ArchitectureElementTypeListType {
    private final List<ArchitectureElementTypeType> elementType;

    public ArchitectureElementTypeListType(Element element) {
        elementType = CICXMLReader.list(element, "elementType", ArchitectureElementTypeType::new);
    }

    public List<ArchitectureElementTypeType> getElementType() {
        return elementType;
    }
}
