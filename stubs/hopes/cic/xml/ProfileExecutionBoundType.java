/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;

import org.jdom2.Element;

public class ProfileExecutionBoundType {
    private final BoundType type;
    private final BigInteger value;
    private final TimeMetricType unit;

    public ProfileExecutionBoundType(BoundType type, BigInteger value, TimeMetricType unit) {
        this.type = type;
        this.value = value;
        this.unit = unit;
    }

    public ProfileExecutionBoundType(Element element) {
        this(CICXMLReader.word(BoundType.class, element.getAttributeValue("type")),
                new BigInteger(element.getAttributeValue("value")),
                CICXMLReader.word(TimeMetricType.class, element.getAttributeValue("unit")));
    }

    public BoundType getType() {
        return type;
    }

    public BigInteger getValue() {
        return value;
    }

    public TimeMetricType getUnit() {
        return unit;
    }
}
