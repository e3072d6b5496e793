/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

public enum ArchitectureElementCategoryType {
    PROCESSOR, MEMORY;

    public String value() {
        return name().toLowerCase();
    }
}
