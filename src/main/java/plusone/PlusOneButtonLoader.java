/*
 * Loads the +1 button view from a remote creator through a single shared loader instance.
 * createButton gets the creator for the context, asks it for a button using the wrapped context
 * and unwraps the result as a View. Any exception, including a null URL, falls back to a
 * PlusOneDummyView built from the context and size. getRemoteCreator turns the binder into the
 * creator interface, directly when in process and through a proxy otherwise.
 */
package plusone;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.view.View;

import dynamic.ObjectWrapper;
import dynamic.RemoteCreator;
import plus.PlusOneDummyView;

public final class PlusOneButtonLoader extends RemoteCreator
{
    private static final PlusOneButtonLoader creator = new PlusOneButtonLoader();

    private PlusOneButtonLoader()
    {
        super("com.google.android.gms.plus.plusone.PlusOneButtonCreatorImpl");
    }

    public static View createButton(Context paramContext, int paramInt1, int paramInt2, String paramString, int paramInt3)
    {
        try
        {
            // Throwing here sends a null URL into the catch below, so callers get the placeholder
            // view instead of an error.
            if (paramString == null)
                throw new NullPointerException();
            return (View)ObjectWrapper.unwrap(((IPlusOneButtonCreator)creator.getRemoteCreatorInstance(paramContext)).
                            createPlusOneButton(ObjectWrapper.wrap(paramContext), paramInt1, paramInt2, paramString, paramInt3));
        }
        catch (Exception localException)
        {
            // Fall back to the placeholder view below
        }
        return new PlusOneDummyView(paramContext, paramInt1);
    }

    @Override
    protected final Object getRemoteCreator(IBinder paramIBinder) {
        if (paramIBinder == null)
            return null;
        // queryLocalInterface returns an object only when the binder lives in this process;
        // otherwise the proxy below marshals calls across processes.
        IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
        if ((localIInterface instanceof IPlusOneButtonCreator))
            return (IPlusOneButtonCreator)localIInterface;
        return new PlusOneButtonCreatorProxy(paramIBinder);
    }
}
