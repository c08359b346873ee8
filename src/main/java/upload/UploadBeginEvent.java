/*
 * Upload event with no data: posting this type is itself the signal.
 */
package upload;

public class UploadBeginEvent extends UploadEvent {
}
