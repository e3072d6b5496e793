package data_structure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.app.SADF;

/**
 * A library file of the SDF3 info file, owned by a parent task ("__top__" for every application).
 */
public class Library {
    private final int id;
    private final String name;
    private final String parent;
    private final int depth;
    private final String filePath;
    private int codeSize;
    private final List<String> applications = new ArrayList<>();

    public Library(int id, String name, String parent, int depth, String filePath) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.depth = depth;
        this.filePath = filePath;
    }

    /**
     * Links the library to the applications whose graphs hold an actor named after its parent
     * task, or to every application for "__top__". The code size is the file's length, or 1
     * without a file.
     */
    public void setupLibraryInfo(Map<String, SADF> sadfgs) {
        applications.clear();
        sadfgs.forEach((appName, sadf) -> {
            if (parent.equals("__top__") || sadf.getGraphs().stream().anyMatch(sdf -> sdf.isActorExists(parent))) {
                applications.add(appName);
            }
        });
        File file = new File(filePath);
        codeSize = file.exists() ? (int) file.length() : 1;
    }

    @Override
    public String toString() {
        return name + " #" + id + " (task " + parent + ", level " + depth + ", " + codeSize + " bytes, used by " + applications + ")";
    }
}
