/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

public class ChannelListType {
    private final List<ChannelType> channel;

    public ChannelListType(Element element) {
        channel = CICXMLReader.list(element, "channel", ChannelType::new);
    }

    public List<ChannelType> getChannel() {
        return channel;
    }
}
