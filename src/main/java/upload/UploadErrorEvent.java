/*
 * Upload event carrying one exception, which its getter returns unchanged.
 */
package upload;

public class UploadErrorEvent extends UploadEvent {

    private final Exception error;

    public UploadErrorEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
