/*
 * Sends the chosen stylist's login id to the CRM update API for the signed-in member. On success
 * it points StaffListManager.currentStaffItem at the matching staff entry and publishes a
 * BooleanState(true) on TypedEvents.subject. It extends CrmAuthRequest: execute makes the blocking
 * call for event code 0, taking the code from params[1], while onSuccess and onError act only for
 * event code 0 and report to the PurchaseListener under "updatePersonalStylist".
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.coordinate.model.Staff;
import app.core.BooleanState;
import app.core.TypedEvents;
import app.data.StaffListManager;
import app.model.IntHolder;
import app.net.callback.PurchaseListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.NetUtilKt;

import java.util.ArrayList;

import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;

public class StylistUpdateRequest extends CrmAuthRequest {
	public PurchaseListener listener;

	public StylistUpdateRequest(Context context) {
		super(context);
	}

	@Override
	public Object execute (Object... params) throws ApiException2 {
		switch(getEventCode(params)){
			case 0: {
				String body = null;
				String stylistCode = (String) params[1];
				CrmApiClient client = new CrmApiClient(context);
				ArrayList<NamedValue> parameters = new ArrayList<>();
				parameters.add(new NamedValue("api_id", "update"));
				parameters.add(new NamedValue("client_id", "YOUR_CLIENT_ID"));
				String transactionId = CrmApiClient.getTransactionId(client.appContext);
				parameters.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionId));
				parameters.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.appContext)));
				parameters.add(new NamedValue("c_loginId", AppPreferences.getLoginId(client.appContext)));
				// escape the code so it cannot change the structure of the XML payload
				String escapedCode = stylistCode == null ? null : TextUtils.htmlEncode(stylistCode);
				parameters.add(new NamedValue("xml",
						String.format("<param><records><record><field><column>c_stylistAdmMemberLoginId</column><value>%1$s</value></field></record></records></param>",
								escapedCode)));
				Response response = client.executeRequest("https://crm-api.shop.example/webapi/user/", parameters, null, true);
				// A missing response leaves body empty, so the returned result keeps its value
				// unset.
				if (response == null) {
					body = "";
				} else {
					try {
						// Only a 200 body is read, and OkHttp's string() closes it; for other
						// statuses the response is closed and body stays null.
						if ((client.statusCode = response.code()) == 200) {
							body = response.body().string();
						} else {
							response.close();
						}
					} catch (Exception e) {
						NetUtilKt.describeThrowable(e);
					}
				}
				int statusCode = client.statusCode;
				// Only 403 is raised, sending the call to onError. Other statuses return a
				// result whose value is not set to 200.
				if (statusCode == 403) {
					throw ApiException2.fromHttpStatus(statusCode);
				}
				IntHolder result = new IntHolder();
				// value becomes 200 whenever a non-empty body arrived, even if parsing throws,
				// because the catch falls through to the assignment.
				if (body != null && !body.equals("")) {
					XmlPullParser parser = client.parseXml(body);
					result = new IntHolder();
					try {
						boolean done = false;
						// The loop ends at END_DOCUMENT or at the closing root tag named result.
						for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT && !done; eventType = parser.next()) {
							if (eventType == XmlPullParser.START_TAG) {
								String name = parser.getName();
								if (parser.getDepth() == 2) {
									// Consumes the text of each direct child of the root, so the
									// parser moves past it.
									parser.nextText();
									// the response fields are read but their values are not used
									switch (name) {
										case "result_code":
										case "client_transaction_id":
										case "server_transaction_id":
										case "result_message":
											break;
										default:
											break;
									}
								}
							} else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("result") && parser.getDepth() == 1) {
								done = true;
							}
						}
					} catch (Throwable e) {
						NetUtilKt.describeThrowable(e);
					}
					result.value = 200;
				}
				return result;
			}
		}
		// Any event code other than 0 yields null.
		return null;
	}

	@Override
	public void onSuccess (Object... response) {
		switch(getEventCode(response)){
			case 0:
				if (listener != null)
					listener.notifyValue("updatePersonalStylist", getResult(response));

				// currentStaffItem is reset to null before the loop, so no match leaves it null,
				// and with several matches the last one wins.
				String loginId = (String) response[1];
				StaffListManager manager = StaffListManager.getInstance();
				manager.currentStaffItem = null;
				for (Staff staff : manager.staffList.staffs) {
					if (staff.staffCode.equals(loginId)) {
						manager.currentStaffItem = staff;
					}
				}

				// Published whenever onSuccess runs for event code 0, whatever value the result
				// holds.
				BooleanState state = new BooleanState(true);
				TypedEvents.subject.onNext(state);
				break;
		}
	}

	@Override
	public void onError (Object... response) {
		Exception ex = getException(response);
		switch(getEventCode(response)){
			case 0:
				// Exceptions other than ApiException2 are reported as
				// ApiException2.defaultError().
				if (listener != null)
					listener.notifyResult("updatePersonalStylist",
							ex instanceof ApiException2 ? (ApiException2) ex : ApiException2.defaultError());
				break;
		}
	}

}
