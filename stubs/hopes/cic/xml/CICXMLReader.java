/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.xml;

import hopes.cic.exception.CICXMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads one CIC XML file and lets each type fill itself from its element. A missing file, a
 * parse error, another root element or a bad value all throw CICXMLException.
 */
public final class CICXMLReader {

    private CICXMLReader() {
    }

    public static <T> T read(String path, String rootName, Function<Element, T> maker) throws CICXMLException {
        try {
            Element root = new SAXBuilder().build(new File(path)).getRootElement();
            if (!root.getName().equals(rootName)) {
                throw new IllegalArgumentException("root element " + root.getName() + " is not " + rootName);
            }
            return maker.apply(root);
        } catch (JDOMException | IOException | RuntimeException e) {
            throw new CICXMLException("cannot read " + path + ": " + e.getMessage(), e);
        }
    }

    /** The children of that name, each made into a T; none when parent is null. */
    public static <T> List<T> list(Element parent, String childName, Function<Element, T> maker) {
        if (parent == null) {
            return new ArrayList<>();
        }
        return parent.getChildren(childName).stream().map(maker).collect(Collectors.toList());
    }

    /** The constant named by the value, in any letter case ("ms" gives MS). */
    public static <E extends Enum<E>> E word(Class<E> type, String value) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        throw new IllegalArgumentException(value + " is not a " + type.getSimpleName());
    }
}
