// Stand-in for Google Mobile Ads' initialization status, under the name StartFragment uses: no ad network is behind it.
package adinit;

public class InitializationState {
}
