/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml.handler;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.CICArchitectureTypeLoader;

/** Loads an architecture file; the library reads the architecture through GenericArch instead. */
public class CICArchitectureXMLHandler {

    public void loadXMLfileToHandler(String path) throws CICXMLException {
        new CICArchitectureTypeLoader().loadResource(path);
    }
}
