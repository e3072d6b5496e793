/*
 * Represents a directed edge from one actor's port to another's, with a token count for firing
 * simulation. The XML constructor resolves both actors and ports by name in the containing graph
 * and registers itself as an output of the source actor and an input of the destination actor.
 * Equality and hashing depend only on the endpoint actors, while ordering uses the channel name.
 */
package model.app;

import org.jdom2.Element;

public class Channel implements Comparable<Object>{

    private String chanName;
    private int chanSize = 1;
    private ActorPort chanSrcPort;
    private ActorPort chanDstPort;
    private Integer chanInitDelay;
    private int chanTokenSize = 1;

    private Actor srcActor;
    private Actor dstActor;

    // firing
    public int token = 0;

    /**
     * Resets the count to the initial tokens; chanInitDelay is null for channels built by name, so
     * this then throws NullPointerException.
     */
    public void initToken() {this.token = this.chanInitDelay;}
    /**
     * Applies the same per-channel test that Actor.isFireable runs over all inputs.
     */
    public boolean isFireable() {return this.token >= this.chanDstPort.getPortRate();}
    public int getToken() {return this.token;}
    public void setToken(int token) {this.token = token;}

    public Channel(String name) {
        chanName = name;
    }

    /**
     * An unknown port name throws from findPortByName. Registration on both actors happens before
     * initialTokens is parsed, so a malformed value still leaves this channel in both actors'
     * lists.
     */
    public Channel(Element chanElement, SDFGraph containingGraph) {
        this(chanElement.getAttributeValue("name"));

        srcActor = containingGraph.findActorByName(chanElement.getAttributeValue("srcActor"));
        dstActor = containingGraph.findActorByName(chanElement.getAttributeValue("dstActor"));

        chanSrcPort = srcActor.findPortByName(chanElement.getAttributeValue("srcPort"));
        chanDstPort = dstActor.findPortByName(chanElement.getAttributeValue("dstPort"));

        srcActor.getDstChannels().add(this);
        dstActor.getSrcChannels().add(this);


        String initialTokens = chanElement.getAttributeValue("initialTokens");
        chanInitDelay = initialTokens == null ? 0 : Integer.parseInt(initialTokens);
    }

    // getters & setters

    public Actor getSrcActor() {
        return srcActor;
    }

    public void setSrcActor(Actor srcActor) {
        this.srcActor = srcActor;
    }

    public Actor getDstActor() {
        return dstActor;
    }

    public void setDstActor(Actor dstActor) {
        this.dstActor = dstActor;
    }

    public String getChanName() {
        return chanName;
    }

    public String getChannelConnectionName() {
        return srcActor.getActorName() + " -> " + dstActor.getActorName();
    }

    public void setChanName(String chanName) {
        this.chanName = chanName;
    }

    public Integer getChanSize() {
        return chanSize;
    }

    public void setChanSize(Integer chanSize) {
        this.chanSize = chanSize;
    }

    public ActorPort getChanSrcPort() {
        return chanSrcPort;
    }

    public void setChanSrcPort(ActorPort chanSrcPort) {
        this.chanSrcPort = chanSrcPort;
    }

    public ActorPort getChanDstPort() {
        return chanDstPort;
    }

    public void setChanDstPort(ActorPort chanDstPort) {
        this.chanDstPort = chanDstPort;
    }

    public Integer getChanInitDelay() {
        return chanInitDelay;
    }

    public void setChanInitDelay(Integer chanInitDelay) {
        this.chanInitDelay = chanInitDelay;
    }

    public Integer getChanTokenSize() {
        return chanTokenSize;
    }

    public void setChanTokenSize(Integer chanTokenSize) {
        this.chanTokenSize = chanTokenSize;
    }

    @Override
    public String toString() {
        return getSrcActor() + "->" + getDstActor();
    }

    @Override
    public int compareTo(Object o)
    {
        // Orders by channel name only and casts blindly, so a non-Channel argument throws
        // ClassCastException; this ordering ignores the endpoints that equals compares.
        return chanName.compareTo( ((Channel) o).chanName);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dstActor == null) ? 0 : dstActor.hashCode());
        result = prime * result + ((srcActor == null) ? 0 : srcActor.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Channel other = (Channel) obj;
        if (dstActor == null) {
            if (other.dstActor != null)
                return false;
        } else if (other.dstActor == null || !dstActor.getActorName().equals(other.dstActor.getActorName()))
            return false;
        if (srcActor == null) {
            if (other.srcActor != null)
                return false;
        } else if (other.srcActor == null || !srcActor.getActorName().equals(other.srcActor.getActorName()))
            return false;
        return true;
    }

}
