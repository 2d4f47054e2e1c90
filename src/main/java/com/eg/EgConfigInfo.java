package com.eg;

import java.io.File;

/**
 * Paths of the install. All of them sit under the install home: the system
 * property eg.home, else the current directory.
 */
public class EgConfigInfo {
    static String egHome = System.getProperty("eg.home", ".");
    public static String egMgrErrorFile = egHome + File.separator + "manager" + File.separator + "logs" + File.separator + "error_log";
    private String configDir;

    public EgConfigInfo(String component) {
        configDir = egHome + File.separator + component + File.separator + "config" + File.separator;
    }

    public String getSetupFile() {
        return configDir + "setup.ini";
    }

    public String getDbFile() {
        return configDir + "db.ini";
    }
}
