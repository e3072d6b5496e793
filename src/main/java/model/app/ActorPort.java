package model.app;

import org.jdom2.Element;

/**
 * A port of an actor: its type is "in" or "out", and its rate is the number of tokens one firing
 * moves through it.
 */
public class ActorPort {
    private String portName;
    private String portType;
    private int portRate = 1;

    public ActorPort(String portName) {
        this.portName = portName;
    }

    /**
     * Reads a port element of an SDF3 actor. A missing rate counts as 1.
     */
    public ActorPort(Element portElement) {
        this(portElement.getAttributeValue("name"));
        portType = portElement.getAttributeValue("type");
        String rate = portElement.getAttributeValue("rate");
        portRate = rate == null ? 1 : Integer.parseInt(rate);
    }

    public String getPortName() {
        return portName;
    }

    public String getPortType() {
        return portType;
    }

    public void setPortType(String portType) {
        this.portType = portType;
    }

    public int getPortRate() {
        return portRate;
    }

    public void setPortRate(int portRate) {
        this.portRate = portRate;
    }
}
