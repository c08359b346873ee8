/*
 * Binder interface for a remote factory that builds a +1 button from a wrapped context, size,
 * color scheme, URL and annotation, and returns the result wrapped.
 */
package plusone;

import android.os.IInterface;
import android.os.RemoteException;

import dynamic.IObjectWrapper;

public interface IPlusOneButtonCreator extends IInterface {

    IObjectWrapper createPlusOneButton(IObjectWrapper wrappedContext, int size,
                                            int colorScheme, String url, int annotation) throws RemoteException;
}
