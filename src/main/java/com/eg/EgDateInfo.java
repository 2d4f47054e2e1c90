package com.eg;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current date as text, for log lines.
 */
public class EgDateInfo {
    /**
     * @param dateOnly leave the time out
     */
    public String egetDate(boolean dateOnly) {
        return new SimpleDateFormat(dateOnly ? "MMM dd, yyyy" : "MMM dd, yyyy HH:mm:ss").format(new Date());
    }
}
