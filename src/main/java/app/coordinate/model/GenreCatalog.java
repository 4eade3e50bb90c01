/*
 * Reads a two-level genre tree from JSON, with categories under the key "dummy" and each one's
 * sub_genre array, and looks up a sub-genre code in it. findGenre walks every category and its
 * sub-genres and returns a new SelectedGenre combining the parent's name and code with the match's
 * name and code, or null when nothing matches.
 */
package app.coordinate.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class GenreCatalog {
    public ArrayList<GenreCategory> genres = new ArrayList<GenreCategory>();

    public GenreCatalog() {
    }

    /**
     * A missing or malformed "dummy" array is caught, and genres keeps any categories added before
     * the failure.
     */
    public GenreCatalog(JSONObject json) {
        try {
            JSONArray json_array = json.getJSONArray("dummy");
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_item = json_array.getJSONObject(i);
                GenreCategory category = new GenreCategory(json_item);
                genres.add(category);
            }
        }catch(JSONException e){
            e.toString();
        }
    }

    /**
     * Compares each sub-genre's genre with the argument through equals, so a null argument matches
     * nothing and yields null. Only sub-genres are searched; a top-level category code alone never
     * matches.
     */
    public SelectedGenre findGenre(String in_genre_code){
        SelectedGenre selected_genre = null;
        for(GenreCategory genre_category : genres ){
            for(SubGenre sub_genre : genre_category.subGenres){
                if(sub_genre.genre.equals(in_genre_code)){
                    selected_genre = new SelectedGenre();
                    selected_genre.genreName = genre_category.name;
                    selected_genre.parentGenre = genre_category.genre;
                    selected_genre.subGenreName = sub_genre.name;
                    selected_genre.genreCode = sub_genre.genre;
                    // This break leaves only the inner loop, so later categories are still scanned
                    // and a later match replaces an earlier one. For example, if code "A" appears
                    // under the first and the third category, the result names the third.
                    break;
                }
            }
        }

        return selected_genre;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        if(genres.isEmpty()){
            sb.append(",categories empty");
        }else{
            sb.append(",categories size=" + genres.size());
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * One top-level genre with its name, four image values and its sub-genres.
     */
    public class GenreCategory {
        public String genre;
        public String name;
        public String mensImg;
        public String mensImgUrl;
        public String womenImg;
        public String womensImgUrl;
        public String topMensImg;
        public String topWomensImg;

        public ArrayList<SubGenre> subGenres = new ArrayList<SubGenre>();

        public GenreCategory(JSONObject json) {
            genre = CommonUtils.getJsonString(json, "genre");
            name = CommonUtils.getJsonString(json, "name");
            mensImg = CommonUtils.getJsonString(json, "mens_img");
            womenImg = CommonUtils.getJsonString(json, "womens_img");
            topMensImg = CommonUtils.getJsonString(json, "top_mens_img");
            topWomensImg = CommonUtils.getJsonString(json, "top_womens_img");
            mensImgUrl = String.format("https:%s", topMensImg);
            womensImgUrl = String.format("https:%s", topWomensImg);

            try {
                JSONArray json_array = json.getJSONArray("sub_genre");
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject json_item = json_array.getJSONObject(i);
                    SubGenre sub_genre = new SubGenre(json_item);
                    subGenres.add(sub_genre);
                }
            } catch(JSONException e) {
                e.toString();
            }
        }

        /**
         * Prints genre, name and the two plain image fields, then the sub-genre count under the
         * label "categories size=".
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("genre=").append(genre);
            sb.append(",name=").append(name);
            sb.append(",mensImg=").append(mensImg);
            sb.append(",womenImg=").append(womenImg);
            if(subGenres.isEmpty()){
                sb.append(",subCategories empty");
            }else{
                sb.append(",categories size=" + subGenres.size());
            }
            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * The result of findGenre. genreName and parentGenre come from the category, and subGenreName
     * and genreCode from the matched sub-genre.
     */
    public class SelectedGenre {
        public String genreName;
        public String parentGenre;
        public String subGenreName;
        public String genreCode;
    }

    /**
     * One element of a category's sub_genre array: a code in genre and a display name in name.
     */
    public class SubGenre {
        public String genre;
        public String name;

        public SubGenre(JSONObject json) {
            genre = CommonUtils.getJsonString(json, "genre");
            name = CommonUtils.getJsonString(json, "name");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("genre=").append(genre);
            sb.append(",name=").append(name);
            sb.append("}");

            return sb.toString();
        }
    }
}
