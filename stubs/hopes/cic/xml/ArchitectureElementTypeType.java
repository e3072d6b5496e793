/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import org.jdom2.Element;

/** An element type, such as a processor of subcategory "CPU". */
public class ArchitectureElementTypeType {
    private final String name;
    private final ArchitectureElementCategoryType category;
    private final String subcategory;

    public ArchitectureElementTypeType(Element element) {
        name = element.getAttributeValue("name");
        category = CICXMLReader.word(ArchitectureElementCategoryType.class, element.getAttributeValue("category"));
        subcategory = element.getAttributeValue("subcategory");
    }

    public String getName() {
        return name;
    }

    public ArchitectureElementCategoryType getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }
}
