/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;
import java.util.List;

import org.jdom2.Element;

public class ChannelType {
    private final List<ChannelPortType> src;
    private final List<ChannelPortType> dst;
    private final BigInteger size;
    private final BigInteger sampleSize;
    private final BigInteger initialDataSize;

    public ChannelType(Element element) {
        src = CICXMLReader.list(element, "src", ChannelPortType::new);
        dst = CICXMLReader.list(element, "dst", ChannelPortType::new);
        size = new BigInteger(element.getAttributeValue("size"));
        sampleSize = new BigInteger(element.getAttributeValue("sampleSize"));
        initialDataSize = new BigInteger(element.getAttributeValue("initialDataSize", "0"));
    }

    public List<ChannelPortType> getSrc() {
        return src;
    }

    public List<ChannelPortType> getDst() {
        return dst;
    }

    public BigInteger getSize() {
        return size;
    }

    public BigInteger getSampleSize() {
        return sampleSize;
    }

    public BigInteger getInitialDataSize() {
        return initialDataSize;
    }
}
