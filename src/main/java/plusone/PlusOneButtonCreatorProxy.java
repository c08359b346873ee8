/*
 * Client-side Binder proxy for the remote +1 button factory. createPlusOneButton writes the
 * interface token, the wrapped context as a strong binder, the size, the color scheme, the URL and
 * the annotation, in that order. It then sends transaction code 1 and turns the returned binder
 * back into an IObjectWrapper. The write order must match the order in which the remote side reads
 * the arguments.
 */
package plusone;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.BaseProxy;
import aidl.Codecs;
import dynamic.IObjectWrapper;

public final class PlusOneButtonCreatorProxy extends BaseProxy
        implements IPlusOneButtonCreator {
    PlusOneButtonCreatorProxy(IBinder paramIBinder)
    {
        super(paramIBinder, "com.google.android.gms.plus.internal.IPlusOneButtonCreator");
    }

    @Override
    public final IObjectWrapper createPlusOneButton(IObjectWrapper paramBinderWrapper,
                                                         int paramInt1, int paramInt2, String paramString, int paramInt3)
            throws RemoteException
    {
        Parcel localParcel1 = obtainAndWriteInterfaceToken();
        Codecs.writeStrongBinder(localParcel1, paramBinderWrapper);
        localParcel1.writeInt(paramInt1);
        localParcel1.writeInt(paramInt2);
        localParcel1.writeString(paramString);
        localParcel1.writeInt(paramInt3);
        Parcel localParcel2 = transactAndReadException(1, localParcel1);
        // The reply's binder is read before the parcel is recycled, because a recycled parcel can
        // no longer be read.
        IObjectWrapper localIObjectWrapper = IObjectWrapper.Stub.
                asInterface(localParcel2.readStrongBinder());
        localParcel2.recycle();
        return localIObjectWrapper;
    }
}
