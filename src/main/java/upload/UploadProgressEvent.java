/*
 * Immutable upload event pairing a phase label with a progress value, both given to the
 * constructor and only read afterwards.
 */
package upload;

public class UploadProgressEvent extends UploadEvent {

    private final String phase;
    private final int progress;

    /**
     * The progress is a percentage, or -1 where a phase has none.
     */
    public UploadProgressEvent(String phase, int progress) {
        this.phase = phase;
        this.progress = progress;
    }

    public String getPhase() {
        return phase;
    }

    public int getProgress() {
        return progress;
    }
}
