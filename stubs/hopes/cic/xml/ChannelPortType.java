/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import org.jdom2.Element;

public class ChannelPortType {
    private final String task;
    private final String port;

    public ChannelPortType(Element element) {
        task = element.getAttributeValue("task");
        port = element.getAttributeValue("port");
    }

    public String getTask() {
        return task;
    }

    public String getPort() {
        return port;
    }
}
