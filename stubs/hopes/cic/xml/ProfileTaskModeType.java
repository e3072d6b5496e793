/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

/** A task's profiles in one mode, one per processor type. */
public class ProfileTaskModeType {
    private final String name;
    private final List<ProfileType> profile;

    public ProfileTaskModeType(Element element) {
        name = element.getAttributeValue("name");
        profile = CICXMLReader.list(element, "profile", ProfileType::new);
    }

    public String getName() {
        return name;
    }

    public List<ProfileType> getProfile() {
        return profile;
    }
}
