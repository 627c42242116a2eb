// Backend stand-in for the app's server: one endpoint's work.
package stubserver;

@FunctionalInterface
public interface Api {
    Object call(Req req) throws Exception;
}
