package heartbeat;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class HeartBeatResult {

  /** Creates a HeartBeatResult. */
  public static HeartBeatResult create(String userAgent, List<String> usedDates) {
    // The only factory; a null argument throws NullPointerException.
    return new AutoValueHeartBeatResult(userAgent, usedDates);
  }

  /** Gets the list of used dates. */
  public abstract List<String> getUsedDates();

  /** Gets the user agent String. */
  public abstract String getUserAgent();
}
