/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;

import org.jdom2.Element;

/** A processor as a pool name and a local index within the pool. */
public class MappingProcessorIdType {
    private String pool;
    private BigInteger localId;

    public MappingProcessorIdType() {
    }

    public MappingProcessorIdType(Element element) {
        pool = element.getAttributeValue("pool");
        localId = new BigInteger(element.getAttributeValue("localId"));
    }

    public String getPool() {
        return pool;
    }

    public void setPool(String pool) {
        this.pool = pool;
    }

    public BigInteger getLocalId() {
        return localId;
    }

    public void setLocalId(BigInteger localId) {
        this.localId = localId;
    }
}
