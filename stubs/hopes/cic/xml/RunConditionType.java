/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

/** Written as "data_driven" or "time_driven". */
public enum RunConditionType {
    DATA_DRIVEN, TIME_DRIVEN;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
