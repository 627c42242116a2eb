// Backend stand-in for the app's server: one uploaded file part.
package stubserver;

public final class Upload {
    public final String filename;
    public final byte[] data;

    public Upload(String filename, byte[] data) {
        this.filename = filename;
        this.data = data;
    }
}
