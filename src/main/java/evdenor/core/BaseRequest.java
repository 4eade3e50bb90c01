/*
 * Checks a request parameter map and queues it as background work for PIOAPIConnectorService. A
 * result receiver bound to the main looper is attached so results come back to this request.
 * Subclasses supply the RequestCallback and ConnectivityListener methods. context must be set
 * before send is called.
 */
package evdenor.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.evdenor.manager.PIOAPIConnectorService;
import com.evdenor.manager.PIOAPIResultReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that executes api requests through {@link PIOAPIConnectorService}
 * if network is available
 *
 */
public abstract class BaseRequest implements RequestCallback, ConnectivityListener {
  public Context context;

  /**
   * Handles api request of all types. Passes the params that to the api connector
   */
  public void send(Map<String, String> params) {
    Context context = this.context;
    // Without a network, onFailure is called at once on the calling thread and nothing is queued.
    if (NetworkStatus.INSTANCE.isNetworkAvailable()) {

      // A null map, or one missing "httpRequestType" or "httpRequestUrl", is only logged, and no
      // callback fires.
      if (params == null) {
        PushLog.warn("PIOReqM request params unavailable");
      } else if (!params.containsKey("httpRequestType")) {
        PushLog.warn("PIOReqM request type unavailable");
      } else if (!params.containsKey("httpRequestUrl")) {
        PushLog.warn("PIOReqM request url unavailable");
      } else {
        PushLog.info("PIOReqM s Request now in progress");
        PushUtils.logMap(params);
        // result receiver reports back to this request
        PIOAPIResultReceiver resultReceiver = new PIOAPIResultReceiver(new Handler(Looper.getMainLooper()));
        resultReceiver.d.add(this);
        // The queued intent carries a copy, so later edits to the caller's map do not reach the
        // service.
        Map<String, String> mParams = params != null ? new HashMap(params) : null;
        Intent intent = new Intent(context, PIOAPIConnectorService.class);

        intent.putExtra("requestParams", (HashMap) mParams);
        intent.putExtra("resultReceiver", resultReceiver);
        intent.setClassName(context, PIOAPIConnectorService.class.getName());
        // 3000 is the job id for this work; JobIntentService expects one fixed id for each service
        // class.
        JobIntentService.enqueueWork(context, PIOAPIConnectorService.class, 3000, intent);

      }
    } else {
      onFailure("No internet connection available");
    }
  }
}
