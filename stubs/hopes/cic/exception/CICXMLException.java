/* Stand-in for the CIC XML binding library (no registry serves it): reads CIC project XML with JDOM2. */
package hopes.cic.exception;

public class CICXMLException extends Exception {

    public CICXMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
