/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import hopes.cic.exception.CICXMLException;

public class CICArchitectureTypeLoader {

    public CICArchitectureType loadResource(String path) throws CICXMLException {
        return CICXMLReader.read(path, "CIC_Architecture", CICArchitectureType::new);
    }
}
