/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

/** A named set of processors, such as "Default". */
public class MappingSetType {
    private final String name;
    private final List<MappingProcessorIdType> processor;

    public MappingSetType(Element element) {
        name = element.getAttributeValue("name");
        processor = CICXMLReader.list(element, "processor", MappingProcessorIdType::new);
    }

    public String getName() {
        return name;
    }

    public List<MappingProcessorIdType> getProcessor() {
        return processor;
    }
}
