/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;

import org.jdom2.Element;

/** A time value and its metric, such as 5 ms. */
public class TimeType {
    private final BigInteger value;
    private final TimeMetricType metric;

    public TimeType(Element element) {
        value = new BigInteger(element.getAttributeValue("value"));
        metric = CICXMLReader.word(TimeMetricType.class, element.getAttributeValue("metric"));
    }

    public BigInteger getValue() {
        return value;
    }

    public TimeMetricType getMetric() {
        return metric;
    }
}
