/*
 * Process-wide single access point for the logged-in user, fronting one UserDao and caching the
 * current User in memory. init must run before any other method, since it creates the dao that
 * every other method calls. Reads fall through to storage only when the cache is empty, and logout
 * clears both storage and cache, then notifies the registered destroy listener.
 */
package com.sj4399.pay.model;

import android.content.Context;

import com.sj4399.pay.wigdet.OnYjLoginDestroyListener;
import com.sj4399.pay.wigdet.StatusListener;

import java.util.List;

public class SessionManager {
    private UserDao dao;
    private User user;
    private static SessionManager instance;
    private OnYjLoginDestroyListener listener;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) instance = new SessionManager();
        return instance;
    }

    public void init(Context context) {
        if (dao == null) {
            dao = new UserDao(context);
        }
        // The dao reports not logged in when there is no stored user, no token, or the expiry has
        // passed; any stale record is then wiped at startup.
        if (!dao.isLoggedIn()) {
            dao.clearUser();
        }
    }

    public void setUser(User user) {
        this.user = user;
        // saveUser wipes storage instead of saving when the token or uid is null, yet the cached
        // field still keeps the given user.
        dao.saveUser(user);
    }

    /**
     * load from file when user=null
     *
     * @return User
     */
    public User getUser() {
        if (user == null) {
            // Only a null cache triggers a storage read; if storage is also empty the result stays
            // null and the next call reads again.
            user = dao.getUser();
        }
        return user;
    }

    public List getHistory(){
        return dao.getHistory();
    }

    public void setDestroyListener(OnYjLoginDestroyListener listener){
        this.listener = listener;
    }

    public void verifyToken(StatusListener listener){
     dao.verifyToken(listener);
    }

    public void logout() {
        dao.clearUser();
        // Dropping the cache makes the next getUser reload from storage, which clearUser has just
        // emptied.
        user = null;
        if (listener != null) {
            listener.onLoginDestory();
        }
    }


}
