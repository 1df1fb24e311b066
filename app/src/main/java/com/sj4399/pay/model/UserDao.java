/*
 * Persists the current user and up to five recent usernames, each kept in two places: a preference
 * store through PrefsStore and a file under SdkUtils.getStoragePath. Reads try preferences first
 * and fall back to the file only when that returns null. SessionManager drives it through init,
 * save, get, clear and logout. verifyToken hands the dao to TokenChecker, which reads its context,
 * getUser and listener.
 */
package com.sj4399.pay.model;

import android.content.Context;

import com.sj4399.pay.internal.PrefsStore;
import com.sj4399.pay.internal.SdkUtils;
import com.sj4399.pay.internal.UserSerializer;
import com.sj4399.pay.wigdet.StatusListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public  class UserDao {

    private static final String TAG = UserDao.class.getSimpleName();
    /**
     * Filled lazily from storage on the first addToHistory call; the oldest name sits at index 0.
     */
    private List history=new ArrayList<String>(5);
    Context context;

    StatusListener listener;

    protected UserDao(Context context) {
        this.context = context;
    }

    protected void saveUser(User user) {
        // A missing token or uid wipes the stored user instead of saving a partial record.
        if (user.getAccessToken() == null || user.getUid() == null) {
            clearUser();
            return;
        }
        addToHistory(user.getUserName());
        saveUserPrefs(user);
        writeUserFile(user);
    }

    protected void addToHistory(String username) {
        // Storage is consulted only while the in-memory list is empty, and getHistory runs twice
        // here, so storage is read twice.
        if(history.isEmpty()){
            if(getHistory()!=null){
                history.addAll(getHistory());
            }
        }
        // A duplicate is ignored without moving it or rewriting storage. Example: [a,b,c,d,e] plus
        // f drops a and gives [b,c,d,e,f]; adding c leaves the list unchanged.
        if(history.contains(username))return ;
        if(history.size() < 5){
            history.add(username);
        }else{
            history.remove(0);
            history.add(username);
        }

        // Both copies receive the same joined text, which getHistory later splits on '|'.
        PrefsStore.saveString(context,"history_user", SdkUtils.joinUsernames(history));
        writeHistoryFile(SdkUtils.joinUsernames(history));
    }

    private void writeHistoryFile(String userHistory){
        FileOutputStream out = null;
        BufferedWriter writer = null;
        try {
            File file = new File(SdkUtils.getStoragePath(context), "hdata.txt");
            if (!file.exists()){
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(userHistory);
            writer.flush();
            writer.close();
            out.close();
        } catch(IOException e) {
            System.out.println("save history to sdcard error"+e.getMessage());
        } finally {
            try {
                if (writer != null) writer.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    protected List getHistory(){
        // The file is read only when preferences return null.
        String historyUsers=PrefsStore.getString(context,"history_user");
        if(historyUsers==null){
            historyUsers=readHistoryFile();
        }
    if(historyUsers!=null){
        // Arrays.asList gives a fixed-size list, so callers cannot add to it; addToHistory copies
        // it into its own list. For example, "a|b" becomes [a,b].
        return Arrays.asList(historyUsers.split("\\|"));
    }
return null;
}

    private String readHistoryFile(){
        FileInputStream fis = null;
        BufferedReader reader = null;
        String result=null;
        try {
            File file = new File(SdkUtils.getStoragePath(context), "hdata.txt");
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            // Only the first line is read, matching the single string that writeHistoryFile
            // writes.
            result = reader.readLine();
            reader.close();
            fis.close();
        } catch (IOException e) {

        }
        // Any IOException, such as a missing file, leaves the result null.
        return result;
    }

    private void saveUserPrefs(User user) {
        PrefsStore.saveObject(context, "user_info", user);
    }

    private User loadUserPrefs() {
        return (User) PrefsStore.readObject(context, "user_info");

    }

    protected User getUser() {
        User user=null;
        user=loadUserPrefs();
        if (user == null) {
            user = readUserFile();
        }
        return user;
    }


    private void writeUserFile(User user) {
        FileOutputStream out = null;
        ObjectOutputStream os=null;
        try {
            File file = new File(SdkUtils.getStoragePath(context), "udata");
            out = new FileOutputStream(file);
            os = new ObjectOutputStream(out);
            // The file holds a String produced by UserSerializer inside an object stream;
            // readUserFile reverses this by casting readObject to String and then deserializing
            // it.
            os.writeObject(UserSerializer.serialize(user));
            out.flush();
            os.flush();
            out.close();
            os.close();
        } catch(IOException e) {
        } finally {
            try {
                if (os != null) os.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    private User readUserFile() {
        FileInputStream fis = null;
        User user = null;
        File file = new File(SdkUtils.getStoragePath(context), "udata");
        try {
            fis = new FileInputStream(file);
            ObjectInputStream is=new ObjectInputStream(fis);
            user = (User) UserSerializer.deserialize((String)is.readObject());
            is.close();
            fis.close();
        } catch (Exception e) {
            // An unreadable class deletes the file so later reads stop failing on it; other errors
            // keep the file and return null.
            if (e instanceof ClassNotFoundException) {
                if (file.exists()) {file.delete();}
            } else {
                System.out.println("userDao read from sdcard="+e.toString());
            }
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
        }
        return user;
    }

    /**
     * Removes both user copies but leaves the username history untouched.
     */
    protected void clearUser() {
        PrefsStore.remove(context,"user_info");
        File file = new File(SdkUtils.getStoragePath(context), "udata");
        if (file.exists()) {
            file.delete();
        }
    }

    protected boolean isLoggedIn() {
       // getUser runs twice here, and each call reads storage again.
       if(getUser()==null)return false;

        User user = getUser();
        long currentTime = System.currentTimeMillis();
        // Converts seconds to milliseconds; a current time equal to the expiry counts as expired.
        long expiredAt = user.getExpiredAt() * 1000L;

        if (user.getAccessToken() == null
                || currentTime >= expiredAt) {
            return false;
        }
        return true;
    }


    public void verifyToken(StatusListener listener){
        // Stored on the dao for TokenChecker to read when it finishes; a later call replaces it
        // for any task still running.
        this.listener =listener;
        TokenChecker tc = new TokenChecker(this);
        // AsyncTask requires execute to be called on the main thread; the check itself runs on a
        // worker thread.
        tc.execute();
    }


}
