/*
 * Keeps a contacts backup as one vCard file in a fixed folder directly under the Drive root, using
 * the Drive client that callers pass in. The public operations for checking, deleting, downloading
 * and uploading each locate the folder with findBackupFolder and then the file with
 * findBackupFile. They report results through the callback interfaces rather than return values,
 * and send failures to ErrorCallback. Downloading runs on a new thread and splits the fetched text
 * back into single cards; uploading creates a fresh file, writes every card into it, then removes
 * the previous backup. The two progress listeners turn media transfer state into percentages for
 * the callbacks.
 */
package app.transfer;

import android.util.Log;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.gson.Gson;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

public class DriveUtils {

    private static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
    private static final List<String> DRIVE_SCOPES =
            Collections.singletonList("https://www.googleapis.com/auth/drive.file");

    /**
     * fileCheckCallback gets true with the file's name, or false when the folder or a matching
     * file is missing; exceptions from the lookup go to errorCallback instead.
     */
    public static void checkBackup(Drive googleAPI, ErrorCallback errorCallback, FileCheckCallback fileCheckCallback) {
        try {
            File folder = findBackupFolder(googleAPI);
            if (folder != null) {
                File file = findBackupFile(googleAPI, folder);
                if (file != null) {
                    fileCheckCallback.onResult(true, file.getName());
                    return;
                }
            }
            fileCheckCallback.onResult(false, null);
        } catch (Exception e) {
            e.printStackTrace();
            errorCallback.onError(e);
        }
    }

    /**
     * Returns the first non-folder child outside the trash whose name has the backup prefix, or
     * null. Only the first 10 results are examined.
     */
    private static File findBackupFile(Drive googleAPI, File folder) throws IOException {
        try {
            Log.i("checkFile", "mimeType!='application/vnd.google-apps.folder' and '" + folder.getId() + "' in parents and trashed=false");
            // Only the first page of ten results is read, so a matching file beyond that page is
            // not found.
            FileList result = googleAPI.files().list()
                    .setPageSize(10)
                    .setQ("mimeType!='application/vnd.google-apps.folder' and '" + folder.getId() + "' in parents and trashed=false")
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name)")
                    .execute();
            List<File> files = result.getFiles();
            if (files != null && files.size() > 0) {
                for (File file : files) {
                    Log.i("getFiles", "getCreatedDate: " + file.getCreatedTime());
                    Log.i("getFiles", "getMimeType: " + file.getMimeType());
                    Log.i("getFiles", "getOriginalFilename: " + file.getOriginalFilename());
                    Log.i("getFiles", "getTitle: " + file.getName());
                    // The prefix is the one createBackupFile builds names from, so any file it
                    // created matches; when several match, the first one returned wins.
                    if (file.getName().startsWith("phonebook_backup_acmesoft_")) {
                        return file;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is logged and rethrown, so the callers' catch blocks still handle it.
            throw e;
        }
    }

    /**
     * Returns the first folder with the fixed name directly under root and outside the trash, or
     * null when none exists.
     */
    private static File findBackupFolder(Drive googleAPI) throws IOException {
        // Matches by exact name and the 'root' parent alias, the same parent that
        // createBackupFolder sets.
        FileList result = googleAPI.files().list()
                .setPageSize(10)
                .setQ("mimeType='application/vnd.google-apps.folder' and name='com.acmesoft.android.phonebook.transfer' and 'root' in parents and trashed=false")
                .setSpaces("drive")
                .setFields("nextPageToken, files(id, name)")
                .execute();
        try {
            List<File> files = result.getFiles();
            if (files != null && files.size() > 0)
                for (File file : files) {
                    // Fetches full metadata for the first match and returns it at once, so later
                    // matches are never examined.
                    File data = googleAPI.files().get(file.getId()).execute();
                    Log.i("getFolder", "data: " + data);
                    Log.i("getFolder", "id: " + data.getId());
                    Log.i("getFolder", "getDescription: " + data.getDescription());
                    Log.i("getFolder", "getModifiedTime: " + data.getModifiedTime());
                    Log.i("getFolder", "getCreatedDate: " + data.getCreatedTime());
                    Log.i("getFolder", "getMimeType: " + data.getMimeType());
                    Log.i("getFolder", "getOriginalFilename: " + data.getOriginalFilename());
                    Log.i("getFolder", "getTitle: " + data.getName());
                    Log.i("getFolder", "getEmbedLink: " + data.getWebViewLink());
                    Log.i("getFolder", "data.isExplicitlyTrashed(): " + data.getExplicitlyTrashed());
                    return data;
                }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static File createBackupFile(Drive googleAPI, File folder, int numOfElements) throws Exception {

        // The name joins the prefix findBackupFile looks for, the clock in milliseconds and the
        // card count; a clock value of 1234 with 42 cards ends the name in 1234_42.vcf.
        String fileName = "phonebook_backup_acmesoft_" + System.currentTimeMillis() + "_" + numOfElements + ".vcf";

        File fileMetadata = new File();
        fileMetadata.setName(fileName);
        List<String> parents = new ArrayList<>();
        parents.add(folder.getId());
        fileMetadata.setParents(parents);

        // Creates the file with metadata only; uploadBackup fills in its content afterwards with
        // an update.
        File file = googleAPI.files().create(fileMetadata)
                .execute();
        if (file == null)
            throw new Exception("Error Creating File");
        return file;
    }

    /**
     * Creates the backup folder under root and requests only its id; a failure is thrown to the
     * caller.
     */
    private static File createBackupFolder(Drive googleAPI) throws IOException {
        try {
            File folderMetadata = new File();
            List<String> parents = new ArrayList<>();
            // 'root' is Drive's alias for the user's top-level folder, and the folder search uses
            // the same alias.
            parents.add("root");
            folderMetadata.setName("com.acmesoft.android.phonebook.transfer");
            folderMetadata.setParents(parents);
            folderMetadata.setMimeType("application/vnd.google-apps.folder");

            // Only the id is requested, which is all createBackupFile needs to set the parent.
            return googleAPI.files().create(folderMetadata)
                    .setFields("id")
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A missing folder or file is reported to errorCallback as NOT FOUND, while onDone(false)
     * means the delete request itself failed.
     */
    public static void deleteBackup(Drive googleAPI, ErrorCallback errorCallback, DeleteCallback deleteCallback) {
        try {
            Log.i("deleteBackup", "Start");
            File folder = findBackupFolder(googleAPI);
            Log.i("deleteBackup", "folder: " + folder);
            if (folder != null) {
                File file = findBackupFile(googleAPI, folder);
                Log.i("deleteBackup", "file: " + file);
                if (file != null) {
                    boolean result = deleteFile(googleAPI, file);
                    deleteCallback.onDone(result);
                    return;
                }
            }
            errorCallback.onError(new Exception("NOT FOUND"));
        } catch (Exception e) {
            e.printStackTrace();
            errorCallback.onError(e);
        }
    }

    /**
     * Any exception from the delete request is swallowed and turned into false.
     */
    private static boolean deleteFile(Drive googleAPI, File file) {
        try {
            googleAPI.files().delete(file.getId()).execute();
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * folder and file may be passed in to skip the lookups, and a null one is searched for. If the
     * folder search finds nothing, NOT FOUND is reported even when a file was passed in.
     */
    public static void downloadBackup(Drive googleAPI, File folder, File file, ErrorCallback errorCallback, RestoreCallback restoreCallback) {
        try {
            if (folder == null)
                folder = findBackupFolder(googleAPI);
            if (folder != null) {
                if (file == null)
                    file = findBackupFile(googleAPI, folder);
                if (file != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // A separate variable is needed because file is reassigned above, and the
                    // anonymous thread may only capture an effectively final one.
                    File finalFile1 = file;
                    // The download runs on a new thread and this method returns right after
                    // starting it, so progress, completion and errors all arrive on that thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Drive.Files.Get request = googleAPI.files().get(finalFile1.getId());
                                MediaHttpDownloader downloader = request.getMediaHttpDownloader();
                                DownloadListener listener = new DownloadListener(restoreCallback);
                                downloader.setProgressListener(listener);
                                // The whole file is buffered in memory before any parsing starts.
                                request.executeMediaAndDownloadTo(outputStream);
                            } catch (Exception e) {
                                try {
                                    Log.i("Thread id inner 1", android.os.Process.getThreadPriority(android.os.Process.myTid()) + " : " + Thread.currentThread().getId());
                                    // Any download failure is reported as the same generic
                                    // exception, not the original cause.
                                    errorCallback.onError(new Exception("Error Opening Backup"));
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                    errorCallback.onError(ee);
                                }
                                return;
                            }
                            try {
                                // Signals that the download has finished and parsing has begun.
                                restoreCallback.onProgress("PROCESSING_DOWNLOAD", 1);

                                // Restore VCard
                                byte[] bytes = outputStream.toByteArray();
                                String vcardBundle = new String(bytes, "UTF-8");
                                ArrayList<String> vcards = new ArrayList<>();
                                // Splitting removes the marker, so each piece gets it back. For
                                // "BEGIN:VCARD\nA\nEND:VCARD\nBEGIN:VCARD\nB\nEND:VCARD" the
                                // pieces are "", the body of A and the body of B, giving two
                                // cards; non-empty text before the first marker would become a
                                // card of its own.
                                String[] vcardBundleSplit = vcardBundle.split("BEGIN:VCARD");
                                for (int i = 0; i < vcardBundleSplit.length; i++) {
                                    // Skip the empty piece before the first card
                                    if (vcardBundleSplit[i] != null && vcardBundleSplit[i].length() > 0) {
                                        vcards.add("BEGIN:VCARD" + vcardBundleSplit[i]);
                                    }
                                }
                                // onComplete is still called when no marker was found, with
                                // whatever pieces remain or an empty list.
                                restoreCallback.onComplete(vcards);
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorCallback.onError(e);
                            }
                        }
                    }.start();
                    return;
                }
            }
            errorCallback.onError(new Exception("NOT FOUND"));
        } catch (Exception e) {
            errorCallback.onError(e);
        }
    }

    /**
     * Replaces the backup: a new empty file is created and its content uploaded, then an old file is
     * deleted. If the upload fails, the new file is deleted and the old one kept. An empty list fails
     * at once, before any Drive call.
     */
    public static void uploadBackup(Drive googleAPI, ArrayList<String> vcards, ErrorCallback errorCallback, BackupCallback
            backupCallback) {
        try {
            if (vcards.size() > 0) {
                Log.i("DriveUtils", "Check Folder!");
                // When the folder is missing, both the folder and the file are created; otherwise
                // any existing backup is remembered so it can be deleted once the new one is
                // written.
                File folder = findBackupFolder(googleAPI);
                File oldFile = null;
                if (folder != null) {
                    oldFile = findBackupFile(googleAPI, folder);
                    Log.i("DriveUtils", "Create File!");
                    // From here on, the folder variable holds the newly created file, not the
                    // folder.
                    folder = createBackupFile(googleAPI, folder, vcards.size());
                } else {
                    Log.i("DriveUtils", "Create Folder!");
                    folder = createBackupFolder(googleAPI);
                    Log.i("DriveUtils", "Create File!");
                    folder = createBackupFile(googleAPI, folder, vcards.size());
                }
                File file = folder;
                if (file != null) {
                    Log.i("DriveUtils", "backup is not null");
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    Iterator<String> iterator = vcards.iterator();
                    while (iterator.hasNext()) {
                        String vcardText = iterator.next();
                        // Cards are written back to back with nothing between them. downloadBackup
                        // recovers them by splitting on BEGIN:VCARD, so each string should start
                        // with that marker or it merges into the card before it. getBytes uses the
                        // default charset, UTF-8 on Android, which matches the decoding on
                        // download.
                        outputStream.write(vcardText.getBytes());
                    }
                    // Updating the file's vcardContent
                    ByteArrayContent vcardContent =
                            new ByteArrayContent("text/vcard", outputStream.toByteArray());
                    // Passing an empty File as metadata changes only the content and keeps the
                    // name and parent set at creation.
                    Drive.Files.Update request = googleAPI.files().update(file.getId(), new File(), vcardContent);
                    Log.d("DriveUtils", "Update: " + new Gson().toJson(request.getJsonContent()));
                    UploadListener listener = new UploadListener(backupCallback);
                    // Completion reaches backupCallback through this listener, not through this
                    // method's return.
                    request.getMediaHttpUploader().setProgressListener(listener);
                    try {
                        request.execute();
                    } catch (Exception e) {
                        // A failed upload deletes the new, incomplete file, so the previous backup
                        // stays in place, and then the error is rethrown to errorCallback.
                        deleteFile(googleAPI, file);
                        throw e;
                    }
                    // The old backup is deleted only after the new content has uploaded.
                    if (oldFile != null) {
                        Log.i("DriveUtils", "Delete Backup!");
                        // The delete result is ignored; the new backup is in place either way.
                        deleteFile(googleAPI, oldFile);
                    }
                    return;
                }
                errorCallback.onError(new Exception("Error Initializing"));
            } else
                errorCallback.onError(new Exception("Phonebook size == 0"));
        } catch (Exception e) {
            errorCallback.onError(e);
        }
    }

    /**
     * Receives Drive and processing failures; deleteBackup and downloadBackup also send NOT FOUND
     * through it.
     */
    public interface ErrorCallback {
        void onError(Exception exception);
    }

    public interface DeleteCallback {
        void onDone(boolean success);
    }

    /**
     * Progress comes as PROGRESS_DOWNLOAD with a percentage or as PROCESSING_DOWNLOAD with 1;
     * onComplete gets the split cards.
     */
    public interface RestoreCallback {
        void onProgress(String message, int progress);

        void onComplete(ArrayList<String> vcards);
    }

    /**
     * Progress comes as PROGRESS_UPLOAD with a percentage; onComplete is called only with true,
     * and only from UploadListener.
     */
    public interface BackupCallback {
        void onProgress(String message, int progress);

        void onComplete(boolean success);
    }

    /**
     * fileName is null whenever isFileAvailable is false.
     */
    public interface FileCheckCallback {
        void onResult(boolean isFileAvailable, String fileName);
    }

    static class UploadListener implements MediaHttpUploaderProgressListener {

        BackupCallback callback;

        public UploadListener(BackupCallback backupCallback) {
            this.callback = backupCallback;
        }

        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
            switch (uploader.getUploadState()) {
                case MEDIA_IN_PROGRESS:
                    // getProgress is a fraction from 0 to 1, so a value of 0.456 becomes
                    // round(45.6) = 46.
                    int progressPercent = Math.round(100 * (float) uploader.getProgress());
                    callback.onProgress("PROGRESS_UPLOAD", progressPercent);
                    break;
                // Completion sends a final 100 and then onComplete(true); any other upload states
                // are ignored.
                case MEDIA_COMPLETE:
                    callback.onProgress("PROGRESS_UPLOAD", 100);
                    callback.onComplete(true);
                    break;
            }
        }
    }

    static class DownloadListener implements MediaHttpDownloaderProgressListener {

        RestoreCallback callback;

        public DownloadListener(RestoreCallback restoreCallback) {
            this.callback = restoreCallback;
        }

        @Override
        public void progressChanged(MediaHttpDownloader downloader) {
            // Unlike the upload listener, completion here only reports 100;
            // RestoreCallback.onComplete comes from downloadBackup once the cards are parsed.
            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:
                    int progressPercent = Math.round(100 * (float) downloader.getProgress());
                    callback.onProgress("PROGRESS_DOWNLOAD", progressPercent);
                    break;
                case MEDIA_COMPLETE:
                    callback.onProgress("PROGRESS_DOWNLOAD", 100);
                    break;
            }
        }
    }

}
