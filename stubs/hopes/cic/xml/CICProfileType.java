/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.util.List;

import org.jdom2.Element;

/** A profile file: task profiles, migration entries and comm entries. */
public class CICProfileType {
    private final List<ProfileTaskType> task;
    private final List<ProfileMigrationType> migration;
    private final List<ProfileCommType> comm;

    public CICProfileType(Element element) {
        task = CICXMLReader.list(element, "task", ProfileTaskType::new);
        migration = CICXMLReader.list(element, "migration", ProfileMigrationType::new);
        comm = CICXMLReader.list(element, "comm", ProfileCommType::new);
    }

    public List<ProfileTaskType> getTask() {
        return task;
    }

    public List<ProfileMigrationType> getMigration() {
        return migration;
    }

    public List<ProfileCommType> getComm() {
        return comm;
    }
}
