/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class ModeListType {
    private final List<ModeType> mode;

    public ModeListType(Element element) {
        mode = CICXMLReader.list(element, "mode", ModeType::new);
    }

    public List<ModeType> getMode() {
        return mode;
    }
}
