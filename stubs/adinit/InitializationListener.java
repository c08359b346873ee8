// Stand-in for Google Mobile Ads' initialization-complete listener, under the name StartFragment uses.
// An abstract class, not an interface, so a lambda passed to MobileAds.a goes to the a2.c_2 overload.
package adinit;

public abstract class InitializationListener {

    public abstract void onInitialized(InitializationState initializationStatus);
}
