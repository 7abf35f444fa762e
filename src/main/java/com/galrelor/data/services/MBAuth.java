/*
 * Keeps the signed-in session as process-wide static state: one token and one user, held in memory
 * and mirrored as JSON in the default SharedPreferences under TOKEN_KEY and USER_KEY. Readers fill
 * the in-memory copy lazily from preferences, while the login methods and setters replace it and
 * write it back. init must be called first, because every preference read and write gets its
 * preferences through the stored Application. logout clears memory, preferences and user caches,
 * then notifies the single registered listener.
 */
package com.galrelor.data.services;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.weldaza.fma.util.AnalyticsManager;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.http.services.MBCacheService;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.Date;

public class MBAuth {
    /**
     * Context for every preference lookup; it is null until init runs, and getStoredUser is the
     * only reader that checks for that.
     */
    private static Application appSingleton;
    /**
     * In-memory copies of the session; null means not loaded yet or logged out, so the getters
     * fall back to preferences.
     */
    private static User user;
    private static Token token;
    /**
     * Only one logout listener is kept; a later setLogoutListener call replaces the earlier one.
     */
    private static TaskCallback<?> logoutCallback;
    public static final String TOKEN_KEY = "token_key";
    public static final String USER_KEY = "user_key";

    public static void init(Application app) {
        appSingleton = app;
    }

    public static synchronized void saveAccessToken(Token accessToken) {
    }

    public static synchronized Token getUserToken() {
        // Loads from preferences only on first use after start or logout; if nothing is stored,
        // the field stays null and the next call tries again.
        if (token == null) {
            token = getStoredToken();
        }
        return token;
    }

    public static void setUser(User userUpdate) {
        // Captured before the field is replaced, so an update without an image URL can keep the
        // one already known.
        String previousImageUrl = user != null ? user.profileImageUrl : null;

        user = userUpdate;
        // For example, if the held user has profileImageUrl "a.png" and the update has null, the
        // update is given "a.png"; an update with its own URL keeps it.
        if (user != null && user.profileImageUrl == null) {
            user.profileImageUrl = previousImageUrl;
        }
        if (user != null) {
            // setUserID is skipped when the update is null.
            AnalyticsManager.getInstance().setUserID(user.getId());
        }
        // userUpdate is the same object as user, so the stored JSON includes any carried-over
        // image URL.
        storeUser(userUpdate);
    }

    public static synchronized User getUser() {
        if (user != null) {
            return user;
        } else if (getStoredUser() != null) {
            user = getStoredUser();
            return user;
        }
        return user;
    }

    /**
     * Boolean indicating whether or not the current user is logged in and their token is
     * retrieved and tagged as their user token. Falls back to the stored token when none is
     * held in memory.
     */
    public static boolean isLoggedIn() {
        if (token == null) {
            token = getStoredToken();
        }
        // A token set with setAccessToken has state Access, so it makes this return false even
        // though a token is held.
        return token != null && token.getState() == Token.TokenState.User;
    }


    public static void login(String username, String password, final Response.Listener<Token> callback, final Response.ErrorListener failCallback) {
        MbDataService.getServiceInstance().loadTokenService().getUserToken(username, password, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                // The service result becomes the session token, marked as a user token and stamped
                // with the current time before it is persisted, so isLoggedIn turns true.
                token = response;
                token.setState(Token.TokenState.User);
                token.setDateTime(new Date());
                storeToken(token);

                // The callback gets the same object that was just stored; a null callback is
                // allowed.
                if (callback != null)
                    callback.onResponse(response);
            }
        }, failCallback);
    }

    /**
     * Login with a subscriber token
     */
    public static void subscriberLogin(String username, String password, String subscriberID, final Response.Listener<Token> callback, final Response.ErrorListener failCallback) {
        MbDataService.getServiceInstance().loadTokenService().getUserSubscriberToken(username, password, subscriberID, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {

                // The returned token is only passed to the callback; the held and stored token are
                // left as they were.
                if (callback != null)
                    callback.onResponse(response);
            }
        }, failCallback);
    }

    public static void loginWithFacebook(String facebookToken, final Response.Listener<Token> callback, final Response.ErrorListener failCallback) {
        MbDataService.getServiceInstance().loadTokenService().getFacebookToken(facebookToken, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                // Same handling as login: the Facebook-issued token is marked as a user token,
                // timestamped and stored before the caller hears of it.
                MBAuth.token = response;
                MBAuth.token.setState(Token.TokenState.User);
                MBAuth.token.setDateTime(new Date());
                storeToken(MBAuth.token);
                if (callback != null)
                    callback.onResponse(response);
            }
        }, failCallback);
    }

    public static void logout() {
        // Both the fields and their stored copies must go; clearing only the fields would let the
        // lazy getters reload the old session from preferences.
        token = null;
        user = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appSingleton);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.remove(TOKEN_KEY);
        prefEditor.remove(USER_KEY);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // unlike the commit used by the store methods, which writes synchronously.
        prefEditor.apply();
        MBCacheService.getInstance().clearUserCaches();

        if (logoutCallback != null) {
            // Called last, after all session state is gone, so the listener runs against a
            // logged-out state.
            logoutCallback.onTaskComplete();
        }
    }

    private static void storeToken(Token newToken) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appSingleton);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole token is serialized as JSON; getStoredToken reverses this with
        // SafeGson.fromJson.
        String jsonString = SafeGson.toJson(newToken);
        editor.putString(TOKEN_KEY, jsonString);
        editor.commit();
    }

    private static Token getStoredToken() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appSingleton);
        // A missing key yields null, which is passed on to SafeGson.fromJson.
        String jsonString = settings.getString(TOKEN_KEY, null);
        return SafeGson.fromJson(jsonString, Token.class);
    }

    private static void storeUser(User user) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appSingleton);

        SharedPreferences.Editor editor = settings.edit();

        String jsonString = SafeGson.toJson(user);
        editor.putString(USER_KEY, jsonString);
        editor.commit();
    }

    private static User getStoredUser() {
        User user = null;
        try {
            // Without init this returns null instead of touching preferences; a
            // NullPointerException during the lookup also gives null.
            if (appSingleton != null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appSingleton);
                String jsonString = settings.getString(USER_KEY, null);
                user = SafeGson.fromJson(jsonString, User.class);
            }
        } catch (NullPointerException np) {
            user = null;
        }
        return user;
    }

    public static void setToken(Token newToken, Token.TokenState state) {
        token = newToken;
        // A null token is still passed to storeToken, so the stored entry is overwritten as well.
        if (token != null) {
            token.setState(state);
            token.setDateTime(new Date());
        }
        storeToken(newToken);
    }

    public static void setToken(Token newToken) {
        // Shorthand for a user token, which isLoggedIn accepts; setAccessToken below marks the
        // token Access instead.
        setToken(newToken, Token.TokenState.User);
    }

    public static void setAccessToken(Token newToken) {
        setToken(newToken, Token.TokenState.Access);
    }

    public static void setLogoutListener(TaskCallback<?> taskCallback) {
        logoutCallback = taskCallback;
    }
}
