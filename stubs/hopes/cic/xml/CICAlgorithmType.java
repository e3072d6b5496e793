/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import org.jdom2.Element;

/** The algorithm file: tasks, channels (null when the file has none) and modes. */
public class CICAlgorithmType {
    private final TaskListType tasks;
    private final ChannelListType channels;
    private final ModeListType modes;

    public CICAlgorithmType(Element element) {
        tasks = new TaskListType(element.getChild("tasks"));
        channels = element.getChild("channels") == null ? null : new ChannelListType(element.getChild("channels"));
        modes = new ModeListType(element.getChild("modes"));
    }

    public TaskListType getTasks() {
        return tasks;
    }

    public ChannelListType getChannels() {
        return channels;
    }

    public ModeListType getModes() {
        return modes;
    }
}
