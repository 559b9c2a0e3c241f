/*
 * Keeps the list as a JSON array of strings, each string being one object's JSON from
 * JieObjectTools. Every public method reads the whole file, changes the list in memory and writes
 * it all back; nothing is cached between calls. Instances given the same name share one file.
 */
package com.evsafen.ui.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A list of objects kept as JSON in one file of the app's files, newest first. Every call reads
 * or writes the file, and objects are compared by their JSON.
 */
public class JieLocalData {

    /**
     * This Gson handles only the outer array of strings, while JieObjectTools turns each object
     * into its string.
     */
    private static final Gson gson = new Gson();
    private final String name;

    public JieLocalData(String name) {
        this.name = name;
    }

    private File getFile() {
        // Resolved on every call from the app's files directory, so JieResource must be
        // initialised first.
        return new File(JieResource.getContext().getFilesDir(), name);
    }

    private ArrayList<String> read() {
        File file = getFile();
        if (!file.exists()) {
            // A missing file reads as an empty list; the first write creates the file.
            return new ArrayList<>();
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            ArrayList<String> list = gson.fromJson(text, new TypeToken<ArrayList<String>>() {}.getType());
            // Gson returns null for empty text, which is read here as an empty list.
            return list == null ? new ArrayList<>() : list;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private void write(ArrayList<String> list) {
        try {
            // Replaces the whole file content with the new list.
            Files.write(getFile().toPath(), gson.toJson(list).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + name, e);
        }
    }

    /** New copies of the stored objects, in stored order. */
    public <T> ArrayList<T> getDataList(Class<T> cls) {
        ArrayList<T> result = new ArrayList<>();
        for (String json : read()) {
            // An entry stored as "null" comes back as a null element.
            result.add(cls.cast(JieObjectTools.JSONToObject(json, cls)));
        }
        return result;
    }

    public boolean contains(Object object) {
        // Matches on exact JSON text, so two objects with equal field values count as the same
        // entry.
        return read().contains(JieObjectTools.objectToJSON(object));
    }

    /** Puts the object at the front. */
    public void insert(Object object) {
        ArrayList<String> list = read();
        // Duplicates are allowed; nothing checks contains first.
        list.add(0, JieObjectTools.objectToJSON(object));
        write(list);
    }

    public void remove(Object object) {
        ArrayList<String> list = read();
        // Removes only the first matching entry; when none matches, the unchanged list is written
        // back.
        list.remove(JieObjectTools.objectToJSON(object));
        write(list);
    }

    public void swap(int a, int b) {
        ArrayList<String> list = read();
        // Indices follow stored order, newest first. An index outside the list throws before
        // anything is written, which leaves the file unchanged.
        Collections.swap(list, a, b);
        write(list);
    }

    public void clear() {
        // Leaves the file holding an empty JSON array.
        write(new ArrayList<>());
    }
}
