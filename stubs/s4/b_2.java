// Stand-in for s4.b_2, MaterialAlertDialogBuilder under its short names: B title, v message, s cancelable,
// z positive, w negative, x neutral button, c list adapter, a() create.
package s4;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class b_2 extends MaterialAlertDialogBuilder {

    public b_2(Context context) {
        super(context);
    }

    public b_2 B(int titleId) {
        setTitle(titleId);
        return this;
    }

    public b_2 v(int messageId) {
        setMessage(messageId);
        return this;
    }

    public b_2 s(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public b_2 z(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    public b_2 w(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    public b_2 x(int textId, DialogInterface.OnClickListener listener) {
        setNeutralButton(textId, listener);
        return this;
    }

    public b_2 c(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        setAdapter(adapter, listener);
        return this;
    }

    public AlertDialog a() {
        return create();
    }
}
