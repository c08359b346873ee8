/*
 * Immutable result of a check: the backup flag and a file name, both fixed at construction and
 * read through the two getters.
 */
package check;

/**
 * The check's result: whether there is a backup, and its file name (null without one).
 */
public class CheckValueEvent extends CheckEvent {

    private final boolean hasBackup;
    private final String fileName;

    public CheckValueEvent(boolean hasBackup, String fileName) {
        this.hasBackup = hasBackup;
        this.fileName = fileName;
    }

    public boolean hasBackup() {
        return hasBackup;
    }

    public String getFileName() {
        return fileName;
    }
}
