/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml.handler;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.BoundType;
import hopes.cic.xml.CICProfileType;
import hopes.cic.xml.CICProfileTypeLoader;
import hopes.cic.xml.ProfileExecutionBoundType;
import hopes.cic.xml.ProfileTaskModeType;
import hopes.cic.xml.ProfileTaskType;
import hopes.cic.xml.ProfileType;
import hopes.cic.xml.TimeMetricType;

import java.math.BigInteger;
import java.util.List;

/** Loads a profile file and answers task, mode and bound lookups over what it read. */
public class CICProfileXMLHandler {
    private CICProfileType profile;

    public void loadXMLfileToHandler(String path) throws CICXMLException {
        profile = new CICProfileTypeLoader().loadResource(path);
    }

    public List<ProfileTaskType> getTaskList() {
        return profile.getTask();
    }

    /** Null when the file has no profile for the task. */
    public ProfileTaskType findTaskByName(String name) {
        return getTaskList().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }

    /** That mode's entry, else the task's "Default" entry, else null. */
    public ProfileTaskModeType getProfileTaskModeTypeByModeName(ProfileTaskType task, String modeName) {
        ProfileTaskModeType defaultMode = null;
        for (ProfileTaskModeType mode : task.getMode()) {
            if (mode.getName().equals(modeName)) {
                return mode;
            }
            if (defaultMode == null && mode.getName().equals("Default")) {
                defaultMode = mode;
            }
        }
        return defaultMode;
    }

    /**
     * The profile's bound of that type when the file gives one, else one made from the profile's
     * own value and unit; 1 ms for a null profile.
     */
    public ProfileExecutionBoundType getOrMakeExecutionBound(ProfileType profile, BoundType type) {
        if (profile == null) {
            return new ProfileExecutionBoundType(type, BigInteger.ONE, TimeMetricType.MS);
        }
        return profile.getBound().stream()
                .filter(b -> b.getType() == type)
                .findFirst()
                .orElse(new ProfileExecutionBoundType(type, profile.getValue(), profile.getUnit()));
    }
}
