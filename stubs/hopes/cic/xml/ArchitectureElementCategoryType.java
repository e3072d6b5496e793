/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

public enum ArchitectureElementCategoryType {
    PROCESSOR("processor"), MEMORY("memory"), HARDWARE("hardware");

    private final String value;

    ArchitectureElementCategoryType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
