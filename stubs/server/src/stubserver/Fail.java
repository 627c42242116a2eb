// Backend stand-in for the app's server: an answer other than code 1.
package stubserver;

public class Fail extends RuntimeException {
    public final int code;

    public Fail(int code, String message) {
        super(message);
        this.code = code;
    }
}
