/*
 * Turns the "root" array of a JSON object into GenreEntry pairs of genre and name strings, kept in
 * array order. On a JSONException the loop stops and the entries already added remain in genres.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenreHashtag {

    /**
     * Static nested holder with no constructor; its fields are set directly after creation.
     */
    public static class GenreEntry {
        public String genre;
        public String name;
    }

    public ArrayList<GenreEntry> genres = new ArrayList<>();

    public GenreHashtag(JSONObject jObject) {
        try {
            JSONArray genreArray = jObject.getJSONArray("root");

            for (int i = 0; i < genreArray.length(); i++) {
                JSONObject genreObject = genreArray.getJSONObject(i);

                GenreEntry genre = new GenreEntry();
                genre.genre = CommonUtils.getJsonString(genreObject, "genre");
                genre.name = CommonUtils.getJsonString(genreObject, "name");
                genres.add(genre);
            }
        } catch (JSONException e) {
            n.a.a.a("GenreHashtag Constructor Error = %1$s", e.toString());
        }
    }
}
