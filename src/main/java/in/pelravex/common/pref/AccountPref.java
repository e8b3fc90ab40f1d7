/*
 * Keeps the signed-in user in the private preferences file pelravex_account; every instance on one
 * context reads and writes the same file, and each getter returns null before saveUser or after
 * clear.
 */
package in.pelravex.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user: username, user hash and token.
 */
public final class AccountPref {
    private static final String USERNAME = "username";
    private static final String USER_HASH = "user_hash";
    private static final String TOKEN = "token";
    private final SharedPreferences preferences;

    public AccountPref(Context context) {
        preferences = context.getSharedPreferences("pelravex_account", Context.MODE_PRIVATE);
    }

    public void saveUser(String username, String userHash, String token) {
        // One apply writes all three keys together; apply updates memory at once and writes to
        // disk later.
        preferences.edit().putString(USERNAME, username).putString(USER_HASH, userHash).putString(TOKEN, token).apply();
    }

    public String getUsername() {
        return preferences.getString(USERNAME, null);
    }

    public String getUserHash() {
        return preferences.getString(USER_HASH, null);
    }

    public String getToken() {
        return preferences.getString(TOKEN, null);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
