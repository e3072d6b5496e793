/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;

import org.jdom2.Element;

/** An element of a device: a pool of poolSize units of one element type. */
public class ArchitectureElementType {
    private final String name;
    private final String type;
    private final BigInteger poolSize;

    public ArchitectureElementType(Element element) {
        name = element.getAttributeValue("name");
        type = element.getAttributeValue("type");
        poolSize = new BigInteger(element.getAttributeValue("poolSize", "1"));
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public BigInteger getPoolSize() {
        return poolSize;
    }
}
