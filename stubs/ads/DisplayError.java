// Stand-in for Google Mobile Ads' AdError (an ad that failed to show), under the name StartFragment uses.
// No ad ever shows here, so none is made.
package ads;

public class DisplayError {
}
