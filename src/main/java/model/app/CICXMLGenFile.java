package model.app;

/**
 * The five files of a CIC project, each named by the base file name and its suffix.
 */
public enum CICXMLGenFile {
    ALGORITHM("_algorithm.xml"),
    ARCHITECTURE("_architecture.xml"),
    MAPPING("_mapping.xml"),
    CONFIGURATION("_configuration.xml"),
    PROFILE("_profile.xml");

    private final String fileSuffix;

    CICXMLGenFile(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
