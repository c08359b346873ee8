package heartbeat;

import tasks.AsyncResult;

/**
 * Supplies heartbeat information as a string, delivered asynchronously.
 */
public interface HeartBeatProvider {

    AsyncResult<String> getHeartBeatInfo();

}
