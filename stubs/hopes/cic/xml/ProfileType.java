/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;
import java.util.List;

import org.jdom2.Element;

/** An execution time on one processor type, with optional minimum and maximum bounds. */
public class ProfileType {
    private final String processorType;
    private final BigInteger value;
    private final TimeMetricType unit;
    private final List<ProfileExecutionBoundType> bound;

    public ProfileType(Element element) {
        processorType = element.getAttributeValue("processorType");
        value = new BigInteger(element.getAttributeValue("value"));
        unit = CICXMLReader.word(TimeMetricType.class, element.getAttributeValue("unit"));
        bound = CICXMLReader.list(element, "bound", ProfileExecutionBoundType::new);
    }

    public String getProcessorType() {
        return processorType;
    }

    public BigInteger getValue() {
        return value;
    }

    public TimeMetricType getUnit() {
        return unit;
    }

    public List<ProfileExecutionBoundType> getBound() {
        return bound;
    }
}
