// Backend stand-in for the app's server: an answer other than code 1.
package stubserver;

public class Fail extends RuntimeException {
    public final int code;
    public final Object result;

    public Fail(int code, String message) {
        this(code, message, "");
    }

    public Fail(int code, String message, Object result) {
        super(message);
        this.code = code;
        this.result = result;
    }
}
