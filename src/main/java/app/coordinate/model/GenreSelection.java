/*
 * Holds a chosen main genre and sub-genre as names and codes, together with their two list
 * positions. toString writes all six values inside braces.
 */
package app.coordinate.model;

public class GenreSelection {
    public String mainName;
    public String mainGenre;
    public String subName;
    public String subGenre;

    /**
     * The -1 defaults are always overwritten, because the only constructor sets both positions
     * from its arguments.
     */
    public int mainPosition = -1;
    public int subPosition = -1;

    public GenreSelection(String first_name, String first_genre, String sub_name, String sub_genre, int list_main_position, int list_sub_position){
        this.mainName = first_name;
        this.mainGenre = first_genre;
        this.subName = sub_name;
        this.subGenre = sub_genre;
        this.mainPosition = list_main_position;
        this.subPosition = list_sub_position;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("mainName=").append(mainName).append("mainGenre=").append(mainGenre);
        sb.append(",subName=").append(subName);
        sb.append(",subGenre=").append(subGenre);
        sb.append(",listMainPosition=").append(mainPosition);
        sb.append(",listSubPosition=").append(subPosition);
        sb.append("}");

        return sb.toString();
    }
}
