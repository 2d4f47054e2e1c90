/*
 * Validates twelve command-line arguments, reads the JDBC driver and URL from a database settings
 * file, tries to log in as the given user and writes a result code into the setup file under CHECK
 * DB RESULT/DBUser. The constructor parses the arguments and opens both ini files through
 * createSetupFile, which has to happen before connect, because connect reads the URL through
 * getInfo. If the first attempt fails on a non-SQL Server URL for a reason other than ORA-01017,
 * getUrlWithServiceName turns the last ":" into "/" and connect(String) retries; a successful
 * retry is saved back as sql.url. Output goes to the manager error file because main redirects
 * System.out and System.err.
 */
package com.eg;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Checks whether the configured database user can connect and records
 * the result in the setup file.
 */

public class EgCheckDBUser {

String domain = null;
 private EgConfigInfo configInfo = new EgConfigInfo("manager");

 public Connection  conn = null;
 public Statement stmt = null;
 public String host, sid, port, url, user, password, createUserName,ntlmV2;
 public String errorMsg = null;
 public boolean canContinue = false;
 /**
  * Static so that main can save through them; they are assigned only by createSetupFile, which
  * runs only when the constructor accepts the arguments.
  */
 public static IniFile iniFile,iniDBFile;
 public String dbDriver, dbUrl,dbsqlUrl;
  String urlWithSvcName;

 /**
 * Main method. The main method where execution starts from.
 * @param args -host <DataBase HostName> -port <port no> -sid <Database SID>
 * -username <username> -password <password> -ntlmv2 <true /false>
 */
 public static void main(String args[])
 {

    PrintStream ps = null;
    String errCode;
    int result;
    try {
      System.setProperty("jsse.enableCBCProtection", "false");

      // Opened in append mode, so every later println, including printed stack traces, lands in
      // this file until ps is closed in finally.
      ps = new PrintStream(new FileOutputStream(EgConfigInfo.egMgrErrorFile,true));
      // Make System.out point to this stream.
      System.setOut(ps);
      System.setErr(ps);

      System.out.println("==============EgCheckDBUser starts==============");
      // Expects six flag/value pairs, e.g. -host h -port 1521 -sid X -username u -password p
      // -ntlmv2 false; any other count logs a message and writes no result code.
      if(args.length != 12)
      {
          System.out.println("Please pass 12 arguments to execute ...");
          return;
      }
      else
      {
          EgCheckDBUser egdb = new EgCheckDBUser(args);
          // When the flags are rejected the ini files were never opened, so this return must come
          // before any iniFile use.
          if(!egdb.canContinue){
              System.out.println(egdb.errorMsg);
              return;
          }
          result = egdb.connect();
          if(result != 0){
              // SQL Server URLs come back as "SQLSERVER" and get no second attempt, so only the
              // driver's error is printed.
              String urlWithSvcName = egdb.getUrlWithServiceName();
              if(urlWithSvcName.equalsIgnoreCase("SQLSERVER")){
                  System.out.println(egdb.errorMsg);
              }else{
                  // A credentials error would fail the same way with the service-name URL, so no
                  // retry is made.
                  if(egdb.errorMsg.indexOf("ORA-01017") >= 0){
                      System.out.println("Oracle User " + egdb.user + " does not exist! or invalid USERNAME/PASSWORD (ORA-01017)");
                  } else{
                      // Overwrites result, so the code written below reflects the retry rather
                      // than the first attempt.
                      result = egdb.connect(urlWithSvcName);
                      if(result == 0){
                          // Stores the working slash form so later readers of the database file
                          // get the URL that connected.
                          iniDBFile.setValue("DB_PROPERTIES", "sql.url",urlWithSvcName);
                          iniDBFile.saveFile();
                      }else
                      {
                      if(egdb.errorMsg.indexOf("ORA-12514") >= 0)
                        System.out.println("Database connection failed due to invalid SID/SERVICENAME (ORA-12514)");
                     else if(egdb.errorMsg.indexOf("ORA-12505") >= 0)
                      System.out.println("Database connection failed due to invalid SID/SERVICENAME (ORA-12505)");
                    else if(egdb.errorMsg.indexOf("ORA-01017") >= 0)
                    System.out.println("User " + egdb.user + " does not exist! or invalid USERNAME/PASSWORD (ORA-01017)");

                          else
                          System.out.println("ERROR:" + egdb.errorMsg);
                      }
                    }
              }
          }
          egdb.closeConnection();
          // Maps connect's return to the saved code: 0 success, 1 general failure, 2 when the
          // user's default database cannot be opened.
          errCode = "0";
          if(result == 1) errCode = "1";
          else if(result == 2) errCode = "2";
          System.out.println("result-------:"+errCode);
          iniFile.setValue("CHECK DB RESULT", "DBUser",errCode);
          iniFile.saveFile();
      }

    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
    finally {
       if(ps != null) {
          System.out.println("==============EgCheckDBUser ends==============");
          ps.close();
       }
    }
 }

 /**
  * Points the shared static handles at the setup and database files named by configInfo; getInfo
  * and main depend on these being set.
  */
 public void createSetupFile(){
     iniFile = new IniFile(this.configInfo.getSetupFile(),true);
     iniDBFile = new IniFile(this.configInfo.getDbFile(),true);
 }

 /**
 * Non-Default constructor
 * @param data -host <DataBase HostName> -port <port no> -sid <Database SID>
 * -username <username> -password <password> -ntlmv2 <true / false>
 */
 public EgCheckDBUser(String data[])
 {

  // Only the flags at even positions are checked; the values at odd positions are taken as given.
  // On a mismatch the fields stay null and no ini file is opened, so callers must test canContinue
  // first.
  if (!(data[0].equals("-host") && data[2].equals("-port") && data[4].equals("-sid")
      && data[6].equals("-username") && data[8].equals("-password") && data[10].equals("-ntlmv2")))
  {
   errorMsg = "Usage java UserCreate -host <DBHostName> -port <portNo> -sid <SID> -username <username>  -password <password> -ntlmv2 <true / false>" ;
   canContinue = false;
   return;
  }
  canContinue = true;
  host = data[1];
  port = data[3];
  sid =  data[5];
  user = data[7];
  //see whether the user contains domain prefix
  int index = user.indexOf("\\");
  if(index < 0)
  index = user.indexOf("/");
  if(index > 0){
    domain = user.substring(0,index);
    user = user.substring(index+1);
  }
  password = data[9];
  ntlmV2 = data[11];
  createSetupFile();

 }



/**
 * This method would close the connection.
 */

   void closeConnection()
   {
    // A failure here only sets errorMsg; main has already printed any error by then, so this
    // message is not reported.
    try
    {
      if(stmt != null)
	   stmt.close();
      if(conn != null)
        conn.close();
    } catch (Exception e)
    {
     errorMsg = "Error When the connection is closed ...!";
    }
   }
   public void getsqlInfo(){
       int endIndex = dbUrl.indexOf(";charset");
       int begIndex = dbUrl.lastIndexOf("/");
       if(endIndex > begIndex){
           dbsqlUrl = dbUrl.substring(0,begIndex);
           dbsqlUrl = dbsqlUrl + dbUrl.substring(endIndex);
       }else
           dbsqlUrl = dbUrl;
       System.out.println(dbsqlUrl);
   }
   /**
    * If reading fails, dbDriver and dbUrl keep their earlier values (null on the first call), and
    * connect then fails inside its own catch.
    */
   public void getInfo(){
       try{
           dbDriver = iniDBFile.getValue("DB_PROPERTIES", "sql.driver");
           dbUrl = iniDBFile.getValue("DB_PROPERTIES", "sql.url");
       }catch(Exception  e){
           System.out.println("Exception " + e);
       }
   }
/**
 * This method would connect to database.
 * @return 0 on success, 2 if the user's default database cannot be opened, 1 otherwise
 */

   public int connect()
   {
     try{
       getInfo();
       getsqlInfo();
       Class.forName(dbDriver).newInstance();
       // The literal values NULL, null, none and NONE stand for an empty password; the field
       // itself is rewritten, so the retry in connect(String) also sends "".
       if(password.equals("NULL")||password.equals("null")||password.equals("none")||password.equals("NONE"))
           password = "";
        // A domain other than "none" is passed as a driver property together with user and
        // password; useNTLMv2 is added only when the argument is exactly "true".
        if(domain != null && !domain.equalsIgnoreCase("none"))
        {
          Properties props = new Properties();
          props.put("user",user);
          props.put("password",password);
          props.put("domain",domain);
          if(ntlmV2 != null && ntlmV2.equals("true"))
          props.put("useNTLMv2",ntlmV2);
          conn = DriverManager.getConnection(dbUrl,props);
        }else
            conn = DriverManager.getConnection(dbUrl,user,password);
       return 0;
     }
     catch(Exception e)
     {
       errorMsg = e.getMessage();
       // A substring of the driver message picks out the cannot-open-default-database case as code
       // 2; every other failure is 1.
       if(errorMsg.indexOf("Cannot open user defaul") >= 0)
       return 2;
       else
       return 1;
     }
  }
    public String getUrlWithServiceName()
   {
     if(dbUrl.indexOf("sqlserver") == -1){
     int indx = dbUrl.lastIndexOf(":");
     String svcName = dbUrl.substring(indx+1);
     urlWithSvcName = dbUrl.substring(0,indx) + "/" + svcName;
     }else
     urlWithSvcName = "SQLSERVER";
     return urlWithSvcName;
   }
 /**
  * Relies on dbDriver, user and password already prepared by connect(), so it must run after it;
  * the domain properties are not used here, and the password is masked in the log line.
  */
 public int connect(String url)
 {
     try{
        System.out.println(url +" "+user + " "+ "*****");
       Class.forName(dbDriver);

       conn = DriverManager.getConnection(url,user,password);
       return 0;
     }
     catch(Exception e)
     {
       errorMsg = e.getMessage();
       if(errorMsg.indexOf("Cannot open user defaul") >= 0)
       return 2;
       else
       return 1;
     }
  }

}
