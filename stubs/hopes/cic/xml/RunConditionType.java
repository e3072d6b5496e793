/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

public enum RunConditionType {
    DATA_DRIVEN("data_driven"), TIME_DRIVEN("time_driven");

    private final String value;

    RunConditionType(String value) {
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
