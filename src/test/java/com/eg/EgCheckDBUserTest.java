/*
 * Runs EgCheckDBUser.main against a file-based H2 database under target/h2. It then checks what
 * was written to setup.ini, and in one case to db.ini, under the install home's manager/config.
 */
package com.eg;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class EgCheckDBUserTest {
    static File config = new File(EgConfigInfo.egHome, "manager/config");
    static String db = new File("target/h2").getAbsolutePath();

    @BeforeClass
    public static void createDatabase() throws Exception {
        new File(EgConfigInfo.egMgrErrorFile).getParentFile().mkdirs();
        config.mkdirs();
        // The first H2 connection creates the database with eguser/secret as its user, so the
        // tests log in with that password.
        DriverManager.getConnection("jdbc:h2:" + db + "/db", "eguser", "secret").close();
    }

    static IniFile check(String url, String password) throws Exception {
        // Both files are rewritten on every call, so no test sees them as an earlier test left
        // them.
        Files.writeString(new File(config, "db.ini").toPath(), "[DB_PROPERTIES]\nsql.driver=org.h2.Driver\nsql.url=" + url + "\n");
        Files.writeString(new File(config, "setup.ini").toPath(), "[INSTALL]\nport=7077\n");
        EgCheckDBUser.main(new String[] {"-host", "localhost", "-port", "9092", "-sid", "db",
            "-username", "eguser", "-password", password, "-ntlmv2", "false"});
        return new IniFile(new File(config, "setup.ini").getPath(), false);
    }

    @Test
    public void rightPasswordWritesZeroAndKeepsOtherSections() throws Exception {
        IniFile setup = check("jdbc:h2:" + db + "/db", "secret");
        assertEquals("0", setup.getValue("CHECK DB RESULT", "DBUser"));
        // The INSTALL section written by check must survive the result being added.
        assertEquals("7077", setup.getValue("INSTALL", "port"));
    }

    @Test
    public void wrongPasswordWritesOne() throws Exception {
        assertEquals("1", check("jdbc:h2:" + db + "/db", "wrong").getValue("CHECK DB RESULT", "DBUser"));
    }

    @Test
    public void retryWithServiceNameSavesItsUrl() throws Exception {
        // This URL uses ':db' rather than '/db'. The check is expected to succeed and leave the
        // '/db' form, with its IFEXISTS suffix, in db.ini.
        assertEquals("0", check("jdbc:h2:" + db + ":db;IFEXISTS=TRUE", "secret").getValue("CHECK DB RESULT", "DBUser"));
        IniFile dbFile = new IniFile(new File(config, "db.ini").getPath(), false);
        assertEquals("jdbc:h2:" + db + "/db;IFEXISTS=TRUE", dbFile.getValue("DB_PROPERTIES", "sql.url"));
        assertEquals("org.h2.Driver", dbFile.getValue("DB_PROPERTIES", "sql.driver"));
    }
}
