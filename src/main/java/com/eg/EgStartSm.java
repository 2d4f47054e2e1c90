/*
 * Restarts a Windows service with net stop/net start, then polls the first given URL until a
 * response line reads "true"; on success it restarts a second service, otherwise it prints
 * guidance, logs an error and exits with -1. All the work runs in the constructor, and main only
 * builds the object. Each HTTP request runs in a ConnectionThread whose done, code and data fields
 * checkForTimeout watches, stopping the thread once timeout passes. For https URLs the JVM-wide
 * SSL socket factory and hostname verifier are replaced before polling. logToErrorFile appends
 * timestamped lines to the manager error file, rotating it at 5,000,000 bytes.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class EgStartSm {
    /**
     * Serves both as the per-request wait limit in checkForTimeout and as the minimum spacing
     * between poll attempts.
     */
    private long timeout = 15 * 1000; //default timeout of 15 seconds
    /**
     * Becomes true only when some response line equals "true", ignoring case.
     */
    boolean started = false;


    static private EgConfigInfo configInfo = new EgConfigInfo("manager");


    public EgStartSm(String ips[]){
          int https = 0;
        try{
            String command = "cmd.exe /c net start egsmTomcat ";
            // Execute program
            BufferedReader response = executeProgram("cmd.exe /c net stop egsmTomcat ");
            String returnedData;
            if(response != null)
            {
                while ((returnedData = response.readLine()) != null) ;
                response.close();
            }
            response = executeProgram(command);
            // A null reader means the start command could not be run; the else branch throws into
            // the shared failure handler.
            if(response != null)
            {
                while ((returnedData = response.readLine()) != null) ; // drain the command output
                response.close();
                // A fixed pause that gives the service time to come up before it is polled.
                Thread.sleep(10000);
                URL u = null;

                // An empty array still reaches ips[0], whose exception sends control to the
                // failure handler below.
                if(ips.length == 0) System.out.println("No IP Configured...");

                // Only the first URL is checked for https and polled; any further entries are
                // ignored.
                if(ips[0].startsWith("https"))
                        https = 1;
                // Installs JVM-wide defaults, so the HttpsURLConnection opened below uses
                // MyX509TrustManager and MyHostnameVerifier for the handshake.
                if(https != 0) {
                        EgSSL.getInstance();
                        EgSSL.enableSSL();
                        TrustManager[] trustManagers = new TrustManager[] {new MyX509TrustManager()};

                        // Install the custom trust manager
                        SSLContext sc = SSLContext.getInstance("SSL");
                        sc.init(null, trustManagers, new SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

                        // Create the custom host name verifier
                        HostnameVerifier hostVerifier = new MyHostnameVerifier();

                        // Install the custom host verifier
                        HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);
                }

                try {
                    Thread.sleep(10000);
                } catch (Exception e) { ; }

                started = false;
                u = new URL(ips[0]);
                long lastConnTime = 0; long currTime = 0;
                // Makes up to five attempts, spaced at least timeout apart. The first runs at once
                // because lastConnTime is 0; if an attempt ends 4 s after the previous one began,
                // the loop sleeps 11 s before the next.
                for(int count=0; count < 5; count++){
                    currTime = System.currentTimeMillis();
                    long diff = currTime - lastConnTime;
                    if(lastConnTime == 0 || diff >= timeout) lastConnTime = currTime;
                    else{
                            long sleepTime = timeout - diff;
                            try{
                                    Thread.sleep(sleepTime);
                            } catch (Exception e) { ; }
                            lastConnTime = currTime;
                    }

                    try
                    {
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        ConnectionThread ct = new ConnectionThread(conn, false);
                        ct.start();
                        ArrayList<String> vdata = null;
                        int code = 0;
                        // Waits up to timeout; the thread's code and data are read only when it
                        // reported done.
                        boolean post_done = checkForTimeout(ct);
                        if(post_done){
                                code = ct.code;
                                vdata = ct.data;
                        }
                        if(conn!=null)
                                conn.disconnect();
                        // A 200 reply with any line equal to "true" ends polling; anything else,
                        // or an exception on one attempt, moves on to the next attempt.
                        if(post_done && code == 200 && vdata != null && vdata.size() != 0){
                                for (int i=0; i < vdata.size(); i++){
                                        if(vdata.get(i).equalsIgnoreCase("true")) started = true;
                                }
                                if(started){
                                    break;
                                }
                        }
                    }
                    catch (Exception e){
                        System.out.println(e.getMessage());
                    }
                }

                // The second service is restarted the same way; a failure there is only printed
                // and does not change started.
                if(started){
                    try
                    {
                        command = "cmd.exe /c net start eGmon_sm ";
                        response = executeProgram("cmd.exe /c net stop eGmon_sm ");
                        if(response != null)
                        {
                            while ((returnedData = response.readLine()) != null) ;
                            response.close();
                        }
                        response = executeProgram(command);
                        if(response != null)
                        {
                        while ((returnedData = response.readLine()) != null) ;
                        response.close();
                        }
                    }catch(Exception e){
                        System.out.println("Failed to start the eG self monitor!");
                    }
                }
                if(!started){
                        System.out.println("");
                        System.out.println(" *********************************************************************");
                        System.out.println("  Failed to start the eG SuperManager! ...");
                        System.out.println("  Possible reasons for this could be:");
                        System.out.println("  (i) Your license located in the file: ");
                        System.out.println("  eG Home Directory\\bin\\license  may be invalid...");
                        System.out.println("  Please check  \"eG Home Directory \\manager\\logs\\error_log");
                        System.out.println("  (ii) You may not have permissions to start the eG manager ...");
                        System.out.println("  Please check the permissions for the directory");
                        System.out.println("  \"eG Home Directory\\manager");
                        System.out.println(" *********************************************************************");
                        logToErrorFile("ERROR :", "eG SuperManager", "Could not start the manager.");
                        System.exit(-1);
                }
                else{

                    System.out.println("*************************************************");
                    System.out.println("The eG SuperManager started successfully!!!");
                    logToErrorFile("INFO ", "eG SuperManager" ,"Started successfully!");
                    System.out.println("*************************************************");
                }
            }
            else{
                // Reached when the start command could not be run; the throw routes it to the same
                // failure report as the other errors.
                started = false;
                throw new Exception();
            }
        }catch (Exception e) {

                // Any exception in the constructor, including from URL parsing or SSL setup, ends
                // here with the same message, log entry and exit code -1.
                System.out.println("");
                System.out.println(" *********************************************************************");
                System.out.println("  Failed to start the eG SuperManager! ...");
                System.out.println("  Possible reasons for this could be:");
                System.out.println("  (i) Your license located in the file: ");
                System.out.println("  eG Home Directory\\bin\\license  may be invalid...");
                System.out.println("  Please check  \"eG Home Directory \\manager\\logs\\error_log");
                System.out.println("  (ii) You may not have permissions to start the eG manager ...");
                System.out.println("  Please check the permissions for the directory");
                System.out.println("  \"eG Home Directory\\manager");
                System.out.println(" *********************************************************************");
                logToErrorFile("ERROR :", "eG SuperManager", "Could not start the manager.");
                System.exit(-1);
        }
    }
    /**
     * Checks ct.done every 250 ms and returns true as soon as it is set; with a 15000 ms timeout
     * that is up to 60 checks. When the waited time reaches timeout, the thread is interrupted and
     * stopped and false is returned.
     */
    private boolean checkForTimeout(ConnectionThread ct){

        long amtTimeWaited = 0;
        long timeWaitCheck = 250;
        do{ suspendForPeriod(timeWaitCheck);
            if(ct.done) return true;
            amtTimeWaited = amtTimeWaited + timeWaitCheck;
            if(amtTimeWaited >= this.timeout){
                ct.interrupt();
                Thread.yield();
                ct.stop();
                return false;
            }
            // Shrinks the last wait to the time remaining, so the total never goes past timeout.
            if((this.timeout - amtTimeWaited) < timeWaitCheck)
                timeWaitCheck = this.timeout - amtTimeWaited;
        }while(timeWaitCheck > 0);
        ct.interrupt();
        Thread.yield();
        ct.stop();
        return false;
    }
    /**
     * Returns a reader on the process's standard output, or null if exec throws; standard error is
     * not read, and exec(String) splits the command on whitespace.
     */
    private static BufferedReader executeProgram(String command){

        Runtime rt = Runtime.getRuntime();
        Process process = null;
        BufferedReader response;

        try{
            process = rt.exec(command);
            if(process == null) response = null;
            else response = new BufferedReader(new InputStreamReader(process.getInputStream()));
        } catch (Exception e) {
            response = null;
        }
        return (response);
    }
    /**
     * Sleeps until an absolute end time, sleeping again for the remainder whenever sleep returns
     * early; interruptions are swallowed.
     */
    private void suspendForPeriod(long period){

        long endTime = System.currentTimeMillis() + period;
        do{ try{
                Thread.sleep(period);
            }catch (Exception e) { ; }
            period = endTime - System.currentTimeMillis();
        } while(period > 0);
        return;
    }
    /**
     * Writes lines of the form "<date> <type> <subsystem> <msg>"; if the file cannot be opened, a
     * notice goes to System.err and the message is dropped.
     */
    public static void logToErrorFile(String logType, String subsystem, String msg){
        EgDateInfo eg = new EgDateInfo();

        String now = eg.egetDate(false);

        // File.length returns 0 for a missing file, so rotation happens only once an existing log
        // reaches 5,000,000 bytes.
        if(new File(configInfo.egMgrErrorFile).length() >= 5000000L) //Move the file when the size is 5MB or more
        EgInstallInfo.fileRename(configInfo.egMgrErrorFile, configInfo.egMgrErrorFile + ".1");// rotate to the .1 file
        PrintWriter print = null;
        try {
            print = new PrintWriter(new FileWriter(configInfo.egMgrErrorFile, true));
        }catch (Exception e) {
            System.err.println("Cannot open log file ");
            return;
        }

        print.println(now+" "+logType+" "+subsystem+" "+msg);

        print.close();
    }


    /**
     * The arguments are the URLs to poll; only the first is used.
     */
    public static void main(String args[]) {
        new EgStartSm(args);
    }

}
