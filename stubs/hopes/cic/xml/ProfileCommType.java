/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import org.jdom2.Element;

/** The communication time equation between two pools; the coefficients are kept as written. */
public class ProfileCommType {
    private final String src;
    private final String dst;
    private final String secondPowerCoef;
    private final String firstPowerCoef;
    private final String constant;
    private final TimeMetricType timeunit;

    public ProfileCommType(Element element) {
        src = element.getAttributeValue("src");
        dst = element.getAttributeValue("dst");
        secondPowerCoef = element.getAttributeValue("secondPowerCoef");
        firstPowerCoef = element.getAttributeValue("firstPowerCoef");
        constant = element.getAttributeValue("constant");
        timeunit = CICXMLReader.word(TimeMetricType.class, element.getAttributeValue("timeunit"));
    }

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }

    public String getSecondPowerCoef() {
        return secondPowerCoef;
    }

    public String getFirstPowerCoef() {
        return firstPowerCoef;
    }

    public String getConstant() {
        return constant;
    }

    public TimeMetricType getTimeunit() {
        return timeunit;
    }
}
