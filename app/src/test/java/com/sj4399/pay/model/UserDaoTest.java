/*
 * Checks UserDao over PrefsStore. A saved user survives into a new UserDao, and is still read from
 * the user file when its preferences entry is removed. It counts as logged in only before its
 * expiry in epoch seconds, and is lost when a user with no uid or token is saved.
 */
package com.sj4399.pay.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sj4399.pay.internal.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session store that init, getUser and the token check read. */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis() / 1000;

    @Test
    public void aSavedUserIsReadBackFromThePreferencesOrElseFromTheUserFile() {
        new UserDao(context).saveUser(new User("7", "gina", "Gina", now + 3600, "token-7"));
        // A fresh UserDao proves the user was written out, not just held by the instance that
        // saved it.
        assertEquals("gina", new UserDao(context).getUser().getUserName());

        PrefsStore.remove(context, "user_info");
        User fromFile = new UserDao(context).getUser();
        assertEquals("7", fromFile.getUid());
        assertEquals("token-7", fromFile.getAccessToken());
        assertEquals(now + 3600, fromFile.getExpiredAt());
    }

    @Test
    public void aUserIsLoggedInUntilItsExpiryInEpochSeconds() {
        UserDao dao = new UserDao(context);
        dao.saveUser(new User("7", "gina", "Gina", now + 60, "token-7"));
        assertTrue(dao.isLoggedIn());
        // now - 1 is one second past expiry, so the same user then reads as logged out.
        dao.saveUser(new User("7", "gina", "Gina", now - 1, "token-7"));
        assertFalse(dao.isLoggedIn());
    }

    @Test
    public void aUserWithoutATokenOrAUidIsNotKept() {
        UserDao dao = new UserDao(context);
        dao.saveUser(new User("7", "gina", "Gina", now + 60, "token-7"));
        // Saving an invalid user also drops the valid one saved before it, so getUser gives null
        // rather than the earlier user.
        dao.saveUser(new User(null, "gina", "Gina", now + 60, "token-8"));
        assertNull(dao.getUser());
        dao.saveUser(new User("7", "gina", "Gina", now + 60, null));
        assertNull(dao.getUser());
    }
}
