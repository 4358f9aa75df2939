// Stand-in for the host application's type oracle.bpm.lang.FormatException.
package oracle.bpm.lang;

/**
 * Thrown when a text does not have the expected format.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
