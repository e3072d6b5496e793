/*
 * Fixed pair of source and destination actor names that identifies a link by names alone, without
 * Actor objects or ports.
 */
package model.app;

public class ChannelBtwSDFGraph {
    private String srcActorName;
    private String dstActorName;

    public ChannelBtwSDFGraph(String srcActorName, String dstActorName) {
        this.srcActorName = srcActorName;
        this.dstActorName = dstActorName;
    }

    public String getSrcActorName() {
        return srcActorName;
    }

    public String getDstActorName() {
        return dstActorName;
    }
}
