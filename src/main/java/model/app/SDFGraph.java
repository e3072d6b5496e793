/*
 * Represents one synchronous dataflow graph for a single mode of an application. Channels live on
 * the actors: makeChannel registers each one as an outgoing channel of its source and an incoming
 * channel of its destination, and the channel list is rebuilt from incoming channels on each call.
 * isDeadlockFree resets run rates and tokens, fires all fireable actors round by round until none
 * can fire, and then requires every run rate to be zero and every token count to equal its initial
 * delay. Name lookups scan the actor list, and some of them match names recorded before
 * clustering.
 */
package model.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SDFGraph {
    private String appName;
    private String sdfName;
    private String modeName;
    public Integer sdfPeriod;
    public Integer sdfDeadline;
    public Integer sdfMaxII;
    public Integer sdfPrio;

    private List<Actor> actorList = null;
    private Map<String, Integer> loopCounts = new HashMap<>();

    /**
     * Links to tasks in other graphs; the fields are public and are also returned by the getters
     * below.
     */
    public List<ChannelBtwSDFGraph> srcTasksInOtherGraph = null;
    public List<ChannelBtwSDFGraph> dstTasksInOtherGraph = null;

    public SDFGraph() {
        this.actorList = new ArrayList<>();

        this.srcTasksInOtherGraph = new ArrayList<>();
        this.dstTasksInOtherGraph = new ArrayList<>();
    }

    public String getModeName() {
        return modeName;
    }

    /**
     * Only actors already in the list get the new Mode; actors added afterwards are not updated.
     */
    public void setModeName(String modeName) {
        this.modeName = modeName;

        this.actorList.forEach(a -> a.setMode(new Mode(modeName)));
    }

    public List<Actor> getActorList() {
        return this.actorList;
    }

    /**
     * A new list on each call, in actor order. Each channel is collected once, from its
     * destination actor, so channels whose destination is not in this graph are left out.
     */
    public List<Channel> getChannelList() {
        List<Channel> channelList = new ArrayList<>();
        this.actorList.stream().forEach(actor -> channelList.addAll(actor.getSrcChannels()));
        return channelList;
    }

    /**
     * Counts every actor, composite ones included, unlike getTotalTasks.
     */
    public int getSize() {
        return this.actorList.size();
    }

    public Map<String, Integer> getLoopCounts() {
        return loopCounts;
    }

    public void setLoopCounts(Map<String, Integer> loopCounts) {
        this.loopCounts = loopCounts;
    }

    @Override
    public String toString() {
        return this.sdfName;
    }

    /**
     * Scans a freshly built channel list and returns the first name match, or throws if there is
     * none.
     */
    public Channel findChannelByName(String channelName) {
        for (Channel channel : this.getChannelList()) {
            if (channel.getChanName().equals(channelName)) {
                return channel;
            }
        }
        throw new IllegalArgumentException("Error : no channelName named " + channelName + " exists");
    }

    public boolean isActorExists(String actorName) {
        for (Actor actor : this.actorList) {
            if (actor.getActorName().equals(actorName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each round first takes the set of actors that are fireable at that moment and then fires all
     * of them. The loop stops in the first round in which none is fireable.
     */
    public void deadLockSimulation() {
        int simulationIteration = 0;

        while (true) {
            System.out.println("simulationIteration : " + simulationIteration);

            ArrayList<Actor> firableActorList = this.findFirableActorList();
            if (firableActorList.size() <= 0) {
                break;
            }
            for (Actor actor : firableActorList) {
                actor.fire();
                System.out.println("fired : " + actor.getActorName() + ", runRate : " + actor.getRunRate());
            }
            simulationIteration++;
        }
    }

    public ArrayList<Actor> findFirableActorList() {
        ArrayList<Actor> fireableActorList = new ArrayList<Actor>();

        for (Actor actor : this.actorList) {
            if (actor.isFireable()) {
                fireableActorList.add(actor);
            } else {
                System.out.println("actor : " + actor.getActorName() + " is not fireable!");
            }
        }

        return fireableActorList;
    }

    /**
     * Throws on zero or on several matches, which is why setActorPrio checks isActorExists first.
     */
    public Actor findActorByName(String actorName) {
        List<Actor> actors = this.actorList.stream().filter(a -> a.getActorName().equals(actorName)).collect(Collectors.toList());
        if (actors.size() > 1) {//multiple exist
            throw new IllegalArgumentException("Error : multiple actors exist of : " + actorName);
        } else if (actors.isEmpty()) {//No actor exists
            throw new IllegalArgumentException("Error : no actor named " + actorName + " exists");
        }
        return actors.get(0);
    }

    public Boolean isConsistent() {
        return RepetitionVector.isSDFgraphConsistent(this);
    }

    /**
     * Run rates and tokens are reinitialised first, so the checks below reflect only this
     * simulation. For example, a channel with initial delay 2 must hold 2 tokens again at the end,
     * or the method reports deadlock and returns false.
     */
    public boolean isDeadlockFree() {
        for (Actor actor : this.actorList) {
            actor.initRunRate();
        }
        for (Channel channel : this.getChannelList()) {
            channel.initToken();
        }

        deadLockSimulation();

        for (Actor actor : this.actorList) {
            if (actor.getRunRate() > 0) { //when minimum repetition vector schedule is executed, runRate for all actors should be 0.
                System.out.println("deadlock 1 : " + actor.getActorName() + ", runRate : " + actor.getRunRate());
                return false;   //this SDF graph has deadlock.
            }
        }
        for (Channel channel : this.getChannelList()) {//after running minimum repetition vector, token of channels should be same as initial token
            if (channel.getToken() != channel.getChanInitDelay().intValue()) {
                System.out.println("deadlock 2 : " + channel.getChanName());
                return false;
            }
        }
        return true;
    }

    /**
     * Both actors are resolved by name, so an unknown or duplicated actor name throws before any
     * channel is made.
     */
    public void makeChannel(String channelName, String srcActorName, String dstActorName, String channelSrcPortName, String channelDstPortName) {
        Actor srcActor = findActorByName(srcActorName);
        Actor dstActor = findActorByName(dstActorName);
        ActorPort srcActorPort = srcActor.findPortByName(channelSrcPortName);
        ActorPort dstActorPort = dstActor.findPortByName(channelDstPortName);

        makeChannel(channelName, srcActor, dstActor, srcActorPort, dstActorPort);
    }

    /**
     * Names the channel "src_dst" and adds a new port on each actor, with the rates crossed. For
     * example, if the source run rate is 2 and the destination run rate is 3, the source port rate
     * becomes 3 and the destination port rate 2. That gives 2×3 = 6 tokens produced and 3×2 = 6
     * tokens consumed.
     */
    public void makeChannel(Actor srcActor, Actor dstActor) {
        String channelName = srcActor.getActorName() + "_" + dstActor.getActorName();
        ActorPort srcActorPort = makeSimplePort(srcActor, "out");
        srcActorPort.setPortRate(dstActor.getActorRunRate());

        ActorPort dstActorPort = makeSimplePort(dstActor, "in");
        dstActorPort.setPortRate(srcActor.getActorRunRate());

        makeChannel(channelName, srcActor, dstActor, srcActorPort, dstActorPort);
    }

    private ActorPort makeSimplePort(Actor actor, String type) {
        // The name comes from the current port count, so an actor with 2 ports gets "port_3".
        String portName = "port_" + (actor.getPortList().size() + 1);
        ActorPort port = new ActorPort(portName);
        port.setPortType(type);

        actor.getPortList().add(port);

        return port;
    }

    /**
     * The channel starts with no initial tokens and is stored only on the two actors, not in a
     * graph list. The destination is marked data driven because it now has an input.
     */
    private void makeChannel(String channelName, Actor srcActor, Actor dstActor, ActorPort srcActorPort, ActorPort dstActorPort) {
        Channel channel = new Channel(channelName);
        channel.setSrcActor(srcActor);
        channel.setDstActor(dstActor);
        channel.setChanSrcPort(srcActorPort);
        channel.setChanDstPort(dstActorPort);
        channel.setChanInitDelay(0);

        srcActor.getDstChannels().add(channel);
        dstActor.getSrcChannels().add(channel);

        dstActor.setDataDriven(true);
    }

    /**
     * Returns the first actor with no incoming channels whose first original name contains the
     * prefix anywhere, or null if there is none. Each actor needs at least one original name for
     * get(0).
     */
    public Actor findAnySrcActorWithPrefix(String prefix) {
        for (Actor clusteredActor : this.actorList) {
            if (clusteredActor.getSrcChannels().size() == 0 && clusteredActor.getOriginalActorNamesBeforeClustering().get(0).contains(prefix)) {
                return clusteredActor;
            }
        }
        return null;
    }

    /**
     * Same as findAnySrcActorWithPrefix, but looks for actors with no outgoing channels.
     */
    public Actor findAnySinkActorWithPrefix(String prefix) {
        for (Actor clusteredActor : this.actorList) {
            if (clusteredActor.getDstChannels().size() == 0 && clusteredActor.getOriginalActorNamesBeforeClustering().get(0).contains(prefix)) {
                return clusteredActor;
            }
        }
        return null;
    }

    /**
     * Matches the exact name within each actor's pre-clustering name list and returns the first
     * such actor, or null if none matches.
     */
    public Actor findActorWithOriginalActorName(String originalActorName) {
        Actor foundActor = null;

        for (Actor clusteredActor : this.actorList) {
            if (clusteredActor.getOriginalActorNamesBeforeClustering().contains(originalActorName)) {
                foundActor = clusteredActor;
                break;
            }
        }

        return foundActor;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSdfName() {
        return this.sdfName;
    }

    public void setSdfName(String sdfName) {
        this.sdfName = sdfName;
    }

    public List<ChannelBtwSDFGraph> getSrcTasksInOtherGraph() {
        return this.srcTasksInOtherGraph;
    }

    public List<ChannelBtwSDFGraph> getDstTasksInOtherGraph() {
        return this.dstTasksInOtherGraph;
    }

    /**
     * Sums the run rates of non-composite actors only. For example, actors with rates 2 and 3 plus
     * one composite actor give 5.
     */
    public int getTotalTasks() {
        return this.actorList.stream().filter(actor -> !actor.isComposite()).mapToInt(Actor::getActorRunRate).sum();
    }
}
