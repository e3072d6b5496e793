/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class ArchitectureElementListType {
    private final List<ArchitectureElementType> element;

    public ArchitectureElementListType() {
        element = new ArrayList<>();
    }

    public ArchitectureElementListType(Element element) {
        this.element = CICXMLReader.list(element, "element", ArchitectureElementType::new);
    }

    public List<ArchitectureElementType> getElement() {
        return element;
    }
}
