package app.net.crm;

/**
 * One form field of a CRM request: a name and its text value. The CRM calls send a list of these
 * as an application/x-www-form-urlencoded body (api_id, client_id, access_token, xml, ...).
 */
public class NamedValue {
    public final String name;
    public final String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
