/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml.handler;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.CICXMLReader;

import org.jdom2.Element;

/** Loads a configuration file; the library reads nothing from it. */
public class CICConfigurationXMLHandler {
    private Element configuration;

    public void loadXMLfileToHandler(String path) throws CICXMLException {
        configuration = CICXMLReader.read(path, "CIC_Configuration", root -> root);
    }
}
