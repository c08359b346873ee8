/*
 * Supplies heartbeat information as a string, asynchronously through a Task.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatProvider {

    Task<String> getHeartBeatInfo();

}
