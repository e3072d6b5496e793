/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import org.jdom2.Element;

/** The files an external (deep-learning) task names, used as written. */
public class ExternalConfigType {
    private final String networkFile;
    private final String profileFile;

    public ExternalConfigType(Element element) {
        networkFile = element.getAttributeValue("networkFile");
        profileFile = element.getAttributeValue("profileFile");
    }

    public String getNetworkFile() {
        return networkFile;
    }

    public String getProfileFile() {
        return profileFile;
    }
}
