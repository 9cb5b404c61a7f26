/*
 * Keeps plain-text logs of notification activity in a NOTLOGS folder under the app's external
 * documents directory, and zips them for export. recordNotification adds counts to NOTLOG.txt and
 * then always calls recordTimeStamp, which adds a line to TIMESTAMPLOG.txt. recordNotificationType
 * separately tallies enabled alert types in TYPELOG.txt. Each counter file holds three numbers,
 * one per line, and is fully read and then rewritten on every call. Every operation first needs
 * external storage to be mounted, and errors are logged rather than thrown.
 */
package com.drabeTra.sedentary.frontEnd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.example.pharmacy.myapplication.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * So that information can be exported for data analysis
 */
public class SaveFile {

    /**
     * Appends a time stamp with the sent, clicked and acknowledged values to the time stamp log file.
     * @param sent number of notifications sent
     * @param clicked number of notifications clicked
     * @param acknowledged number of notifications acknowledged
     * @param context the context used to find the log directory
     */
    private static void recordTimeStamp(int sent, int clicked, int acknowledged, Context context){
        // Captured up front, so the stamp records when the call was made.
        Calendar cal = Calendar.getInstance();
        ArrayList<String> stamps = new ArrayList<>();

        if (isExternalStorageMounted()) {
            File baseDir = getDirectory(context);
            File file = new File(baseDir, "TIMESTAMPLOG.txt");

            // A failure to create the file is only logged. The isFile checks below then skip both
            // reading and writing.
            if(!file.exists()){
                try {
                    file.createNewFile();
                }catch(IOException ioe){
                    Log.e("FILE_ERROR", "COULDN'T CREATE NEW FILE");
                }
            }

            try {
                if (file.isFile() && file.canRead()) {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {
                        // readLine strips line endings, so a newline is added back for when the
                        // lines are rewritten.
                        stamps.add(line + "\n");
                    }
                    br.close();

                }

                if (file.isFile() & file.canWrite()) {
                    // FileWriter opened without append truncates the file, so all kept lines are
                    // written back before the new stamp.
                    BufferedWriter bw = new BufferedWriter(new FileWriter(file));

                    // WILL ONLY KEEP TRACK OF 1000 TIME STAMPS
                    if(stamps.size() > 999) {
                        // Once 1000 lines have been read, the first (oldest) is dropped before the
                        // new stamp is added, so a 1000-line file stays at 1000 lines.
                        stamps.remove(0);
                    }

                    for (String ts : stamps) {
                        bw.write(ts);
                    }

                    // The new stamp is written without a trailing newline. The next call's
                    // readLine plus the appended "\n" supplies it.
                    bw.write(cal.getTime().toString() + " " + sent + " " + clicked + " " + acknowledged);
                    bw.close();
                }
            }catch(IOException e){
                Log.e("FILEERROR", "COULD NOT WRITE TO FILE");
            }
        }
    }

    /**
     * Adds the given counts to the totals in the notification log file and records a time stamp.
     */
    public static void recordNotification(int sent, int clicked, int acknowledged, Context context){
        // Totals start at 0, so a new or unreadable file restarts counting from the values passed
        // in.
        int nsent = 0;
        int nclicked = 0;
        int nack = 0;
        if (isExternalStorageMounted()) {
            File baseDir = getDirectory(context);

            // getDirectory only logs when it cannot create the folder. This check then skips the
            // file work, but the time stamp is still attempted below.
            if(baseDir.isDirectory()){
                File file = new File(baseDir, "NOTLOG.txt");

                try {
                    if (!file.exists()) {
                            file.createNewFile();
                    }

                    if (file.isFile() & file.canRead()) {
                        BufferedReader br = new BufferedReader(new FileReader(file));

                        try {
                            // On a new, empty file readLine returns null and parseInt throws
                            // NumberFormatException. Totals not yet read then stay 0, while any
                            // read before the failure keep their values.
                            nsent = Integer.parseInt(br.readLine());
                            nclicked = Integer.parseInt(br.readLine());
                            nack = Integer.parseInt(br.readLine());
                        }catch(NumberFormatException e){
                            Log.e("FILEERROR", "COULD NOT READ FILE");

                        }
                        br.close();

                        if (file.isFile() & file.canWrite()) {
                            // Truncates the file and writes the new totals. For example, stored
                            // values 4, 1, 0 plus a call with 1, 0, 0 write 5, 1, 0.
                            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

                            nsent+=sent;
                            nclicked+=clicked;
                            nack+=acknowledged;
                            bw.write(String.valueOf(nsent));
                            bw.newLine();
                            bw.write(String.valueOf(nclicked));
                            bw.newLine();
                            bw.write(String.valueOf(nack));
                            bw.close();
                        }
                    }
                } catch (IOException e) {
                    Log.e("FILEERROR", "WRITE FILE ERROR");
                }
            }
        }
        // Runs even when storage is not mounted, because recordTimeStamp performs its own mounted
        // check.
        recordTimeStamp(sent, clicked, acknowledged, context);
    }

    /**
     * Zips the files of the log directory into a new zip file in that directory.
     * @return the zip file, or null if external storage is not mounted or the directory is missing
     */
    static File zipFiles(Context context){
        File zipFile = null;

        if(isExternalStorageMounted()){
            File baseDir = getDirectory(context);

            if(baseDir.isDirectory()){
                zipFile = new File(baseDir, "ZIPFILE.zip");

                try {
                    if (zipFile.exists()) {
                        // Deleting any earlier archive first lets createNewFile succeed, so each
                        // export replaces the previous zip.
                        zipFile.delete();
                    }

                    if (zipFile.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(zipFile);
                        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

                        File[] files = baseDir.listFiles();
                        try {
                            // Each entry is named by the bare file name, so the archive is flat.
                            for (int i = 0; i < files.length; i++) {
                                // The zip being written is in the same folder, so it is left out.
                                if (files[i].equals(zipFile)) {
                                    continue;
                                }
                                byte[] buffer = new byte[1024];
                                FileInputStream fis = new FileInputStream(files[i]);

                                zos.putNextEntry(new ZipEntry(files[i].getName()));

                                int length;
                                // Copies in 1024-byte chunks until read returns -1 at end of file.
                                while ((length = fis.read(buffer)) > 0) {
                                    zos.write(buffer, 0, length);
                                }

                                zos.closeEntry();

                                fis.close();
                            }
                        }finally{
                            // Closing in finally ends the zip stream even if copying a file throws
                            // partway.
                            zos.close();
                        }
                    }
                }catch(IOException e){
                    Log.e("ZIPERROR", "COULDN'T ZIP FOLDER");
                }
            }
        }
        // Returned non-null whenever the directory existed, even if zipping failed. The caller
        // therefore checks exists before sharing.
        return zipFile;
    }

    /**
     * Counts which notification types (sound, LED, vibration) are enabled in the type log file.
     * @param context the context used to read the preferences and find the log directory
     */
    public static void recordNotificationType(Context context){
        // Preferences are read on every call, so the tallies reflect the settings in force when
        // each notification is sent.
        SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int nsound = 0;
        int nlight = 0;
        int nvibrate = 0;

        if (isExternalStorageMounted()) {
            File baseDir = getDirectory(context);

            if(baseDir.isDirectory()){
                File file = new File(baseDir, "TYPELOG.txt");

                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    if (file.isFile() & file.canRead()) {
                        BufferedReader br = new BufferedReader(new FileReader(file));

                        try {
                            nsound = Integer.parseInt(br.readLine());
                            nlight = Integer.parseInt(br.readLine());
                            nvibrate = Integer.parseInt(br.readLine());
                        }catch(NumberFormatException e){
                            Log.e("FILEERROR", "CANNOT READ FILE");
                        }
                        br.close();

                        if (file.isFile() & file.canWrite()) {
                            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

                            // Each enabled type adds one to its total. For example, with sound and
                            // vibration on and stored values 2, 0, 3, the file becomes 3, 0, 4.
                            if(shared.getBoolean(context.getString(R.string.audio), false)){
                                nsound++;
                            }

                            if(shared.getBoolean(context.getString(R.string.led), false)){
                                nlight++;
                            }

                            if(shared.getBoolean(context.getString(R.string.vibration), false)){
                                nvibrate++;
                            }
                            bw.write(String.valueOf(nsound));
                            bw.newLine();
                            bw.write(String.valueOf(nlight));
                            bw.newLine();
                            bw.write(String.valueOf(nvibrate));
                            bw.close();
                        }
                    }
                } catch (IOException ioe) {
                    Log.e("FILEERROR", "COULD NOT WRITE TO FILE");
                }
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts as usable. Every other state makes the callers skip
        // all file work.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getDirectory(Context context){

        // Log directory inside the app's external documents directory.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "NOTLOGS");
        // A failed mkdirs is only logged, and the path is returned anyway. Callers that need it
        // check isDirectory.
        if (!file.exists() && !file.mkdirs()) {
            Log.e("DIRERROR", "Directory not created");
        }
        return file;
    }
}
