/*
 * Process-wide singleton of plain mutable fields behind unsynchronised getters and setters:
 * whatever one caller sets, every later reader in the process sees. Unset fields stay null or
 * false, and nothing here resets them, so tests needing a clean state clear fields themselves, as
 * AppTest does for the resume name.
 */
package com.cyvaro.GlobalData;

import java.io.File;

/**
 * The app's one shared state: the session that the JS side syncs, the resume received from
 * another app, and the settings that MainApplication sets at start.
 */
public class GlobalData {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final GlobalData instance = new GlobalData();

    /**
     * Null until the JS side syncs a session token.
     */
    private String token;
    private boolean login;
    private String resumeName;
    private File resumeFile;
    private String portalID;
    private String companyName;

    public static GlobalData getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getResumeName() {
        return resumeName;
    }

    public void setResumeName(String resumeName) {
        this.resumeName = resumeName;
    }

    public File getResumeFile() {
        return resumeFile;
    }

    public void setResumeFile(File resumeFile) {
        this.resumeFile = resumeFile;
    }

    public String getPortalID() {
        return portalID;
    }

    public void setPortalID(String portalID) {
        this.portalID = portalID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
