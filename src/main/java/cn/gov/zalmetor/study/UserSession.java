/*
 * Keeps the logged-in user's details in one SessionData object that mirrors a fixed set of
 * Preferences keys. The constructor reads every key once. Each setter updates one field and then
 * rewrites all keys through saveToPrefs, so memory and storage agree after any setter returns.
 * Login state rests on the session id alone: a non-empty id means logged in, and logout clears
 * only that id.
 */
package cn.gov.zalmetor.study;

import com.galvalix.app.Preferences;
import com.tools.util.Strings;

import java.io.Serializable;

/**
 * 用户Session
 */
public final class UserSession {

    /**
     * Plain holder with public, unchecked fields. It stays private to this session and is reached
     * only through the getters and setters below.
     */
    public static final class SessionData implements Serializable {
        public boolean rememberPwd;
        public String sessionId;
        public int userId;
        public String username;
        public String password;
        public String mobile;
        public String name;
        public String study;
        public String school;
        public int rank;
        public int test;
    }

    private SessionData session = new SessionData();

    /**
     * Reads all eleven keys at construction only. Values written to Preferences by other code
     * afterwards are not seen by this instance.
     */
    public UserSession() {
        session.rememberPwd = Preferences.getInstance().getBoolean("LoginPwdRemember");
        session.sessionId  = Preferences.getInstance().getString("SessionID");
        session.userId  = Preferences.getInstance().getInt("ID");
        session.mobile  = Preferences.getInstance().getString("Mobile");
        session.username  = Preferences.getInstance().getString("Username");
        session.password  = Preferences.getInstance().getString("Password");
        session.name  = Preferences.getInstance().getString("Name");
        session.study  = Preferences.getInstance().getString("Study");
        session.school  = Preferences.getInstance().getString("School");
        session.rank  = Preferences.getInstance().getInt("Rank");
        session.test  = Preferences.getInstance().getInt("Test");
    }

    /**
     * Writes every field, not just the changed one. The password is stored only while rememberPwd
     * is true; otherwise an empty string overwrites any saved password, though the in-memory value
     * is kept. rememberPwd has no setter here, so it only ever holds what the constructor loaded.
     */
    private void saveToPrefs() {
        Preferences.getInstance().putBoolean("LoginPwdRemember", session.rememberPwd);
        Preferences.getInstance().putString("SessionID", session.sessionId);
        Preferences.getInstance().putInt("ID", session.userId);
        Preferences.getInstance().putString("Username", session.username);
        Preferences.getInstance().putString("Mobile", session.mobile);
        Preferences.getInstance().putString("Password", session.rememberPwd ? session.password : "");
        Preferences.getInstance().putString("Name", session.name);
        Preferences.getInstance().putString("Study", session.study);
        Preferences.getInstance().putString("School", session.school);
        Preferences.getInstance().putInt("Rank", session.rank);
        Preferences.getInstance().putInt("Test", session.test);
    }

    /**
     * Returns false after logout, because logout stores "" as the session id.
     */
    public final boolean isLoggedIn() {
        return !Strings.isEmpty(session.sessionId);
    }

    public final void setSessionId(String sessionId) {
        this.persistSessionId(sessionId);
    }

    /**
     * Clears only the session id. The user id, names, mobile and any stored password remain in
     * memory and in Preferences.
     */
    public final void logout() {
        this.persistSessionId("");
    }

    public final String getSessionId() {
        return session.sessionId;
    }

    /**
     * Shared by setSessionId and logout, so both paths persist the new id together with every
     * other field.
     */
    private void persistSessionId(String sessionId) {
        session.sessionId = sessionId;
        this.saveToPrefs();
    }

    public final int getUserId() {
        return session.userId;
    }

    public final void setUserId(int userId) {
        session.userId = userId;
        this.saveToPrefs();
    }

    public final String getUsername() {
        return session.username;
    }

    public final void setUsername(String username) {
        session.username = username;
        this.saveToPrefs();
    }

    public final String getMobile() {
        return session.mobile;
    }

    public final void setMobile(String mobile) {
        session.mobile = mobile;
        this.saveToPrefs();
    }

    /**
     * There is no getter for the password. It reaches storage only through saveToPrefs, and only
     * while rememberPwd is true.
     */
    public final void setPassword(String password) {
        session.password = password;
        this.saveToPrefs();
    }

    public final String getName() {
        return session.name;
    }

    public final void setName(String name) {
        session.name = name;
        this.saveToPrefs();
    }

    public final String getStudy() {
        return session.study;
    }

    public final void setStudy(String study) {
        session.study = study;
        this.saveToPrefs();
    }

    public final String getSchool() {
        return session.school;
    }

    public final void setSchool(String school) {
        session.school = school;
        this.saveToPrefs();
    }

    public final int getRank() {
        return session.rank;
    }

    public final void setRank(int rank) {
        session.rank = rank;
        this.saveToPrefs();
    }

    public final int getTest() {
        return session.test;
    }

    public final void setTest(int test) {
        session.test = test;
        this.saveToPrefs();
    }

}
