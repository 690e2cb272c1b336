/*
 * Provides one process-wide Room database holding camera, file and user tables, and hands out a
 * DAO for each table. Callers reach it through instance(), which builds the database on the first
 * call and returns that same object on later calls. AVerDatabase_Impl supplies the DAO accessors.
 */
package com.alnorex.sphere3.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.alnorex.sphere3.db.camera.dao.CameraPasscodeDao;
import com.alnorex.sphere3.db.camera.dao.FavCameraDao;
import com.alnorex.sphere3.db.camera.dao.PresetCameraIpDao;
import com.alnorex.sphere3.db.file.dao.FileDataDao;
import com.alnorex.sphere3.db.user.dao.UserDataDao;

public abstract class AVerDatabase extends RoomDatabase {
    private static AVerDatabase sInstance;

    private static Callback sOnOpenCallback = new Callback() {
        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            super.onOpen(db);
        }
    };

    /**
     * The null check is repeated inside the class lock so that two threads racing on the first
     * call build only one database. The application context is used so that the singleton does not
     * keep a caller's Activity alive.
     */
    public static AVerDatabase instance(Context context) {
        if (sInstance == null) {
            synchronized (AVerDatabase.class) {
                if (sInstance == null) {
                    // fallbackToDestructiveMigration means a schema version change with no
                    // declared migration drops and recreates the tables, so stored rows are lost.
                    // The on-open callback is registered before build.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            AVerDatabase.class, "aver_database")
                            .addCallback(sOnOpenCallback)
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }
    public abstract CameraPasscodeDao cameraPasscodeDao();
    public abstract FavCameraDao favCameraDao();
    public abstract PresetCameraIpDao presetCameraIpDao();
    public abstract FileDataDao fileDataDao();
    public abstract UserDataDao userDataDao();
}
