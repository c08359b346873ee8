/*
 * RestoreEvent naming a phase and its progress, both fixed at construction; receivers check for -1
 * before treating the value as a percentage, where 45 means 45 percent.
 */
package restore;

public class RestoreProgressEvent extends RestoreEvent {

    private final String phase;
    private final int progress;

    /**
     * The progress is a percentage, or -1 where a phase has none.
     */
    public RestoreProgressEvent(String phase, int progress) {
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
