/*
 * Holds a context and a background task that opens the in-app message activity. LaunchTask loops
 * in doInBackground until PIOApplication.b is null or its a() equals PIOApplication.a.OPEN; in the
 * OPEN case it first waits 3 seconds, then cancels itself. Cancellation leads AsyncTask to call
 * onCancelled on the main thread, and that is where the activity is started with the message
 * content, URL and display type.
 */
package evdenor.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evdenor.manager.PIOApplication;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

import java.net.URL;

import inapp.message.DisplayType;

/**
 * Launches the in-app message activity.
 */
public class MessageCenterLauncher {

  public Context context;

  public class LaunchTask extends AsyncTask<Void, String, Void> {
    public String messageContent;
    public URL url;
    public DisplayType type;

    public LaunchTask(String content, URL URL, DisplayType type) {
      messageContent = content;
      url = URL;
      this.type = type;
    }

    @Override public void onPostExecute(Void aVoid) {
    }

    @Override public Void doInBackground(Void... voids) {
      // Each pass checks isCancelled first, so after cancel(true) the next pass leaves the loop.
      while(true){
        if(isCancelled()) break;
        PIOApplication application = PIOApplication.b;
        if (application == null) {
          this.cancel(true);
          break;
        }
        // Once the state matches OPEN, the task waits up to 3000 ms on its own monitor before
        // cancelling.
        if(application.a().equals(PIOApplication.a.OPEN)){
          try {
            synchronized (this) {
              this.wait(3000L);
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          this.cancel(true);
        }
      }
      return null;
    }

    /**
     * Launching happens here rather than in onPostExecute, because this task only ever ends by
     * being cancelled.
     */
    @Override public void onCancelled() {
      PushLog.verbose("PIOActDT launching IAM container...");
      Intent i = new Intent(context, EvdeNorMessageViewActivity.class);
      // NEW_TASK is needed because the stored context may not be an Activity; NO_HISTORY and
      // EXCLUDE_FROM_RECENTS keep the screen out of back stack and recents.
      i.setFlags(
          Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      i.putExtra("content", messageContent);
      // A null URL is passed on as a null extra.
      i.putExtra("url", url != null ? url.toString() : null);
      // type must be non-null here, or toString throws.
      i.putExtra("type", type.toString());
      try {
        // If the activity is not declared in the manifest, the exception is logged and nothing is
        // shown.
        context.startActivity(i);
      }
      catch (ActivityNotFoundException ex){
        // Intent to launch IAM container not found in the manifest.
        PushLog.error(ex.getMessage());
        PushLog.error("Have you declared `com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity` Activity in the Manifest?");
      }
    }
  }

  public MessageCenterLauncher(Context context) {
    PushLog.verbose("PIOCP init");
    this.context = context;
  }

}
