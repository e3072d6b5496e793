/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;

import org.jdom2.Element;

/** A port's rate in one mode. */
public class TaskRateType {
    private final String mode;
    private final BigInteger rate;

    public TaskRateType(Element element) {
        mode = element.getAttributeValue("mode");
        rate = new BigInteger(element.getAttributeValue("rate"));
    }

    public String getMode() {
        return mode;
    }

    public BigInteger getRate() {
        return rate;
    }
}
