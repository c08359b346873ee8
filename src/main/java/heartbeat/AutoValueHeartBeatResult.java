/*
 * An immutable holder for a user agent and a list of used dates, created through
 * HeartBeatResult.create. The constructor rejects null for either value, and equality and hashing
 * are based on both.
 */
package heartbeat;

import java.util.List;

final class AutoValueHeartBeatResult extends HeartBeatResult {

  private final String userAgent;
  private final List<String> usedDates;

  AutoValueHeartBeatResult(
      String userAgent,
      List<String> usedDates) {
    if (userAgent == null) {
      throw new NullPointerException("Null userAgent");
    }
    this.userAgent = userAgent;
    if (usedDates == null) {
      throw new NullPointerException("Null usedDates");
    }
    this.usedDates = usedDates;
  }

  @Override
  public List<String> getUsedDates() {
    return usedDates;
  }

  @Override
  public String getUserAgent() {
    return userAgent;
  }

  @Override
  public String toString() {
    return "HeartBeatResult{"
        + "userAgent=" + userAgent
        + ", usedDates=" + usedDates
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any HeartBeatResult and compares through its getters, so it also matches other
    // implementations holding equal values.
    if (o instanceof HeartBeatResult) {
      HeartBeatResult that = (HeartBeatResult) o;
      return (this.userAgent.equals(that.getUserAgent()))
           && (this.usedDates.equals(that.getUsedDates()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1: multiply by 1000003, XOR with the user agent hash, multiply again, then XOR
    // with the list hash; int overflow wraps.
    int h = 1;
    h *= 1000003;
    h ^= this.userAgent.hashCode();
    h *= 1000003;
    h ^= this.usedDates.hashCode();
    return h;
  }

}
