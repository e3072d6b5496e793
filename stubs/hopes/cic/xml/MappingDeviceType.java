/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class MappingDeviceType {
    private final List<MappingSetType> mappingSet;

    public MappingDeviceType(Element element) {
        mappingSet = CICXMLReader.list(element, "mappingSet", MappingSetType::new);
    }

    public List<MappingSetType> getMappingSet() {
        return mappingSet;
    }
}
