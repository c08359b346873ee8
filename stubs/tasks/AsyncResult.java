// Stand-in for the task library's asynchronous result type that heartbeat.HeartBeatProvider returns.
package tasks;

public interface AsyncResult<T> {

    T getResult();
}
