package app.model;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/** Builds the CRM API's XML replies for the parser tests. */
public final class CrmXml {

    private CrmXml() {
    }

    /** A pull parser over text, as the request classes hand one to a parser. */
    public static XmlPullParser xml(String text) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        return parser;
    }

    /** One column of a CRM record. */
    public static String field(String column, String value) {
        return "<field><column>" + column + "</column><value>" + value + "</value></field>";
    }
}
