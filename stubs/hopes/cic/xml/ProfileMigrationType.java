/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;

import org.jdom2.Element;

/** The size and cost of moving a task from one pool to another. */
public class ProfileMigrationType {
    private final String src;
    private final String dst;
    private final BigInteger size;
    private final BigInteger cost;

    public ProfileMigrationType(Element element) {
        src = element.getAttributeValue("src");
        dst = element.getAttributeValue("dst");
        size = new BigInteger(element.getAttributeValue("size"));
        cost = new BigInteger(element.getAttributeValue("cost"));
    }

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }

    public BigInteger getSize() {
        return size;
    }

    public BigInteger getCost() {
        return cost;
    }
}
