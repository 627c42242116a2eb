// Backend stand-in for the app's server: placeholder until server helper B fills it.
package stubserver;

final class FuelApi {
    static void register(StubServer s) {
    }
}
