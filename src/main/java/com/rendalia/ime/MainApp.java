package com.rendalia.ime;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import unnamed.SkinManager;
import unnamed.TaskQueue;

/** The application: it creates the app's modules and hands them out by class. */
public class MainApp extends Application {

    private static MainApp instance;
    private final Map<Class<?>, Object> modules = new HashMap<>();
    private final TaskQueue taskScheduler = new TaskQueue("MainApp", 0, 1);

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SkinManager skinManager = new SkinManager();
        modules.put(SkinManager.class, skinManager);
        skinManager.initSkins(this);
        skinManager.startSkinServices();
    }

    public <T> T getModule(Class<T> cls) {
        return cls.cast(modules.get(cls));
    }

    public TaskQueue getTaskScheduler() {
        return taskScheduler;
    }
}
