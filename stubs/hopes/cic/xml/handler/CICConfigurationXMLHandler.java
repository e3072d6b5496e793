/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml.handler;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.CICXMLReader;

/** Loads a configuration file; the library reads nothing from it. */
public class CICConfigurationXMLHandler {

    public void loadXMLfileToHandler(String path) throws CICXMLException {
        CICXMLReader.read(path, "CIC_Configuration", root -> root);
    }
}
