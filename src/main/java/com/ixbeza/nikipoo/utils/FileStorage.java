/*
 * Persists ArrayLists with Java serialization in the app's private directory, one file per logical
 * name. Each name is mapped to a file through getFile, so writeFile, readFile and clear(name) all
 * address the same file for the same name, while clear() empties the whole directory.
 */
package com.ixbeza.nikipoo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FileStorage {

    /**
     * Directory returned by Context.getDir, which creates it when absent.
     */
    private File fileDir;

    public FileStorage(Context context) throws IOException {
        fileDir = context.getDir(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public File getFile(String name) {
        // File names are the decimal String.hashCode of name, so distinct names with equal hashes,
        // such as "Aa" and "BB", share one file. A null name throws.
        String filename = String.valueOf(name.hashCode());
        return new File(fileDir, filename);
    }

    public void clear() {
        // listFiles returns null when the directory cannot be listed. Only direct children are
        // deleted.
        File[] files = fileDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

    public void clear(String name) {
        getFile(name).delete();
    }

    /**
     * Overwrites the whole file each time. Every element must be Serializable, and any failure is
     * ignored without notice to the caller.
     */
    public void writeFile(ArrayList data , String name) {
        File file = getFile(name);
        try (FileOutputStream fos = new FileOutputStream(file,false)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the file is missing, unreadable or does not hold an ArrayList, so null
     * means nothing usable was stored under this name.
     */
    public ArrayList readFile(String name) {
        final File file = getFile(name);
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            ArrayList data = (ArrayList)ois.readObject();
            ois.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }


}
