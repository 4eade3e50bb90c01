/*
 * Asks the CRM web API for the signed-in member's current points and turns the XML reply into a
 * list of PointItem records. It extends CrmAuthRequest: refresh() passes false and 0 to
 * requestWithAuthCheck, and execute() makes the blocking HTTP call and parses the reply. onSuccess
 * and onError read the result or exception out of their params. All three act only for event code
 * 0 and return at once for any other code. On success the points go to the LoginListener under
 * "ACTION_CURRENT_POINT", and KarteManager is marked ready.
 */
package app.store.request;

import android.content.Context;

import app.data.KarteManager;
import app.model.IntHolder;
import app.model.point.PointItem;
import app.net.callback.LoginListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.NetUtilKt;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurrentPointRequest extends CrmAuthRequest {

	/**
	 * May stay null; both onSuccess and onError check it before reporting.
	 */
	public LoginListener listener;
	public Context context2;


	/**
	 * value carries the outcome: 200 after a non-empty feed is parsed, -4 when the feed is empty,
	 * in which case points stays null.
	 */
	public class CurrentPointResult extends IntHolder {
		public ArrayList<PointItem> points;

		private CurrentPointResult() {
		}
	}

	public CurrentPointRequest(Context context) {
		super(context);
		context2 = context;
	}

	public void refresh() {
		requestWithAuthCheck(false, 0);
	}

	@Override
	public Object execute (Object... params) throws ApiException2 {
		int eventCode = getEventCode(params);
		if(eventCode != 0) {
			return null;
		}

		CurrentPointResult result = new CurrentPointResult();
		// Stays 200 unless the feed turns out empty; an HTTP status other than 200 leaves the body
		// empty and so ends in -4.
		result.value = 200;

		CrmApiClient client = new CrmApiClient(context2);
		// Reset to empty so that a non-200 status or a failed read leaves xmlFeed empty and takes
		// the -4 branch.
		client.responseBody = "";
		ArrayList<NamedValue> parameters = new ArrayList<>();
		parameters.add(new NamedValue("api_id", "search_current_point"));
		parameters.add(new NamedValue("client_id", "YOUR_CLIENT_ID"));
		String transactionId = CrmApiClient.getTransactionId(client.appContext);
		parameters.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionId));
		parameters.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.appContext)));
		parameters.add(new NamedValue("c_loginId", AppPreferences.getLoginId(client.appContext)));
		parameters.add(new NamedValue("xml",
				"<param><records><record><field><column>c_current_point_remaining_point</column></field><field><column>c_current_point_point_type</column></field><field><column>c_current_point_point_fair_message</column></field><field><column>c_current_point_expiration_date</column></field><field><column>c_point_history_event_type_history</column></field></record></records></param>"));
		Response response = client.executeRequest("https://crm-api.shop.example/webapi/user/", parameters, null, true);

		String xmlFeed;
		if (response == null) {
			xmlFeed = "";
		} else {
			try {
				// The status is stored in client.statusCode before the comparison, so the 403
				// check below sees it even when the body is not read.
				if ((client.statusCode = response.code()) == 200) {
					client.responseBody = response.body().string();
				}
			} catch (Exception e) {
				NetUtilKt.describeThrowable(e);
			} finally {
				// Closed in finally, so the response is released whether or not reading the body
				// threw.
				response.close();
			}
			xmlFeed = client.responseBody;
		}
		int statusCode = client.statusCode;
		// Only 403 throws, so onError runs. Every other status still returns a result.
		if (statusCode == 403) {
			throw ApiException2.fromHttpStatus(statusCode);
		}

		if (xmlFeed == null || xmlFeed.equals("")) {
			n.a.a.b("feed(current point)=null");
			result.value = -4;
		}else {
			XmlPullParser xpp = client.parseXml(xmlFeed);

			ArrayList<PointItem> items = new ArrayList<PointItem>();

			try {
				int state = xpp.getEventType();
				boolean exit = false;
				// 0 ... none / 1 ... point type / 2 ... fair message / 3 ... remaining point / 4 ... expiration date / 5 ... history
				int column = 0;

				// Position in items of the PointItem for the current record; it is -1 until the
				// first record tag is seen.
				int index = -1;

				while (state != XmlPullParser.END_DOCUMENT && !exit) {
					if (state == XmlPullParser.START_TAG) {
						String title = xpp.getName();
						int depth = xpp.getDepth();

						// Matching goes by depth, with depth 1 being the root: record tags count
						// only at depth 3, column and value tags only at depth 5.
						if (depth == 3) {
							if (title.equalsIgnoreCase("record")) {
								items.add(new PointItem());
								index++;
							}
						} else if (depth == 5) {
							if (title.equalsIgnoreCase("column")) {
								// nextText consumes the column's text, and the column choice
								// carries over to the following value tag; for example, column
								// c_current_point_remaining_point followed by value 120 sets point
								// to "120".
								String entityName = xpp.nextText();
								if (entityName.equalsIgnoreCase("c_current_point_point_type")) {
									column = 1;
								} else if (entityName.equalsIgnoreCase("c_current_point_point_fair_message")) {
									column = 2;
								} else if (entityName.equalsIgnoreCase("c_current_point_remaining_point")) {
									column = 3;
								} else if (entityName.equalsIgnoreCase("c_current_point_expiration_date")) {
									column = 4;
								} else if (entityName.equalsIgnoreCase("c_point_history_event_type_history")) {
									column = 5;
								}else {
									column = 0;
								}
							} else if (title.equalsIgnoreCase("value")) {
								String value = xpp.nextText();
								switch(column){
									case 1:
										items.get(index).pointType = value;
										break;
									case 2:
										items.get(index).campaignName = value;
										break;
									case 3:
										items.get(index).point = value;
										break;
									case 4:
										items.get(index).expireDate = value;
										break;
									case 5:
										items.get(index).eventTypeHistory = value;
										break;
									default:
										break;
								}
							}
						}
					} else if (state == XmlPullParser.END_TAG) {
						String title = xpp.getName();
						int depth = xpp.getDepth();
						// Parsing stops at the closing root tag named result, so anything after it
						// is ignored.
						if (depth == 1) {
							if (title.equalsIgnoreCase("result"))
								exit = true;
						}
					}
					state = xpp.next();
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After a parser exception, the items read so far are still returned, and value
			// remains 200.
			result.points = items;
			return result;
		}


		// Reached only by the empty-feed branch, with value -4 and points null.
		return result;

	}

	@Override
	public void onSuccess (Object... params) {
		int eventCode = getEventCode(params);
		if(eventCode != 0) {
			return ;
		}

		n.a.a.a("requestCurrentPoint onNext()");

		if (listener != null) {
			// For a -4 result, points is null and that null is what the listener receives.
			CurrentPointResult result = (CurrentPointResult) getResult(params);
			listener.notifyValue("ACTION_CURRENT_POINT", result.points);
		}

		KarteManager karte = KarteManager.instance;
		// Set even when no listener is attached. Queued KARTE events are sent here only if
		// tracking is already on.
		KarteManager.identifyReady = Boolean.TRUE;
		if (KarteManager.tracking) {
			karte.flushPending();
		}
	}

	@Override
	public void onError (Object... params) {
		Exception ex = getException(params);
		int eventCode = getEventCode(params);

		if(eventCode != 0) {
			return ;
		}

		n.a.a.a("requestCurrentPoint onError,, err=" + ex.getMessage());

		if (listener != null) {
			// Exceptions other than ApiException2 are reported as ApiException2.defaultError().
			listener.notifyResult("ACTION_CURRENT_POINT",
					ex instanceof ApiException2 ? (ApiException2) ex : ApiException2.defaultError());
		}
	}
}
