/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import java.math.BigInteger;

import org.jdom2.Element;

/** A task's priority, period and deadline (null when not given) in one mode. */
public class ModeTaskType {
    private final String name;
    private final BigInteger priority;
    private final TimeType period;
    private final TimeType deadline;

    public ModeTaskType(Element element) {
        name = element.getAttributeValue("name");
        priority = new BigInteger(element.getAttributeValue("priority"));
        period = element.getChild("period") == null ? null : new TimeType(element.getChild("period"));
        deadline = element.getChild("deadline") == null ? null : new TimeType(element.getChild("deadline"));
    }

    public String getName() {
        return name;
    }

    public BigInteger getPriority() {
        return priority;
    }

    public TimeType getPeriod() {
        return period;
    }

    public TimeType getDeadline() {
        return deadline;
    }
}
