/*
 * Wraps the private "session" preferences file: createSession writes the user's fields and
 * getUserInfo builds a new User from them on each call.
 */
package com.ralralix;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralralix.Models.User;

/**
 * Keeps the signed-in user in SharedPreferences.
 */
public class SharedPrefUtil {

    private SharedPreferences preferences;

    public SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public User getUserInfo() {
        // With no session saved, this gives id 0 and a null name and plan.
        return new User(preferences.getInt("id", 0), preferences.getString("name", null),
                preferences.getString("plan", null));
    }

    public void createSession(User user) {
        // apply writes in the background, and putting a null plan removes the stored key, so
        // saving a non-premium user clears any earlier plan.
        preferences.edit()
                .putInt("id", user.getId())
                .putString("name", user.getName())
                .putString("plan", user.getPlan())
                .apply();
    }
}
