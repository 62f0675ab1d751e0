// Stand-in for Firebase Messaging (Firebase's servers can't be reached here): it keeps the set of
// subscribed topics in the app's "com.google.firebase.messaging" preferences, under "topics".
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Completes at once after only saving the topic locally; real Firebase Messaging registers
     * topics through Firebase's servers, and its task completes later.
     */
    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = topics();
        topics.add(topic);
        save(topics);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = topics();
        topics.remove(topic);
        save(topics);
        return Tasks.forResult(null);
    }

    private SharedPreferences preferences() {
        return FirebaseInitProvider.applicationContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    private Set<String> topics() {
        return new HashSet<>(preferences().getStringSet("topics", new HashSet<String>()));
    }

    private void save(Set<String> topics) {
        preferences().edit().putStringSet("topics", topics).apply();
    }
}
