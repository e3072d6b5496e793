/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml.handler;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.CICArchitectureType;
import hopes.cic.xml.CICArchitectureTypeLoader;

public class CICArchitectureXMLHandler {
    private CICArchitectureType architecture;

    public void loadXMLfileToHandler(String path) throws CICXMLException {
        architecture = new CICArchitectureTypeLoader().loadResource(path);
    }
}
