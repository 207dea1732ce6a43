/*
 * Submits one ContextTask, built from the application context, to PlayerFailureReporter's
 * executor; the static installed flag, checked and set under that class's lock, keeps a later
 * onCreate from submitting again.
 */
package com.zenritor.tv;

import android.app.Application;
import android.content.Context;

import startup.ContextTask;

import app.tv2.PlayerFailureReporter;

public final class TvApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // Schedule the start-up work only once per process.
    synchronized (PlayerFailureReporter.class) {
      if (!PlayerFailureReporter.installed) {
        PlayerFailureReporter.installed = true;
        Context applicationContext = getApplicationContext();
        PlayerFailureReporter.executor.execute(new ContextTask(applicationContext, 2));
      }
    }
  }
}
