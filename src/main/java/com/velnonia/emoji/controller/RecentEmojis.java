/*
 * Keeps a most-recent-first list of used emoji as a process-wide singleton and persists it as JSON
 * in private SharedPreferences. init must store an application context before the first
 * getInstance, whose constructor reads the saved list. addRecent then updates the list in memory
 * and starts a background save of a snapshot.
 */
package com.velnonia.emoji.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velnonia.emoji.model.Emoji;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecentEmojis {
    /**
     * Created lazily by getInstance from appContext; init only records the context and never
     * builds the instance.
     */
    private static RecentEmojis instance;
    private static final String PREFS_NAME = "EmojiProperties";
    private static final String KEY_RECENTS = "RECENTS";

    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;
    private static Context appContext;    // Used only to allow singleton

    /**
     * Changed on the caller's thread only; each save serializes a copy taken there.
     */
    private volatile ArrayList<Emoji> recents;
    SaveRecentsTask saveTask = new SaveRecentsTask();

    private RecentEmojis(Context context) {
        editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        recents = loadRecents();
        // If loading yields null, the list starts empty instead.
        if (recents == null) {
            recents = new ArrayList<>();
        }
    }

    public static RecentEmojis getInstance() {
        if (instance == null) {
            instance = new RecentEmojis(appContext);
        }

        return instance;
    }

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Moves the emoji to the front, relying on Emoji's equals to find an earlier entry: [A, B, C]
     * with B added becomes [B, A, C], and a new D gives [D, A, B, C], with no size limit.
     */
    public void addRecent(Emoji emoji) {
        int index = recents.indexOf(emoji);
        if (index != -1) {
            recents.remove(index);
        }

        recents.add(0, emoji);
        // Cancelling the previous save lets the newest snapshot win; on the serial executor a save
        // still waiting in the queue is skipped, since a task cancelled before it starts never
        // runs doInBackground.
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        saveTask = new SaveRecentsTask();
        saveTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new ArrayList<>(recents));
    }


    public ArrayList<Emoji> getRecents() {
        return recents;
    }


    public ArrayList<Emoji> loadRecents() {
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:MM:ss").create();
        Type listType = new TypeToken<ArrayList<Emoji>>(){}.getType();

        return gson.fromJson(prefs.getString(KEY_RECENTS, ""), listType);
    }

    public void saveRecents(List<Emoji> emojis) {
        Gson gson = new Gson();
        editor.putString(KEY_RECENTS, gson.toJson(emojis));
        // commit writes synchronously, which blocks only the save task's background thread.
        editor.commit();
    }

    class SaveRecentsTask extends AsyncTask<List<Emoji>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(List<Emoji>... params) {

            // Serializes the copy taken when the save was started, not the live list.
            saveRecents(params[0]);
            return true;
        }
    }
}
