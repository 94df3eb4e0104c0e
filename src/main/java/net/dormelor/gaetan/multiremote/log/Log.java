/*
 * Wraps a java.util.logging logger named at construction and records each exception at SEVERE with
 * its text and stack trace.
 */
package net.dormelor.gaetan.multiremote.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Le journal d'une classe, écrit par java.util.logging.
 */
public class Log {

    private final Logger logger;

    public Log(String nom) {
        logger = Logger.getLogger(nom);
    }

    public void error(Exception e) {
        logger.log(Level.SEVERE, e.toString(), e);
    }
}
