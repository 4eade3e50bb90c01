package localserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-up on the CRM's members (crm.json, see CrmApi), with the columns a new member starts with
 * in stubs/data/signup.json. The e-mail check (search_email), the postal-code lookup
 * (search_address), the portrait (S3Bucket, register_self_photo) and the resend of the
 * confirmation mail are My Page's (CrmMyPage, MyPageServices). The api_ids are the ones the app's
 * calls send (register as CrmApiClient.registerMember, register_credit_card as RegisterCreditTask):
 * <ul>
 * <li>user/ register (the form's record, with the client token): refuses a malformed or registered
 * c_email, or an empty c_loginPassword, with result_message validate_error and the column in
 * {@code <name>}; else adds the member under the next login id (the password kept as its salted
 * hash, the e-mail not yet confirmed, the age from the birthday) and answers its
 * {@code <c_loginId>}.
 * <li>user/ register_credit_card (type, number, holder, expiry month and year): 400 for a number
 * that is not 13 to 16 digits, no holder or an expiry month gone by; else the member's card is
 * registered (c_creditCardStatus 1, the number kept masked but for its last four digits).
 * <li>The crew registration API, POST /app/api/v1/registration/email/create (email, password
 * plain or hashed, login_id, as AccountAuthRequest.sendEmailAuth sends them): for the member of
 * that login id, e-mail and password, the confirmation mail is sent (counted per login id in
 * "confirmation_mails" beside the data, as the resend counts it) and the reply is {@code true};
 * else 400.
 * </ul>
 */
final class CrmSignUp {

    private CrmSignUp() {
    }

    static void register(LocalServer server) {
        CrmApi.USER.put("register", (crm, call) -> registerMember(server, crm, call));
        CrmApi.USER.put("register_credit_card", CrmApi.memberWork(CrmSignUp::registerCard));
        server.route(MyPageServices.CREW_HOSTS, "/app/api/v1/registration/email/create", call -> {
            JSONObject crm = server.data("crm.json");
            JSONObject member = CrmApi.member(crm, call.param("login_id"));
            if (member == null || !member.getString("c_email").equalsIgnoreCase(call.param("email"))
                    || !CrmApi.passwordMatches(member, call.param("password"))) {
                return Reply.status(400);
            }
            JSONObject mails = CrmApi.kept(crm, "confirmation_mails");
            mails.put(member.getString("c_loginId"), mails.optInt(member.getString("c_loginId")) + 1);
            return new Reply(200, "text/plain", "true");
        });
    }

    static Reply registerMember(LocalServer server, JSONObject crm, Call call) throws Exception {
        Map<String, String> fields = CrmApi.fields(call);
        String email = fields.getOrDefault("c_email", "");
        String password = fields.getOrDefault("c_loginPassword", "");
        String refused = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || CrmApi.member(crm, email) != null ? "c_email"
                : password.isEmpty() ? "c_loginPassword" : null;
        if (refused != null) {
            return CrmApi.result(call, 400, "validate_error", "<record><name>" + refused + "</name><message>"
                    + (refused.equals("c_email") ? "not usable" : "required") + "</message></record>");
        }
        JSONObject member = new JSONObject(server.data("signup.json").getJSONObject("new_member").toString());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            member.put(field.getKey(), field.getValue());
        }
        JSONArray members = crm.getJSONArray("members");
        long last = 0;
        for (int i = 0; i < members.length(); i++) {
            last = Math.max(last, Long.parseLong(members.getJSONObject(i).getString("c_loginId")));
        }
        String loginId = String.valueOf(last + 1);
        member.put("c_loginId", loginId);
        member.put("c_loginPassword", password.matches("[0-9a-f]{64}") ? password : CrmApi.hash(password));
        member.put("c_entryDate", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        String[] birthday = member.optString("c_birthday").split("/");
        if (birthday.length == 3) {
            LocalDate born = LocalDate.of(Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1]), Integer.parseInt(birthday[2]));
            member.put("c_v_age", String.valueOf(Period.between(born, LocalDate.now()).getYears()));
        }
        members.put(member);
        return CrmApi.result(call, 200, "OK", "<record><c_loginId>" + loginId + "</c_loginId></record>");
    }

    static Reply registerCard(JSONObject crm, Call call, JSONObject member) throws Exception {
        Map<String, String> card = CrmApi.fields(call);
        String number = card.getOrDefault("c_creditCardNumber", "");
        String month = card.getOrDefault("c_creditCardExpireMonth", "");
        String year = card.getOrDefault("c_creditCardExpireYear", "");
        Calendar now = Calendar.getInstance();
        if (!number.matches("[0-9]{13,16}") || card.getOrDefault("c_creditCardName", "").isBlank()
                || !month.matches("[0-9]{1,2}") || !year.matches("[0-9]{4}") || Integer.parseInt(month) > 12
                || Integer.parseInt(year) * 12 + Integer.parseInt(month) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return Reply.status(400);
        }
        member.put("c_creditCardStatus", "1");
        member.put("c_creditCardType", card.getOrDefault("c_creditCardType", ""));
        member.put("c_creditCardNumber", "*".repeat(number.length() - 4) + number.substring(number.length() - 4));
        member.put("c_creditCardName", card.get("c_creditCardName"));
        member.put("c_creditCardExpire", month + "/" + year);
        return CrmApi.result(call, 200, "OK", "");
    }
}
