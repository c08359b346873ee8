/*
 * Checks runtime permissions and provides a random id for each installation. The id is created
 * once as a UUID in a file under the app's private files directory, then read back and cached in a
 * static field. It therefore stays the same across restarts for as long as that file exists.
 */
package app.transfer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String installationId;

    /**
     * Returns true only if GET_ACCOUNTS, READ_CONTACTS and WRITE_CONTACTS are all granted.
     */
    public static boolean hasAccountPermissions(Context context) {
        int hasGetAccountsPermission = context.checkCallingOrSelfPermission(android.Manifest.permission.GET_ACCOUNTS);
        int hasReadContactsPermission = context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        int hasWriteContactsPermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS);
        return (hasGetAccountsPermission == PackageManager.PERMISSION_GRANTED)
                && (hasReadContactsPermission == PackageManager.PERMISSION_GRANTED)
                && (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasBluetoothPermissions(Context context) {
        int permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        boolean hasAnotherBluetoothPermission = true;
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist from API 31 on; below that level they are not
        // checked and count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int permissionCheckScan = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
            int permissionCheckConnect = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
            hasAnotherBluetoothPermission = (permissionCheckScan == PackageManager.PERMISSION_GRANTED)
                    && (permissionCheckConnect == PackageManager.PERMISSION_GRANTED);
        }
        int permissionCheckAdmin = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
        // BLUETOOTH and BLUETOOTH_ADMIN must be granted at every API level.
        return hasAnotherBluetoothPermission
                && (permissionCheck == PackageManager.PERMISSION_GRANTED)
                && (permissionCheckAdmin == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Synchronized so that two first calls cannot both write a new id. A failure is rethrown as a
     * RuntimeException and leaves the cache null, so the next call tries again.
     */
    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // The file is written only if it is missing, so the first call on an install
                // creates the id and later calls read that same id back.
                if (!installation.exists())
                    writeNewId(installation);
                installationId = readIdFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readIdFile(File installation) throws IOException {
        RandomAccessFile randomFile = new RandomAccessFile(installation, "r");
        // Reads the whole file; casting the length to int is enough for the 36-byte id that
        // writeNewId stores.
        byte[] bytes = new byte[(int) randomFile.length()];
        randomFile.readFully(bytes);
        randomFile.close();
        // Decoded with the default charset; the UUID text is plain ASCII, so it round-trips
        // unchanged.
        return new String(bytes);
    }

    private static void writeNewId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // randomUUID gives a random version-4 UUID in the 36-character hyphenated form.
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } finally {
            // Closes the stream even if the write throws.
            out.close();
        }
    }

}
