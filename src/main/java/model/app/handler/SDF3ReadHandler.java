/*
 * Parses one SDF3 XML file with JDOM into an SDFGraph in a fixed order. Actors and then channels
 * come from the sdf element. Per-processor-type execution times with their bounds, and the channel
 * token and buffer sizes, come from sdfProperties. The actors' run rates from RepetitionVector
 * come last. Every failure on the way is rethrown as one RuntimeException that names the path.
 */
package model.app.handler;

import hopes.cic.xml.BoundType;

import java.io.File;
import java.util.Map;

import model.app.Actor;
import model.app.Channel;
import model.app.RepetitionVector;
import model.app.SDFGraph;
import model.architecture.Tuple;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Reads one SDF3 "sdf" document, in the form SDF3WriteHandler writes, back into an SDFGraph.
 */
public class SDF3ReadHandler {

	/**
	 * Actors, ports and channels come from the sdf element, execution times and channel sizes from
	 * sdfProperties. Each actor's run rate is its entry in the smallest positive repetition vector;
	 * run rates stay unset when the rates cannot balance.
	 */
	public SDFGraph makeSDFGraph(String path) {
		try {
			Element applicationGraph = new SAXBuilder().build(new File(path)).getRootElement().getChild("applicationGraph");
			Element sdf = applicationGraph.getChild("sdf");
			SDFGraph graph = new SDFGraph();
			graph.setSdfName(sdf.getAttributeValue("name"));
			String prio = sdf.getAttributeValue("prio");
			// The prio attribute is optional; without it sdfPrio keeps its default.
			if (prio != null) {
				graph.sdfPrio = Integer.valueOf(prio);
			}
			for (Element actor : sdf.getChildren("actor")) {
				graph.getActorList().add(new Actor(actor));
			}
			for (Element channel : sdf.getChildren("channel")) {
				// The Channel is not kept here; the channelProperties loop below finds it again by
				// name in the graph.
				new Channel(channel, graph);
			}

			Element properties = applicationGraph.getChild("sdfProperties");
			for (Element actorProperties : properties.getChildren("actorProperties")) {
				Actor actor = graph.findActorByName(actorProperties.getAttributeValue("actor"));
				for (Element processor : actorProperties.getChildren("processor")) {
					String processorType = processor.getAttributeValue("type");
					Element executionTime = processor.getChild("executionTime");
					// A bound type missing from the file leaves its side of the tuple null; types
					// other than minimum and maximum are ignored, and a repeated type keeps the
					// last value.
					Integer min = null;
					Integer max = null;
					for (Element bound : executionTime.getChildren("bound")) {
						Integer time = Integer.valueOf(bound.getAttributeValue("time"));
						if (bound.getAttributeValue("type").equals(BoundType.MINIMUM.value())) {
							min = time;
						} else if (bound.getAttributeValue("type").equals(BoundType.MAXIMUM.value())) {
							max = time;
						}
					}
					actor.addExecTime(processorType, Integer.valueOf(executionTime.getAttributeValue("time")));
					actor.addExecTimeBound(processorType, new Tuple<>(min, max));
				}
			}
			for (Element channelProperties : properties.getChildren("channelProperties")) {
				Channel channel = graph.findChannelByName(channelProperties.getAttributeValue("channel"));
				channel.setChanTokenSize(Integer.valueOf(channelProperties.getChild("tokenSize").getAttributeValue("sz")));
				channel.setChanSize(Integer.valueOf(channelProperties.getChild("bufferSize").getAttributeValue("sz")));
			}

			Map<Actor, Integer> repetitionVector = RepetitionVector.getRepetitionVector(graph);
			// On unbalanced rates the vector is null and the run rates are left as they were.
			if (repetitionVector != null) {
				graph.getActorList().forEach(actor -> actor.setActorRunRate(repetitionVector.get(actor)));
			}
			return graph;
		} catch (Exception e) {
			// Missing files, absent elements and bad numbers all land here, with the original
			// exception kept as the cause.
			throw new RuntimeException("Error : cannot read SDF3 file " + path, e);
		}
	}
}
