/*
 * Single no-argument hook, called once inserting files into the database has finished.
 */
package com.alnorex.sphere3.callback;

public interface InsertFilesToDatabaseCallback {

    void finishedInsertingFiles();
}
