/*
 * Reads an XML info file into SADF graph models and per-parent library lists, then derives
 * per-node statistics from those graphs. parseSDF3Files loads the document and passes each
 * sdf3file element, together with the root, to makeSDF3SDFG so that mode, constraint and
 * transition data land in one SADF. parseFraction turns throughput values such as "3/2" into
 * doubles. buildNodeList gathers the distinct actor names across all graphs of an SADF.
 * buildCodeSize and buildSharingCount read graph.getNodeList() and do not fill it, so that list
 * must already cover every actor.
 */
package builder;

import data_structure.Library;

import hopes.cic.xml.CICAlgorithmType;
import hopes.cic.xml.TaskType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import model.app.Actor;
import model.app.SADF;
import model.app.SDFGraph;
import model.architecture.Tuple;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class Builder {

    /**
     * Keeps names in first-seen order over every graph, skipping repeats, so an actor present in
     * two modes yields one entry; contains is a linear scan, so cost grows quadratically with the
     * number of nodes.
     */
    public ArrayList<String> buildNodeList(SADF graph) {
        ArrayList<String> nodeList = new ArrayList<>();
        for (SDFGraph sdf: graph.getGraphs()) {
            for (Actor actor: sdf.getActorList()) {
                String node = actor.getActorName();
                if (!nodeList.contains(node)) {
                    nodeList.add(node);
                }
            }
        }
        System.out.println("*. nodeList: " + nodeList);
        return nodeList;
    }

    /**
     * Code size is the byte length of each node's source file. With an algorithm, the file comes
     * from the task of the same name; without one, it is node + ".cic". Both are resolved against
     * the parent of inputPath through "/../".
     */
    public HashMap<String, Integer> buildCodeSize(String inputPath, SADF graph, CICAlgorithmType mAlgorithm) {
        HashMap<String, Integer> codeSize = new HashMap<>();
        ArrayList<String> nodeList = graph.getNodeList();
        for (String node: nodeList) {
            String fileName = "";
            File f = null;
            if (mAlgorithm != null) {
                for (TaskType t: mAlgorithm.getTasks().getTask()) {
                    if (t.getName().equals(node)) {
                        fileName = t.getFile();
                        f = new File(inputPath + "/../" +fileName);
                        break;
                    }
                }
            } else {
                f = new File(inputPath + "/../" +node+".cic");
            }

            // f stays null when no task matches the node; that case and a missing file both record
            // size 1, not 0, and processing continues with the next node.
            if(f == null || !f.exists()) {
                codeSize.put(node, 1);
                System.out.println("File not Found! [buildCodeSize: " +node+ "]");
                continue;
            }
            long len = f.length();
            // The long goes through a string, so a file over Integer.MAX_VALUE bytes makes
            // Integer.valueOf throw NumberFormatException.
            codeSize.put(node , Integer.valueOf(String.valueOf(len)));

        }
        System.out.println("*. codeSize: " + codeSize);
        return codeSize;
    }

    /**
     * Counts how many actor-list entries carry each node name across all graphs; for example,
     * actor A present in modes m1 and m2 gets 2, and a listed node that appears in no graph stays
     * 0.
     */
    public HashMap<String, Integer> buildSharingCount(SADF graph) {
        HashMap<String, Integer> sharingCount = new HashMap<>();
        ArrayList<String> nodeList = graph.getNodeList();
        for (String node: nodeList) {
            sharingCount.put(node , 0);
        }
        for (SDFGraph sdf: graph.getGraphs()) {
            for (Actor actor: sdf.getActorList()) {
                String node = actor.getActorName();
                // An actor whose name is missing from the node list gets null here, and unboxing
                // it throws NullPointerException.
                int curr = sharingCount.get(node);
                sharingCount.put(node , ++curr);
            }
        }
        System.out.println("*. sharingCount: " + sharingCount);
        return sharingCount;
    }

    /**
     * Builds one SADF from an sdf3file element; the graph type defaults to "periodic", mode file
     * paths are inputPath + file_name by plain concatenation, and an absent mode frequency is
     * stored as 0.
     */
    public SADF makeSDF3SDFG(Element sdf3file, Element rootNode, String inputPath) {
        SADF sadfg = new SADF(sdf3file.getAttributeValue("task_name"));
        sadfg.setGraphType( Optional.ofNullable(sdf3file.getAttributeValue("type")).orElse("periodic") );
        for (Element childElement : sdf3file.getChildren()) {
            if (childElement.getName().equals("mode")) {
                Element mode = childElement;
                sadfg.getFileInfo().put(mode.getAttributeValue("mode_name"), inputPath + mode.getAttributeValue("file_name"));
                String freq = mode.getAttributeValue("frequency");
                if (freq != null) {
                    sadfg.getFrequency().put(mode.getAttributeValue("mode_name"), Double.valueOf(freq));
                } else {
                    sadfg.getFrequency().put(mode.getAttributeValue("mode_name"), 0.);
                }

            } else if (childElement.getName().equals("throughputConstraint")) {
                Element constraint = childElement;
                String con = constraint.getAttributeValue("value");
                String unit = constraint.getAttributeValue("unit");
                // parseFraction lets throughput values be fractions such as "1/20", while deadline
                // values below must be plain decimals for Double.parseDouble.
                Tuple<Double, String> thr = new Tuple<>(parseFraction(con), unit);
                sadfg.getThroughputConstraints().add(thr);
            } else if (childElement.getName().equals("deadlineConstraint")) {
                Element constraint = childElement;
                String lat = constraint.getAttributeValue("value");
                String unit = constraint.getAttributeValue("unit");
                Tuple<Double, String> latency = new Tuple<>(Double.parseDouble(lat), unit);
                sadfg.getLatencyConstraints().add(latency);
            } else {
                System.out.println("error : invalid childElement");
            }

            // process transition info
            Element transitionInfoElement = rootNode.getChild("transitionInfo");
            // This lookup sits inside the child loop, so it runs once per child and rebuilds the
            // same list each time; an sdf3file with no children never gets a transition list.
            if (transitionInfoElement != null) {     // transitionInfo does not exist for single mode application
                List<Element> transitionInfoElements = transitionInfoElement.getChildren("transitions");
                for (Element transitions: transitionInfoElements) {
                    // A transitions element without task_name makes equals throw
                    // NullPointerException; the break keeps only the first matching element,
                    // stored as [curr_mode, next_mode] pairs in document order.
                    if ( transitions.getAttributeValue("task_name").equals( sdf3file.getAttributeValue("task_name")) ) {
                        List<Element> transitionElements = transitions.getChildren("transition");
                        ArrayList<String[]> transList = new ArrayList<>();
                        for (Element transition: transitionElements) {
                            String[] transInfo = new String[2];
                            transInfo[0] = transition.getAttributeValue("curr_mode");
                            transInfo[1] = transition.getAttributeValue("next_mode");
                            transList.add(transInfo);
                        }
                        sadfg.setTransitionList(transList);
                        break;
                    }
                }
            }

        }

        // if throughputConstraints is empty, assign no constraints
        if (sadfg.getThroughputConstraints().size() == 0) {
            // Afterwards the list always holds at least one entry, so callers can read the first
            // element without a size check.
            sadfg.getThroughputConstraints().add(new Tuple<>(0., "1/ms"));
        }

        return sadfg;
    }

    /**
     * Fills the caller's maps. A later sdf3file with the same task_name replaces the earlier
     * graph. Parse and IO errors throw, and so does a missing sdf3files element or level
     * attribute.
     */
    public void parseSDF3Files(String inputPath, String infoFile, Map<String, SADF> sadfgs, Map<String, List<Library>> libraries){

        try {
            // infoFile is appended directly to inputPath, so inputPath must end with a separator;
            // mode and library paths are built the same way.
            File input = new File(inputPath + infoFile);
            SAXBuilder saxBuilder = new SAXBuilder();
            Document document = saxBuilder.build(input);
            Element rootNode = document.getRootElement();
            Element sdf3filesElement = rootNode.getChild("sdf3files");
            List<Element> sdf3fileElements = sdf3filesElement.getChildren("sdf3file");
            for (Element sdf3file: sdf3fileElements) {
                SADF sadf = makeSDF3SDFG(sdf3file, rootNode, inputPath);
                sadfgs.put(sdf3file.getAttributeValue("task_name"), sadf);
            }

            Element libraryfilesElement = rootNode.getChild("libraryfiles");
            if(libraryfilesElement != null){
                List<Element> libraryfileElements = libraryfilesElement.getChildren("libraryfile");
                // id increases over all libraryfile elements, not per parent; for example,
                // libraries under A, B, A get ids 0, 1 and 2.
                int id = 0;
                for(Element libraryfile : libraryfileElements){
                    String name = libraryfile.getAttributeValue("library_name");
                    String parent = libraryfile.getAttributeValue("task_name");
                    // Libraries with no task_name are grouped under the key "__top__".
                    if(parent == null) parent = "__top__";
                    int depth = Integer.valueOf(libraryfile.getAttributeValue("level"));
                    String filename = libraryfile.getAttributeValue("file_name");

                    // The first library for a parent creates its list and later ones append to it,
                    // so each list keeps document order; lists already in the caller's map are
                    // appended to, not replaced.
                    if(!libraries.containsKey(parent)){
                        ArrayList<Library> libs = new ArrayList<>();
                        Library library = new Library(id, name, parent, depth, inputPath + filename);
                        libs.add(library);
                        libraries.put(parent , libs);

                    } else{
                        Library library = new Library(id, name, parent, depth, inputPath + filename);
                        libraries.get(parent).add(library);
                    }
                    id++;
                }
            }
        } catch (JDOMException | IOException e) {
            // Only parse and IO failures are wrapped here, with the full path in the message;
            // other runtime exceptions from the parsing above pass through unwrapped.
            throw new RuntimeException("Error : cannot read " + inputPath + infoFile, e);
        }
    }

    /**
     * Splits on "/": "5" gives 5.0 and "3/2" gives 1.5. "1/" splits to just ["1"] because split
     * drops trailing empty strings, so it gives 1.0. "1/0" gives Infinity by double division,
     * "1/2/3" throws IllegalArgumentException, and null throws NullPointerException.
     */
    public Double parseFraction(String fraction) {
        String[] fractions = fraction.split("/");
        if(fractions.length == 1) {
            return Double.parseDouble(fractions[0]);
        } else if (fractions.length == 2){
            String numer = fractions[0];
            String denom = fractions[1];
            return Double.parseDouble(numer) / Double.parseDouble(denom);
        } else {
            throw new IllegalArgumentException("invalid number");
        }
    }
}
