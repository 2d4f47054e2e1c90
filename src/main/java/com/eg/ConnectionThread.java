package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Makes one request on a connection in its own thread, so that the caller
 * can give up on it after a timeout.
 */
public class ConnectionThread extends Thread {
    public volatile boolean done = false;
    public int code;
    public ArrayList<String> data;
    private HttpURLConnection conn;
    private boolean post;

    public ConnectionThread(HttpURLConnection conn, boolean post) {
        this.conn = conn;
        this.post = post;
    }

    public void run() {
        try {
            conn.setRequestMethod(post ? "POST" : "GET");
            code = conn.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) lines.add(line);
            in.close();
            data = lines;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        done = true;
    }
}
